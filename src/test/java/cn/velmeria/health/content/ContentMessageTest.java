/*
 * Registers a user on the StubServer and signs in, opens an inquiry session with a doctor and
 * posts the doctor's message to it, then opens the inquiry's message screen with the inquiry id.
 * The screen loads the messages later, so the test waits for the list's adapter to hold at least
 * one row before it looks for the message text.
 */
package cn.velmeria.health.content;

import static cn.velmeria.health.Screens.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.ui.msg.MsgDetailUI;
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

/** The messages job: a doctor's message of an inquiry shows in the inquiry's message screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentMessageTest {
    private StubServer server;
    private AccountModule.User user;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        // The server stores the number with the +86 prefix; signing in uses the number without it.
        user = server.module(AccountModule.class).addUser("+8613900136002", "abc123");
        Screens.signIn("13900136002", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDoctorsMessageShowsInTheInquirysMessages() throws Exception {
        MessageModule messages = server.module(MessageModule.class);
        // The session joins the signed-in user's uid with doctor "301"; its id is the inquiry id
        // the screen is opened with.
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.postMessage(inquiryId, 5301, "请问血压多少？");

        // the intent MsgDetailUI.startActivity sends
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetailUI.class)
                .putExtra(MsgDetailUI.INQUIRY_ID, inquiryId);
        MsgDetailUI detail = Robolectric.buildActivity(MsgDetailUI.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.msg_detail_listView);
        // The adapter is set only after the messages are back, so it may be null at first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        assertTrue(Screens.texts(detail).contains("请问血压多少？"));
    }
}
