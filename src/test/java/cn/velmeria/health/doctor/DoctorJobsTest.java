/*
 * Drives the doctor screens end to end under Robolectric against a StubServer whose DoctorModule
 * holds topics, replies and doctor data. setUp starts the server and signs in a fresh user. Each
 * test then opens activities through DoctorTestSupport.open, clicks views, and builds the next
 * activity from the Intent the click started, using waitFor to poll until the server's answers
 * reach the screen. Replies are written straight into DoctorModule between steps, so the screens
 * read them on their next request. tearDown closes the opened activities before stopping the
 * server.
 */
package cn.velmeria.health.doctor;

import static cn.velmeria.health.Screens.waitFor;
import static cn.velmeria.health.doctor.DoctorTestSupport.ask;
import static cn.velmeria.health.doctor.DoctorTestSupport.closeOpened;
import static cn.velmeria.health.doctor.DoctorTestSupport.open;
import static cn.velmeria.health.doctor.DoctorTestSupport.signInNewUser;
import static cn.velmeria.health.doctor.DoctorTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.adapter.DoctorCommentListAdapter;
import cn.velmeria.health.customView.DoctorDetailHeader;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.UserVIPManager;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.health.ui.DoctorDetailUI;
import cn.velmeria.health.ui.DoctorListUI;
import cn.velmeria.health.ui.TopicDetailUI;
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
import org.robolectric.shadows.ShadowToast;

/** The doctors part's jobs, each from the screen or Intent the program opens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {
    private StubServer server;
    private DoctorModule doctors;
    /**
     * The signed-in user's uid is the key under which DoctorModule stores this user's topics, as
     * lastTopicOf reads them by it.
     */
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        doctors = server.module(DoctorModule.class);
        user = signInNewUser(server.module(AccountModule.class));
    }

    @After
    public void tearDown() {
        closeOpened();
        server.stop();
    }

    /** Asks from the question list's own button; the question reaches the server. */
    private JSONObject askFromQuestionList(String question) throws Exception {
        UserQuestionListUI list = open(Robolectric.buildActivity(UserQuestionListUI.class));
        list.findViewById(R.id.activity_user_question_ask_doctor_btn).performClick();
        // A click only records the started Intent. The next activity is built by hand from it,
        // after checking that it targets AskDoctorUI.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AskDoctorUI.class.getName(), next.getComponent().getClassName());
        AskDoctorUI ui = open(Robolectric.buildActivity(AskDoctorUI.class, next));
        ask(ui, question);
        // Waiting until the ask screen finishes lets the submit round trip end before the server's
        // last topic is read.
        waitFor(ui::isFinishing);
        JSONObject topic = doctors.lastTopicOf(String.valueOf(user.uid));
        assertEquals(question, topic.getString("main_body"));
        // The returned topic JSON carries topic_id, which the tests use to post a doctor's reply
        // to this question.
        return topic;
    }

    /** The question list's first row. */
    private View firstQuestionRow() throws Exception {
        // A new list screen is opened on every call, so it loads the topics as the server holds
        // them now, replies included.
        UserQuestionListUI list = open(Robolectric.buildActivity(UserQuestionListUI.class));
        ListView listView = (ListView) list.findViewById(R.id.activity_user_question_list_medicine_list);
        // The adapter's count includes header and footer views. More items than those means at
        // least one question row has arrived, for example 3 items with one header and one footer.
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        // getView with a null convertView inflates a fresh row at the first data position, just
        // past the headers.
        return listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView);
    }

    @Test
    public void aDoctorsReplyShowsInTheQuestionList() throws Exception {
        JSONObject topic = askFromQuestionList("血压最近偏高，收缩压一百五十左右");
        // The reply is written into DoctorModule before the list screen is opened, so the list's
        // first load already carries it.
        doctors.postReply(topic.getInt("topic_id"), 2001, "建议低盐饮食，按时测量血压并复诊。", 6);

        View row = firstQuestionRow();
        // the row binds the question first, then the topic with the reply when it comes back
        waitFor(() -> row.findViewById(R.id.item_my_topic_list_doctor_reply_layout).getVisibility() == View.VISIBLE);
        // The row shows the replying doctor's name and the start of the reply text.
        assertEquals("王建国", ((TextView) row.findViewById(R.id.item_my_topic_list_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.item_my_topic_list_reply_content)).getText().toString().startsWith("建议低盐饮食"));
    }

    @Test
    public void aFollowUpOnADoctorsReplyShowsUnderItOnce() throws Exception {
        JSONObject topic = askFromQuestionList("最近总是失眠，晚上一点以后才能睡着");
        doctors.postReply(topic.getInt("topic_id"), 2001, "睡前少看手机，晚饭后不喝浓茶。", 3);

        // Tapping the row starts TopicDetailUI, and the detail screen is built from the Intent
        // that tap recorded.
        firstQuestionRow().findViewById(R.id.item_my_topic_list_layout).performClick();
        TopicDetailUI detail = open(Robolectric.buildActivity(TopicDetailUI.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        ListView replies = (ListView) detail.findViewById(R.id.activity_topic_detail_list);
        String mine = detail.getString(R.string.ask_doctor_my_topic);
        // The wait covers both the first reply row and the header's topic-type text, so the tap
        // below acts on a loaded screen.
        waitFor(() -> replies.getAdapter().getCount() > replies.getHeaderViewsCount() + replies.getFooterViewsCount()
                && mine.equals(text(detail, R.id.activity_topic_detail_topic_typetv)));
        // the screen has the user's VIP answer (no member) before the tap
        UserVIPInfo[] vip = {null};
        // The query answers through a callback. The one-element array lets the lambda store the
        // result where a plain local could not be reassigned.
        UserVIPManager.getInstance().queryVIPInfo(info -> vip[0] = info);
        waitFor(() -> vip[0] != null);
        // A row view from getView carries the adapter's click handlers, so clicking its ask-again
        // button opens the follow-up input on the screen.
        replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies).findViewById(R.id.item_doctor_solution_ask_again_btn).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_topic_detail_ask_again_send_layout).getVisibility());
        ((EditText) detail.findViewById(R.id.activity_topic_detail_ask_again_send_inputet)).setText("晚上睡不着可以吃点助眠的药吗？");
        detail.findViewById(R.id.activity_topic_detail_ask_again_sendbtn).performClick();
        // The card is rebuilt from the adapter on each poll, because only a freshly bound view
        // shows follow-ups that arrived after the send. Exactly one child means the follow-up
        // appears once, not twice.
        waitFor(() -> ((ViewGroup) replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies)
                .findViewById(R.id.item_doctor_solution_inquire_contener_layout)).getChildCount() == 1);
        View card = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
        assertEquals("晚上睡不着可以吃点助眠的药吗？", ((TextView) card.findViewById(R.id.item_inquire_contenttv)).getText().toString());
        // a user without VIP asks once on a reply: a second follow-up is refused
        card.findViewById(R.id.item_doctor_solution_ask_again_btn).performClick();
        assertEquals(detail.getString(R.string.ask_doctor_ask_again_num_not_enough_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDoctorIsOpenedFromTheListAndCollected() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), DoctorListUI.class);
        search.putExtra(DoctorListUI.EXTRAS_KEY_HOT_WORD_NET_NAME, "心血管");
        // The hot-word extra makes the list search for that word when it opens.
        DoctorListUI listUi = open(Robolectric.buildActivity(DoctorListUI.class, search));
        ListView listView = (ListView) listUi.findViewById(R.id.activity_doctor_list_medicine_list);
        waitFor(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        View row = listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView);
        row.findViewById(R.id.item_doctor_list_info_layout).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DoctorDetailUI.class.getName(), next.getComponent().getClassName());
        DoctorDetailUI detail = open(Robolectric.buildActivity(DoctorDetailUI.class, next));
        DoctorDetailHeader header = (DoctorDetailHeader) detail.findViewById(R.id.layout_doctor_detail_header);
        TextView collect = (TextView) header.findViewById(R.id.layout_doctor_detail_header_collecttv);
        // The collect label gets its click listener only later, so the test waits for it; a click
        // before then would do nothing.
        waitFor(() -> collect.hasOnClickListeners());
        collect.performClick();
        String cancel = detail.getString(R.string.search_medicine_cancle_collect);
        // Collecting has worked when the label turns into the cancel-collect text.
        waitFor(() -> cancel.contentEquals(collect.getText()));

        // the comments tab lists the users' comments on the doctor
        detail.findViewById(R.id.layout_doctor_detail_switcher)
                .findViewById(R.id.layout_doctor_detail_switcher_radiobutton_commenttab).performClick();
        ListView menu = (ListView) detail.findViewById(R.id.activity_doctor_detail_menulist);
        // the comments come from the server, and the list is given a new adapter once they are back;
        // until then its comment adapter holds only its footer
        waitFor(() -> ((HeaderViewListAdapter) menu.getAdapter()).getWrappedAdapter().getCount() > 1);
        // Because of the footer, the ListView wraps its adapter in a HeaderViewListAdapter, so the
        // comment adapter is reached through getWrappedAdapter.
        ListAdapter wrapped = ((HeaderViewListAdapter) menu.getAdapter()).getWrappedAdapter();
        assertTrue(wrapped instanceof DoctorCommentListAdapter);
        // getContentView(0, null) builds the first comment's view straight from the wrapped
        // adapter, with no header offset.
        View comment = ((DoctorCommentListAdapter) wrapped).getContentView(0, null);
        assertEquals("医生很耐心，解答详细。",
                ((TextView) comment.findViewById(R.id.item_doctor_comment_list_desctv)).getText().toString());
    }
}
