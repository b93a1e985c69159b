package cn.velmeria.health.content;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.TopicInfo;
import cn.velmeria.health.ui.AddTopicSuccessUI;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.health.ui.RelatedTopicListUI;
import cn.velmeria.health.ui.TopicDetailUI;
import cn.velmeria.health.ui.TopicImgCutUI;
import cn.velmeria.health.ui.UserQuestionListUI;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.DoctorModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The topics job: the related-topic list shows the community's topics, and a tapped one opens with
 * its detail; a topic posted with a picture is stored and listed among the user's questions, and its
 * detail shows the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTopicTest {
    private StubServer server;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // the community's topics are listed to a signed-in user (a user's own topics are not)
        user = server.module(AccountModule.class).addUser("+8613900136001", "abc123");
        Screens.signIn("13900136001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aListedTopicOpensWithItsDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedTopicListUI.class)
                .putExtra(RelatedTopicListUI.EXTRAS_KEY_HOT_WORD_APP_NAME, "血压")
                .putExtra(RelatedTopicListUI.EXTRAS_KEY_HOT_WORD_NET_NAME, "血压");
        RelatedTopicListUI list = Robolectric.buildActivity(RelatedTopicListUI.class, intent).setup().get();
        ListView topics = (ListView) list.findViewById(R.id.activity_related_topic_list_medicine_list);
        waitFor(() -> topics.getAdapter().getCount() - topics.getHeaderViewsCount() - topics.getFooterViewsCount() >= 1);
        String tapped = ((TopicInfo) topics.getAdapter().getItem(1)).getTitle();
        topics.performItemClick(null, 1, 0);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDetailUI.class.getName(), next.getComponent().getClassName());
        TopicDetailUI detail = Robolectric.buildActivity(TopicDetailUI.class, next).setup().get();
        View replies = detail.findViewById(R.id.activity_topic_detail_list);
        waitFor(() -> replies.getVisibility() == View.VISIBLE);
        assertTrue(detail.findViewById(R.id.activity_topic_detail_empty_tip).getVisibility() != View.VISIBLE);
        // the detail is the tapped topic's (a community topic's title is its whole text)
        assertEquals(tapped, ((TextView) detail.findViewById(R.id.activity_topic_detail_topic_desc)).getText().toString());
    }

    @Test
    public void aTopicPostedWithAPictureIsListedAmongTheUsersQuestions() throws Exception {
        String desc = "血压偏高，最近一周早上经常头晕";
        // the intent the measure result screen sends
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), AskDoctorUI.class)
                .putExtra(AskDoctorUI.EXTRA_DATA_DRUG_NAME, desc);
        AskDoctorUI ui = Robolectric.buildActivity(AskDoctorUI.class, ask).setup().get();

        // a picture from the album, cut on the topic picture screen
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "topic.png");
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup pics = (ViewGroup) ui.findViewById(R.id.activity_ask_doctor_pics_contener_layout);
        pics.getChildAt(pics.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatardialog_phone_photo).performClick();
        Intent album = shadowOf(ui).getNextStartedActivityForResult().intent;
        shadowOf(ui).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cutIntent = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(TopicImgCutUI.class.getName(), cutIntent.getComponent().getClassName());
        TopicImgCutUI cut = Robolectric.buildActivity(TopicImgCutUI.class, cutIntent).setup().get();
        ImageView shown = (ImageView) cut.findViewById(R.id.share_two);
        waitFor(() -> shown.getDrawable() != null);
        cut.onActionBarClickListener(2);
        assertEquals(3, shadowOf(cut).getResultCode());
        shadowOf(ui).receiveResult(cutIntent, 3, shadowOf(cut).getResultIntent());
        assertEquals(2, pics.getChildCount());

        ((TextView) ui.findViewById(R.id.activity_ask_doctor_unseen_doctor_duration_input))
                .setText(ui.getString(R.string.ask_doctor_unseen_doctor_continu_time_one_week));
        ui.onActionBarClickListener(2);
        waitFor(ui::isFinishing);
        assertEquals(desc, server.module(DoctorModule.class).lastTopicOf(String.valueOf(user.uid)).getString("main_body"));

        Intent success = shadowOf(ui).getNextStartedActivity();
        assertEquals(AddTopicSuccessUI.class.getName(), success.getComponent().getClassName());
        AddTopicSuccessUI done = Robolectric.buildActivity(AddTopicSuccessUI.class, success).setup().get();
        done.findViewById(R.id.activity_add_topic_success_check_topic).performClick();
        Intent mine = shadowOf(done).getNextStartedActivity();
        assertEquals(UserQuestionListUI.class.getName(), mine.getComponent().getClassName());
        UserQuestionListUI list = Robolectric.buildActivity(UserQuestionListUI.class, mine).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.activity_user_question_list_medicine_list);
        // the list gets its adapter once the questions are back (from the database or the server)
        waitFor(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() >= 1);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        String text = ((TextView) row.findViewById(R.id.item_my_topic_list_desctv)).getText().toString();
        assertTrue(text, text.contains(desc.substring(0, 10)));

        // the picture was sent with the question and kept, and so was the app's report of the ask
        JSONObject topic = server.module(DoctorModule.class).lastTopicOf(String.valueOf(user.uid));
        assertEquals(1, topic.getJSONArray("topic_img").length());
        assertEquals(desc, topic.getJSONArray("user_reply").getJSONObject(0).getString("content"));
        // the topic's detail, opened from the row, shows the picture read back from the server
        row.findViewById(R.id.item_my_topic_list_layout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDetailUI.class.getName(), open.getComponent().getClassName());
        ActivityController<TopicDetailUI> detail = Robolectric.buildActivity(TopicDetailUI.class, open).setup();
        ViewGroup topicPictures = (ViewGroup) detail.get().findViewById(R.id.activity_topic_detail_topic_pic_list);
        waitFor(() -> topicPictures.getChildCount() == 1
                && ((AsyncImageView) topicPictures.getChildAt(0)).getDisplayDrawable() instanceof TransitionDrawable);
        detail.pause().stop().destroy();
    }

    /**
     * On the question picture crop screen the user drags the picture 40 px right, pinches it out past
     * twice its size, lifts a finger, puts it back and pinches in a little, all about one center: the
     * drag moves the picture, and the point of the picture under that center stays there.
     */
    @Test
    public void aDraggedQuestionPictureStaysUnderTheFingersWhenPinchedPastTwiceItsSize() throws Exception {
        AskDoctorUI ui = Robolectric.buildActivity(AskDoctorUI.class).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "question_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ViewGroup pics = (ViewGroup) ui.findViewById(R.id.activity_ask_doctor_pics_contener_layout);
        pics.getChildAt(pics.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.avatardialog_phone_photo).performClick();
        Intent album = shadowOf(ui).getNextStartedActivityForResult().intent;
        shadowOf(ui).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cutIntent = shadowOf(ui).getNextStartedActivityForResult().intent;
        TopicImgCutUI cut = Robolectric.buildActivity(TopicImgCutUI.class, cutIntent).setup().get();
        ImageView view = (ImageView) cut.findViewById(R.id.share_two);
        Screens.panAndPinchTwice(view);
    }
}
