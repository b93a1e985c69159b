package cn.velmeria.health.video;

import static cn.velmeria.health.video.VideoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.registration.GzAddOrDeleteVideoTask;
import cn.velmeria.health.ui.adapter.VideoInquiryRecordAdapter;
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.registration.RegistrationNoQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.videodoctor.GZVideoDoctorSessionUI;
import cn.velmeria.health.ui.home.videodoctor.GZVideoDoctorWaitConnectUI;
import cn.velmeria.health.ui.home.videodoctor.SelectDepartmentItemActivity;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateActivity;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateListUI;
import cn.velmeria.health.ui.mine.inquiry.InquiryListUI;
import cn.velmeria.health.ui.tab.TabHostAct;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The video doctor part from the app's tabs: the home function "视频医生" opens the doctor list and
 * a doctor's detail; a finished video inquiry is listed under the messages tab's inquiries and
 * evaluated from there; the detail's video inquiry joins the doctor's queue and leads through the
 * waiting room (its place moved by the server's notices) and the session to the evaluation; the
 * doctor's side (taking a patient, hanging up) is the stand-in's, and reaches the app as the
 * notices it fetches on its session. The detail's "more" link opens all the doctor's evaluations;
 * for a doctor of two departments, the registration has one picked first.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFromStartTest {
    private static final String PHONE = "13900219999";
    private StubServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.signOut();
        server.module(AccountModule.class).addUser("+86" + PHONE, "abc123");
        Screens.signIn(PHONE, "abc123");
        Screens.grantStartPermissions();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void aFinishedVideoInquiryIsEvaluatedFromTheMessagesTab() throws Exception {
        // the inquiry: the patient joined doctor 301's queue, the doctor opened the room, the patient hung up
        VideoDoctorManager videoDoctorManager = HApplication.getInstance().getManager(VideoDoctorManager.class);
        final AtomicInteger joined = new AtomicInteger(Integer.MIN_VALUE);
        videoDoctorManager.addOrDeleteTask("301", 1, -1, 0, null, 0, PHONE, "", (code, msg, status) -> joined.set(code));
        waitFor(() -> joined.get() != Integer.MIN_VALUE);
        assertEquals(0, joined.get());
        VideoModule module = server.module(VideoModule.class);
        JSONObject notice = module.openRoom("301");
        String inquiryId = new JSONObject(notice.getString("_noticeMsg")).getString("inquiry_id");
        final AtomicInteger left = new AtomicInteger(Integer.MIN_VALUE);
        videoDoctorManager.leaveInquiry("301", inquiryId, 0, PHONE, left::set);
        waitFor(() -> left.get() != Integer.MIN_VALUE);

        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.msg).performClick();
        waitFor(() -> tabs.findViewById(R.id.msg_list_inquiry) != null);
        tabs.findViewById(R.id.msg_list_inquiry).performClick();
        waitForStart(InquiryListUI.class);
        InquiryListUI inquiries = next(InquiryListUI.class);
        inquiries.findViewById(R.id.inquiry_list_video_tab).performClick();
        final ListView[] videoList = new ListView[1];
        waitFor(() -> {
            videoList[0] = videoList(inquiries.getWindow().getDecorView());
            return videoList[0] != null && videoList[0].getAdapter().getCount()
                    > videoList[0].getHeaderViewsCount() + videoList[0].getFooterViewsCount();
        });
        ListAdapter adapter = videoList[0].getAdapter();
        View row = adapter.getView(videoList[0].getHeaderViewsCount(), null, videoList[0]);
        View evaluate = row.findViewById(R.id.to_evaluate_btn);
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        evaluate.performClick();
        waitForStart(VideoDoctorEvaluateActivity.class);

        final VideoDoctorEvaluateActivity evaluation = next(VideoDoctorEvaluateActivity.class);
        ((EditText) evaluation.findViewById(R.id.activity_service_evaluate_evaluated_advice_et)).setText("讲解清楚，很耐心");
        evaluation.findViewById(R.id.activity_service_evaluate_submit).performClick();
        waitFor(evaluation::isFinishing);
        List<JSONObject> stored = module.evaluations("301");
        assertEquals(1, stored.size());
        assertEquals("讲解清楚，很耐心", stored.get(0).getString("content"));
        assertEquals(5, stored.get(0).getInt("score"));
        // "no name" is ticked by default: the evaluation is stored without the user's name
        assertEquals("", stored.get(0).getString("user_name"));
        assertTrue(module.inquiry(inquiryId).evaluated);
    }

    @Test
    public void joiningTheDoctorsQueueLeadsThroughTheRoomToTheEvaluation() throws Exception {
        // another patient waits for the doctor first; the user waits second
        VideoDoctorManager videoDoctorManager = HApplication.getInstance().getManager(VideoDoctorManager.class);
        final AtomicInteger other = new AtomicInteger(Integer.MIN_VALUE);
        videoDoctorManager.addOrDeleteTask("301", 1, -1, 0, null, 0, "13800000005", "", (code, msg, status) -> other.set(code));
        waitFor(() -> other.get() != Integer.MIN_VALUE);
        final GZVideoDoctorWaitConnectUI waiting = waitingRoom(1);
        final TextView title = (TextView) waiting.findViewById(R.id.title);
        assertTrue(title.getText().toString().contains("2"));

        // the doctor takes the patient ahead: the server's notice moves the user up
        VideoModule module = server.module(VideoModule.class);
        module.openRoom("301");
        waitFor(() -> title.getText().toString().contains("1"));

        // the doctor opens the room for the user: its notice hands the user on to the session
        module.openRoom("301");
        waitForStart(GZVideoDoctorSessionUI.class);
        assertTrue(waiting.isFinishing());
        GZVideoDoctorSessionUI session = next(GZVideoDoctorSessionUI.class);
        // the room joined: the voice mode button is enabled
        waitFor(() -> session.findViewById(R.id.change_model).isEnabled());

        // hanging up ends the inquiry and opens the evaluation
        session.findViewById(R.id.call_down).performClick();
        waitForStart(VideoDoctorEvaluateActivity.class);
        waitFor(() -> module.inquiry("vi2").ended);
        VideoDoctorEvaluateActivity evaluation = next(VideoDoctorEvaluateActivity.class);
        evaluation.findViewById(R.id.activity_service_evaluate_submit).performClick();
        waitFor(evaluation::isFinishing);
        assertEquals(1, module.evaluations("301").size());
    }

    @Test
    public void theDoctorHangingUpEndsTheSessionAndAsksForTheEvaluation() throws Exception {
        waitingRoom(0);
        VideoModule module = server.module(VideoModule.class);
        module.openRoom("301");
        waitForStart(GZVideoDoctorSessionUI.class);
        GZVideoDoctorSessionUI session = next(GZVideoDoctorSessionUI.class);
        waitFor(() -> session.findViewById(R.id.change_model).isEnabled());

        module.closeRoom("vi1");
        waitForStart(VideoDoctorEvaluateActivity.class);
        assertTrue(module.inquiry("vi1").ended);
    }

    @Test
    public void deletingRightAfterTheLengthWarningKeepsTheEvaluationOpen() throws Exception {
        DoctorEvaluateInfo info = new DoctorEvaluateInfo();
        info.setDocId("301");
        info.setDocType(1);
        info.setInquiryId("vi1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDoctorEvaluateActivity.class);
        intent.putExtra("KEY_DOCTOR_EVALUATE", info);
        VideoDoctorEvaluateActivity evaluation = open(Robolectric.buildActivity(VideoDoctorEvaluateActivity.class, intent));
        EditText advice = (EditText) evaluation.findViewById(R.id.activity_service_evaluate_evaluated_advice_et);
        // one character past the 200 brings the warning; the user deletes two at once
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 201; i++) {
            text.append('好');
        }
        advice.setText(text);
        advice.setText(text.substring(0, 199));
        Screens.idle(500);
        assertEquals(199, advice.getText().length());
    }

    /**
     * From the home tab: the video doctor function, the first doctor (301), its video inquiry in
     * the detail's bottom bar (confirming the network prompt): the user joins the doctor's queue
     * and the waiting room opens with the place (zero-based) the server gave.
     */
    private GZVideoDoctorWaitConnectUI waitingRoom(int place) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        GZDoctorDetailUI detail = detail();
        detail.findViewById(R.id.video_funcition).performClick();
        detail.findViewById(R.id.gz_doctor_detail_bottom_bar).performClick();
        // Robolectric's network is a mobile one, so the warning that the video is not on Wi-Fi shows
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(GZVideoDoctorWaitConnectUI.class);
        GZVideoDoctorWaitConnectUI waiting = next(GZVideoDoctorWaitConnectUI.class);
        assertEquals(place, waiting.getIntent().getIntExtra("KEY_ORDER", -1));
        return waiting;
    }

    @Test
    public void theDetailsMoreLinkOpensAllTheDoctorsEvaluations() throws Exception {
        // four evaluations of doctor 301, sent as the evaluation screen sends them
        VideoDoctorManager videoDoctorManager = HApplication.getInstance().getManager(VideoDoctorManager.class);
        final AtomicInteger stored = new AtomicInteger();
        for (int i = 1; i <= 4; i++) {
            final int sent = i;
            videoDoctorManager.addForDoctorComment("评价" + i, "", 5, "301", 1, 0, code -> stored.incrementAndGet());
            waitFor(() -> stored.get() == sent);
        }
        assertEquals(4, server.module(VideoModule.class).evaluations("301").size());
        // sent with "no name" unset (0): the user's name stays
        assertTrue(server.module(VideoModule.class).evaluations("301").get(0).getString("user_name").length() > 0);

        // the detail loads three of them; its "more" link opens the whole list from the server
        GZDoctorDetailUI detail = detail();
        final View more = detail.findViewById(R.id.gz_video_doc_detail_module_see_more);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        waitForStart(VideoDoctorEvaluateListUI.class);
        VideoDoctorEvaluateListUI list = next(VideoDoctorEvaluateListUI.class);
        final ListView evaluations = (ListView) list.findViewById(R.id.activity_video_doctor_evaluate_list);
        waitFor(() -> evaluations.getAdapter() != null && evaluations.getAdapter().getCount()
                - evaluations.getHeaderViewsCount() - evaluations.getFooterViewsCount() == 4);
        ListAdapter items = ((WrapperListAdapter) evaluations.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 4; i++) {
            assertEquals("评价" + (4 - i), ((CommentInfo) items.getItem(i)).getContent());
        }
    }

    @Test
    public void aDoctorOfTwoDepartmentsHasOnePickedForTheRegistration() throws Exception {
        // 孙丽华 (302) sees patients in two departments of her hospital
        GZDoctorDetailUI detail = detail(1, "孙丽华");
        detail.findViewById(R.id.registration_funcition).performClick();
        detail.findViewById(R.id.gz_doctor_detail_bottom_bar).performClick();
        waitForStart(SelectDepartmentItemActivity.class);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SelectDepartmentItemActivity picker = next(SelectDepartmentItemActivity.class);
        ListView departments = (ListView) picker.findViewById(R.id.item_list);
        assertEquals(2, departments.getAdapter().getCount());
        View second = departments.getAdapter().getView(1, null, departments);
        assertEquals("儿科", ((TextView) second.findViewById(R.id.item_select_department_name)).getText().toString());
        departments.performItemClick(second, 1, 1);
        assertTrue(picker.isFinishing());

        // the picked department goes on to the registration doctor's detail (a no-queue doctor)
        shadowOf(detail).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForStart(RegistrationNoQueueDoctorDetailUI.class);
        Intent doctor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2002", doctor.<DepartmentInfo>getParcelableExtra("key_department_info").getId());
        assertEquals("孙丽华", doctor.<ExpertInfo>getParcelableExtra("key_doctor_info").getName());
    }

    /** From the home tab: the video doctor function opens the doctors; the first (301) its detail. */
    private GZDoctorDetailUI detail() throws Exception {
        return detail(0, "赵志刚");
    }

    /** From the home tab: the video doctor function opens the doctors; the row's doctor its detail. */
    private GZDoctorDetailUI detail(int row, String name) throws Exception {
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        final ViewGroup functions = (ViewGroup) tabs.findViewById(R.id.home_function_view);
        waitFor(() -> functions.getChildCount() == 4);
        functions.getChildAt(0).performClick();
        waitForStart(GZDoctorListUI.class);
        GZDoctorListUI list = next(GZDoctorListUI.class);
        final ListView listView = (ListView) list.findViewById(R.id.gz_doctor_list);
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        listView.getAdapter().getView(listView.getHeaderViewsCount() + row, null, listView).performClick();
        final GZDoctorDetailUI detail = next(GZDoctorDetailUI.class);
        waitFor(() -> Screens.texts(detail).contains(name));
        return detail;
    }

    /** The inquiry list page's list of video inquiries, or null while it is not there. */
    private static ListView videoList(View v) {
        if (v instanceof ListView) {
            ListAdapter a = ((ListView) v).getAdapter();
            if (a instanceof WrapperListAdapter) {
                a = ((WrapperListAdapter) a).getWrappedAdapter();
            }
            return a instanceof VideoInquiryRecordAdapter ? (ListView) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = videoList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** Opens the activity the program started last. */
    private <T extends Activity> T next(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, next));
    }

    /** Waits until the activity the program started last is one of the given type. */
    private static void waitForStart(Class<? extends Activity> type) throws Exception {
        waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent() != null && type.getName().equals(last.getComponent().getClassName());
        });
    }
}
