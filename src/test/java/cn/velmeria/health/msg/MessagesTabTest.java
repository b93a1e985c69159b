/*
 * Drives the messages tab of TabHostAct and the MsgSessionManager against a StubServer, signing
 * out and then signing in a fresh user for each test. Screens built through open are remembered in
 * opened and are paused, stopped and destroyed in tearDown before the server stops. The tests
 * check a session row's title, last message and unread count, and that tapping the row starts
 * MsgDetailUI for that inquiry. They also check that a kept tab follows whoever signs in, and that
 * refreshing twice leaves the unread count at 1.
 */
package cn.velmeria.health.msg;

import static cn.velmeria.health.msg.MessagesJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.list.MsgSessionInfo;
import cn.velmeria.health.manager.msg.list.MsgSessionManager;
import cn.velmeria.health.ui.msg.MsgDetailUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MessageModule;
import cn.velmeria.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The messages tab: the signed-in user's sessions with their unread counts; a tapped one opens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {
    private StubServer server;
    private AccountModule.User user;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Signing out first means the sign-in below starts from a signed-out state.
        Screens.signOut();
        user = server.module(AccountModule.class).addUser("+8613900219999", "abc123");
        Screens.signIn("13900219999", "abc123");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void theTabListsASessionWithItsUnreadCountAndATapOpensItWhereTheDoctorsRepliesShow() throws Exception {
        MessageModule messages = server.module(MessageModule.class);
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.postMessage(inquiryId, 5301, "请问血压多少？");

        // the tab fetches the shown session's inquiry details, which the session's screen reads
        final AtomicBoolean detailsKept = new AtomicBoolean();
        // The listener sets the flag when cached inquiry info arrives for this inquiry. Info for
        // any other inquiry sets it back to false.
        HApplication.getInstance().getManager(MsgManager.class).getMsgInquiryInfoCache()
                .addMsgInquiryListener(info -> detailsKept.set(info.getInquiryId().equals(String.valueOf(inquiryId))));

        Screens.grantStartPermissions();
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.msg).performClick();
        waitFor(() -> tabs.findViewById(R.id.msg_list_sessions) != null);
        ListView list = (ListView) tabs.findViewById(R.id.msg_list_sessions);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView builds a fresh row with no recycled view, so the texts read are what the adapter
        // currently binds for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("赵志刚", ((TextView) row.findViewById(R.id.msg_session_title)).getText().toString());
        assertEquals("请问血压多少？", ((TextView) row.findViewById(R.id.msg_session_last_msg)).getText().toString());
        // The single doctor message must show as an unread count of "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.msg_session_unread)).getText().toString());

        // The row is tapped only once the cache holds this inquiry's info.
        waitFor(detailsKept::get);
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        // peekNextStartedActivity looks at the intent without consuming it, so the wait can retry
        // until the MsgDetailUI intent appears. getNextStartedActivity then takes it.
        waitFor(() -> {
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return last != null && last.getComponent() != null
                    && MsgDetailUI.class.getName().equals(last.getComponent().getClassName());
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(inquiryId, intent.getLongExtra(MsgDetailUI.INQUIRY_ID, 0));
        // The started intent is replayed into a real MsgDetailUI, which is kept in opened for
        // teardown. The screen must show the message and a non-empty message_name.
        MsgDetailUI detail = open(Robolectric.buildActivity(MsgDetailUI.class, intent));
        waitFor(() -> Screens.texts(detail).contains("请问血压多少？")
                && ((TextView) detail.findViewById(R.id.message_name)).length() > 0);
        // the open session's messages are read: the list shows no unread count
        View shown = list.getAdapter().getView(0, null, list);
        // The row is rebuilt after the conversation opened, so its unread view must now be gone.
        assertEquals(View.GONE, shown.findViewById(R.id.msg_session_unread).getVisibility());

        // the doctor's replies show in the open session, and the tab shows the newest
        messages.postMessage(inquiryId, 5301, "血压偏高");
        messages.postMessage(inquiryId, 5301, "请按时服药");
        waitFor(() -> Screens.texts(detail).containsAll(Arrays.asList("血压偏高", "请按时服药")));
        // The tab's row is rebuilt on each check until its last message is the newer of the two
        // replies.
        waitFor(() -> "请按时服药".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.msg_session_last_msg)).getText().toString()));
    }

    /** The tab screen is kept while A signs out and B, then A again, signs in: the tab shows the signed-in one's session. */
    @Test
    public void theKeptTabShowsTheSessionsOfWhoeverSignsIn() throws Exception {
        MessageModule messages = server.module(MessageModule.class);
        messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        AccountModule.User other = server.module(AccountModule.class).addUser("+8613900218888", "abc123");
        messages.openSession(String.valueOf(other.uid), "302", "钱文");
        Screens.grantStartPermissions();
        TabHostAct tabs = open(Robolectric.buildActivity(TabHostAct.class));
        tabs.findViewById(R.id.msg).performClick();
        waitFor(() -> tabs.findViewById(R.id.msg_list_sessions) != null);
        ListView list = (ListView) tabs.findViewById(R.id.msg_list_sessions);
        // Each turn pairs a phone number with the doctor name on that user's only session: the
        // first user, then the other user, then the first user again.
        String[][] turns = {{"13900219999", "赵志刚"}, {"13900218888", "钱文"}, {"13900219999", "赵志刚"}};
        for (String[] turn : turns) {
            // The first turn keeps the sign-in from setUp. Later turns sign out and sign in the
            // turn's phone number while the same tab screen stays up.
            if (turn != turns[0]) {
                Screens.signOut();
                Screens.signIn(turn[0], "abc123");
            }
            // Each turn waits until the kept list shows exactly one session belonging to the
            // turn's doctor, so a list still showing the previous user's session never satisfies
            // it.
            waitFor(() -> list.getAdapter().getCount() == 1
                    && turn[1].equals(((MsgSessionInfo) list.getAdapter().getItem(0)).getDocName()));
        }
    }

    /** Refreshing the list again does not count the service's unfetched messages twice. */
    @Test
    public void aSecondRefreshKeepsTheUnreadCount() throws Exception {
        MessageModule messages = server.module(MessageModule.class);
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.postMessage(inquiryId, 5301, "请问血压多少？");
        MsgSessionManager sessions = HApplication.getInstance().getManager(MsgManager.class).getMsgSessionManager();
        // Two identical rounds: the second refresh must still report one session with an unread
        // count of 1, not 2.
        for (int round = 0; round < 2; round++) {
            final List<MsgSessionInfo> got = new ArrayList<>();
            final AtomicBoolean done = new AtomicBoolean();
            // The callback fills got before it sets done, so waiting on done ensures got is
            // complete.
            sessions.getMsgSessionList((code, list) -> {
                got.addAll(list);
                done.set(true);
            });
            waitFor(done::get);
            assertEquals(1, got.size());
            assertEquals(1, got.get(0).getUnreadCount());
        }
    }

    /**
     * Registers each controller before building its activity, so tearDown destroys it even if the
     * test fails later.
     */
    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }
}
