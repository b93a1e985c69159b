/*
 * Runs a video inquiry to its end under Robolectric and checks how the records screens show it,
 * against a StubServer started fresh for each test with a newly signed-in user.
 * finishedVideoInquiry drives the inquiry through VideoDoctorManager: it queues the user for
 * doctor "301", the server's VideoModule opens the room, and the user leaves with the inquiry id
 * from the room notice. Each test then opens either the older InquiryListUI or the video tab of
 * the mine records screen. It checks the listed row and follows the Intent that a click starts
 * into the detail screen. setUp has to run first because every manager call goes to that server,
 * and tearDown runs closeOpened before it stops the server.
 */
package cn.velmeria.health.doctor;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.doctor.DoctorTestSupport.closeOpened;
import static cn.velmeria.health.doctor.DoctorTestSupport.open;
import static cn.velmeria.health.doctor.DoctorTestSupport.signInNewUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorWaitConnectActivity;
import cn.velmeria.health.ui.inquiry.InquiryDetailUI;
import cn.velmeria.health.ui.inquiry.InquiryListUI;
import cn.velmeria.health.ui.mine.inquiry.VideoInquiryDetailUI;
import cn.velmeria.health.ui.mine.inquiry.VideoInquiryFragment;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.StubServer;
import cn.velmeria.stub.server.VideoModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Video inquiry records in the user's inquiry list: a finished video inquiry is listed and opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoInquiryRecordsTest {
    /**
     * Each test gets its own server instance, assigned in setUp and stopped in tearDown, so queues
     * and rooms are not shared between tests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The account module is where the new user is registered and signed in, so the manager
        // calls in the tests below act for that user.
        signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        closeOpened();
        // The server is stopped only after closeOpened, so any screen still open can still reach
        // it until then.
        server.stop();
    }

    /**
     * The user's video inquiry, through the program's video requests: queued for doctor 301, the
     * room opened by the doctor (the stand-in's side), then left.
     */
    private void finishedVideoInquiry() throws Exception {
        VideoDoctorManager video = HApplication.getInstance().getManager(VideoDoctorManager.class);
        // A one-element array lets the lambda store the reply code. -100 marks that no reply has
        // come yet, the condition handed to waitFor turns true once any code arrives, and the
        // assertion then requires 0.
        final int[] joined = {-100};
        // Only the callback's code is kept, and msg and status are ignored. The same call is
        // repeated in the third test to queue a second inquiry with the same doctor.
        video.addOrDeleteTask("301", 1, -1, 0, null, 0, null, null, (code, msg, status) -> joined[0] = code);
        waitFor(() -> joined[0] != -100);
        assertEquals(0, joined[0]);
        // openRoom returns the notice sent to the user. The inquiry id sits inside a JSON string
        // under "_noticeMsg", which is why that string is parsed a second time.
        JSONObject notice = server.module(VideoModule.class).openRoom("301");
        String inquiryId = new JSONObject(notice.getString("_noticeMsg")).getString("inquiry_id");
        final int[] left = {-100};
        // Leaving needs the inquiry id taken from the notice. This leave is the step that makes
        // the inquiry count as finished for the list screens.
        video.leaveInquiry("301", inquiryId, 0, null, code -> left[0] = code);
        waitFor(() -> left[0] != -100);
        assertEquals(0, left[0]);
    }

    /** Mine's inquiry records, on their video tab: the list of video inquiries. */
    private ListView videoInquiryList() throws Exception {
        // The fully qualified name is needed because the imported InquiryListUI is the older list
        // in ui.inquiry, a different class with the same simple name.
        cn.velmeria.health.ui.mine.inquiry.InquiryListUI list =
                open(Robolectric.buildActivity(cn.velmeria.health.ui.mine.inquiry.InquiryListUI.class));
        list.findViewById(R.id.inquiry_list_video_tab).performClick();
        // The tab click only adds the fragment. Its view can still be null for a while, and
        // calling findViewById on it would throw, so the wait requires both the fragment and its
        // view.
        waitFor(() -> list.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof VideoInquiryFragment && f.getView() != null));
        ListView listView = null;
        // If more than one VideoInquiryFragment is present, the last one found wins. If none is
        // present, null is returned.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoInquiryFragment) {
                listView = (ListView) f.getView().findViewById(R.id.inquiry_record_list);
            }
        }
        return listView;
    }

    @Test
    public void theOldInquiryHistoryListsAFinishedVideoInquiry() throws Exception {
        finishedVideoInquiry();

        // nothing in the program opens this older history list any more: its own start Intent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryListUI.class);
        InquiryListUI list = open(Robolectric.buildActivity(InquiryListUI.class, intent));
        ListView listView = (ListView) list.findViewById(R.id.inquiry_list);
        // The adapter count includes header and footer views, so a data row exists only once the
        // count exceeds their sum. For example, one header, one footer and one inquiry give 3 > 2.
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        assertEquals(View.GONE, list.findViewById(R.id.no_inquiry_record).getVisibility());
        // Position getHeaderViewsCount() is the first data row, which is the finished inquiry. A
        // null view and id 0 are enough to fire the list's item click listener.
        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);

        // The started Intent is read from the application's shadow rather than the list
        // activity's, and it is consumed by that read.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InquiryDetailUI.class.getName(), next.getComponent().getClassName());
        InquiryDetailUI detail = open(Robolectric.buildActivity(InquiryDetailUI.class, next));
        assertEquals("赵志刚", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("心血管内科", ((TextView) detail.findViewById(R.id.job)).getText().toString());

        // asking the doctor again queues the user and opens the waiting room for that doctor
        detail.findViewById(R.id.inquiry).performClick();
        // Peeking waits without consuming the Intent, and the next line takes it off the queue.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent waiting = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoDoctorWaitConnectActivity.class.getName(), waiting.getComponent().getClassName());
        // The waiting room receives the doctor as a serialized VideoDoctorInfo under "KEY_INFO".
        // The server queue for "301" must then hold exactly one entry.
        assertEquals(301, ((VideoDoctorInfo) waiting.getSerializableExtra("KEY_INFO")).getId());
        assertEquals(1, server.module(VideoModule.class).queue("301").size());
    }

    @Test
    public void aFinishedVideoInquiryIsListedAndOpensItsDetail() throws Exception {
        finishedVideoInquiry();

        ListView videos = videoInquiryList();
        // The same header-plus-footer count rule as in the first test: the wait ends when at least
        // one data row exists.
        waitFor(() -> videos.getAdapter() != null
                && videos.getAdapter().getCount() > videos.getHeaderViewsCount() + videos.getFooterViewsCount());
        // getView with a null convertView builds a fresh row for the first data position, so no
        // layout pass is needed to read its texts.
        View row = videos.getAdapter().getView(videos.getHeaderViewsCount(), null, videos);
        assertEquals("赵志刚", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The click goes to the row's container view instead of performItemClick, so it is that
        // view's own listener that must start the detail.
        row.findViewById(R.id.inquiry_list_container).performClick();

        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoInquiryDetailUI.class.getName(), next.getComponent().getClassName());
        VideoInquiryDetailUI detail = open(Robolectric.buildActivity(VideoInquiryDetailUI.class, next));
        assertEquals("赵志刚", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // The collected texts are passed as the failure message, so a missing hospital name shows
        // everything the detail did display.
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("贵阳市第一人民医院"));
    }

    @Test
    public void anInquiryStillGoingOnShowsNoFinishedStateInARowThatShowedAFinishedOne() throws Exception {
        finishedVideoInquiry();
        // a second inquiry with the same doctor, whose room is still open
        VideoDoctorManager video = HApplication.getInstance().getManager(VideoDoctorManager.class);
        final int[] joined = {-100};
        // A second queueing with doctor "301". Its room is opened below but never left, so this
        // inquiry stays in progress.
        video.addOrDeleteTask("301", 1, -1, 0, null, 0, null, null, (code, msg, status) -> joined[0] = code);
        waitFor(() -> joined[0] != -100);
        server.module(VideoModule.class).openRoom("301");

        ListView videos = videoInquiryList();
        // The wait needs two data rows, the finished inquiry and the one in progress, on top of
        // any headers and footers.
        waitFor(() -> videos.getAdapter() != null
                && videos.getAdapter().getCount() >= videos.getHeaderViewsCount() + videos.getFooterViewsCount() + 2);
        // newest first: the finished inquiry's row is scrolled away and reused for the one going on
        View row = videos.getAdapter().getView(videos.getHeaderViewsCount() + 1, null, videos);
        // Position header + 1 is the older, finished inquiry, whose state text is the finished
        // label.
        assertEquals("已完成", ((TextView) row.findViewById(R.id.inquiry_state)).getText().toString());
        // Passing the finished row back as convertView makes the adapter reuse it for the
        // in-progress inquiry. The two checks then prove the reuse cleared the old state: the
        // state text is empty and the evaluate button is gone.
        row = videos.getAdapter().getView(videos.getHeaderViewsCount(), row, videos);
        assertEquals("", ((TextView) row.findViewById(R.id.inquiry_state)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.to_evaluate_btn).getVisibility());
    }
}
