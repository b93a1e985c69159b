package cn.velmeria.health.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.OnMsgListener;
import cn.velmeria.health.manager.msg.list.MsgSessionInfo;
import cn.velmeria.health.manager.msg.sender.TextMsgSender;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MessageModule;
import cn.velmeria.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The messages against the stand-in: a doctor's message posted to the user's inquiry shows in the
 * user's session list and in the session's messages; what the user sends is stored by the service;
 * a message to an ended inquiry fails.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
    private StubServer server;
    private AccountModule.User user;
    private MessageModule messages;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        messages = server.module(MessageModule.class);
        user = server.module(AccountModule.class).addUser("+8613900218888", "abc123");
        Screens.signIn("13900218888", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPostedMessageShowsInTheSessionListAndTheUsersReplyIsStored() throws Exception {
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.postMessage(inquiryId, 5301, "请问血压多少？");
        MsgManager msgManager = HApplication.getInstance().getManager(MsgManager.class);

        final AtomicReference<List<MsgSessionInfo>> sessions = new AtomicReference<>();
        msgManager.getMsgSessionManager().getMsgSessionList((code, list) -> sessions.set(list));
        waitFor(() -> sessions.get() != null);
        assertEquals(1, sessions.get().size());
        assertEquals(inquiryId, sessions.get().get(0).getInquiryId());
        assertEquals("请问血压多少？", sessions.get().get(0).getLastMsg());
        assertEquals(1, sessions.get().get(0).getUnreadCount());

        final AtomicReference<List<MsgInfo>> msgs = new AtomicReference<>();
        msgManager.getMsgByInquiryId(inquiryId, (code, list) -> msgs.set(list));
        waitFor(() -> msgs.get() != null);
        assertEquals(1, msgs.get().size());
        assertEquals(5301, msgs.get().get(0).getSenderId());

        new TextMsgSender(inquiryId, "140/90").start();
        waitFor(() -> messages.messagesOf(inquiryId).size() == 2);
        JSONObject sent = messages.messagesOf(inquiryId).get(1);
        assertEquals(user.uid, sent.getInt("sender_id"));
        assertEquals("140/90", new JSONObject(sent.getString("content")).getString("c"));
    }

    @Test
    public void aMessageToAnEndedInquiryFails() throws Exception {
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.endInquiry(inquiryId);
        MsgManager msgManager = HApplication.getInstance().getManager(MsgManager.class);
        final AtomicReference<MsgInfo> changed = new AtomicReference<>();
        msgManager.addOnMsgListener(new OnMsgListener() {
            @Override
            public void onNewMsg(MsgInfo info) {
            }

            @Override
            public void onMsgInfoChange(MsgInfo info) {
                changed.set(info);
            }

            @Override
            public void onDeleteMsg(MsgInfo info) {
            }
        });
        new TextMsgSender(inquiryId, "还在吗").start();
        waitFor(() -> changed.get() != null);
        assertEquals(MsgInfo.STATE_FAILED, changed.get().getSendState());
        assertTrue(messages.messagesOf(inquiryId).isEmpty());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }
}
