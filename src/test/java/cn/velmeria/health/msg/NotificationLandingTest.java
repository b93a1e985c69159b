/*
 * Opens NotificationUI directly with a "msg" extra, as a push notification would, and checks which
 * screen it sends the user to. land marks the main screen as not running before setup, so the page
 * itself must choose the next screen. The last test marks it as running instead. With a user
 * signed in, a JSON message with notice type 301 and an inquiry id leads to MsgDetailUI for that
 * inquiry and clears the message red point. When signed out, the same kind of message leads to
 * LoginUI. Text that is not JSON leads to TabHostAct, or, with the main screen on, just closes the
 * page.
 */
package cn.velmeria.health.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.ui.msg.MsgDetailUI;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.ui.user.LoginUI;
import cn.velmeria.health.ui.user.NotificationUI;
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

/** The landing page of a push notification, opened with the Intent a notification carries. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLandingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // Every test starts signed out. The first test signs in by itself.
        Screens.signOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens NotificationUI with the given "msg" (no main screen on) and returns it. */
    private NotificationUI land(String msg) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationUI.class).putExtra("msg", msg);
        ActivityController<NotificationUI> c = Robolectric.buildActivity(NotificationUI.class, intent);
        // The flag is set on the built but not yet set-up activity, because setup runs the
        // lifecycle during which the page picks what to start.
        c.get().setIsMainActivityOn(false);
        c.setup();
        return c.get();
    }

    @Test
    public void aMessageNotificationOpensItsInquiryAndClearsTheMessageRedPoint() throws Exception {
        AccountModule.User user = server.module(AccountModule.class).addUser("+8613900217777", "abc123");
        Screens.signIn("13900217777", "abc123");
        long inquiryId = server.module(MessageModule.class).openSession(String.valueOf(user.uid), "301", "赵志刚");
        RedPointManager redPoints = HApplication.getInstance().getManager(RedPointManager.class);
        // The red point is set to "true" first, so reading "false" afterwards can only come from
        // the landing page.
        redPoints.setRedPointValue(RedPointManager.KEY_MSG, "true");

        // The content field carries the inquiry id as a string, for example
        // {"notice_type":301,"content":"7"} for inquiry 7.
        NotificationUI ui = land("{\"notice_type\":301,\"content\":\"" + inquiryId + "\"}");

        Intent started = shadowOf(ui).getNextStartedActivity();
        assertEquals(MsgDetailUI.class.getName(), started.getComponent().getClassName());
        assertEquals(inquiryId, started.getLongExtra(MsgDetailUI.INQUIRY_ID, 0));
        // The default "true" passed to getRedPointValue means an absent key would also fail the
        // check.
        assertEquals("false", redPoints.getRedPointValue(RedPointManager.KEY_MSG, "true"));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void aSignedOutUserIsSentToSignInAndAMalformedMsgOpensTheMainTab() throws Exception {
        // Nobody is signed in here, so a message of the same shape must lead to LoginUI.
        NotificationUI ui = land("{\"notice_type\":301,\"content\":\"12\"}");
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());

        // A second landing, with text that is not JSON, falls back to the main tab screen.
        ui = land("not json");
        assertEquals(TabHostAct.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMalformedMsgWithTheMainTabAlreadyOpenClosesTheLandingPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationUI.class).putExtra("msg", "not json");
        ActivityController<NotificationUI> c = Robolectric.buildActivity(NotificationUI.class, intent);
        c.get().setIsMainActivityOn(true);
        c.setup();
        // With the main screen already on, the malformed message must make the page finish itself.
        assertTrue(c.get().isFinishing());
    }
}
