/*
 * Exercises MsgManager, its session manager and TextMsgSender against a StubServer whose
 * MessageModule opens inquiries, posts doctor messages and records what the app sends. Each test
 * signs in a fixed user in setUp and stops the server afterwards. Results delivered on pool
 * threads are collected in AtomicReference holders and awaited with waitFor, which runs the main
 * looper until a condition holds. The duplicate test holds back the server's answers to sends and
 * advances the main looper clock, so poll results overtake send results. It then compares the
 * texts the MsgDetailUI adapter shows, read through shown, with the expected list in order.
 */
package cn.velmeria.health.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.Screens;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.OnMsgListener;
import cn.velmeria.health.manager.msg.list.MsgSessionInfo;
import cn.velmeria.health.manager.msg.sender.TextMsgSender;
import cn.velmeria.health.ui.msg.MsgDetailUI;
import cn.velmeria.health.ui.msg.bubble.BubbleContent;
import cn.velmeria.stub.server.AccountModule;
import cn.velmeria.stub.server.MessageModule;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The messages against the stand-in: a doctor's message posted to the user's inquiry shows in the
 * user's session list and in the session's messages; what the user sends is stored by the service;
 * a message to an ended inquiry fails; what the user sends in the open conversation shows once while the poll fires.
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
        // openSession returns the inquiry id that every later MessageModule and MsgManager call
        // keys on. The user id is passed as a string.
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.postMessage(inquiryId, 5301, "请问血压多少？");
        MsgManager msgManager = HApplication.getInstance().getManager(MsgManager.class);

        final AtomicReference<List<MsgSessionInfo>> sessions = new AtomicReference<>();
        msgManager.getMsgSessionManager().getMsgSessionList((code, list) -> sessions.set(list));
        waitFor(() -> sessions.get() != null);
        assertEquals(1, sessions.get().size());
        assertEquals(inquiryId, sessions.get().get(0).getInquiryId());
        assertEquals("请问血压多少？", sessions.get().get(0).getLastMsg());
        // One posted doctor message must yield exactly one session, whose last message is that
        // text and whose unread count is 1.
        assertEquals(1, sessions.get().get(0).getUnreadCount());

        final AtomicReference<List<MsgInfo>> msgs = new AtomicReference<>();
        msgManager.getMsgByInquiryId(inquiryId, (code, list) -> msgs.set(list));
        waitFor(() -> msgs.get() != null);
        assertEquals(1, msgs.get().size());
        assertEquals(5301, msgs.get().get(0).getSenderId());

        // The sent text is checked on the server side. Two stored messages means the doctor's and
        // this one, and index 1 is expected to be the user's.
        new TextMsgSender(inquiryId, "140/90").start();
        waitFor(() -> messages.messagesOf(inquiryId).size() == 2);
        JSONObject sent = messages.messagesOf(inquiryId).get(1);
        assertEquals(user.uid, sent.getInt("sender_id"));
        // The server keeps content as a JSON string whose "c" field carries the text, the same key
        // that shown reads from each MsgInfo payload.
        assertEquals("140/90", new JSONObject(sent.getString("content")).getString("c"));
    }

    @Test
    public void aMessageToAnEndedInquiryFails() throws Exception {
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.endInquiry(inquiryId);
        MsgManager msgManager = HApplication.getInstance().getManager(MsgManager.class);
        final AtomicReference<MsgInfo> changed = new AtomicReference<>();
        // Only onMsgInfoChange records anything, because a failed send is expected to arrive as a
        // state change on the message rather than as a new or deleted message.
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
        // The ended inquiry must have refused the message, so nothing may be stored for it.
        assertTrue(messages.messagesOf(inquiryId).isEmpty());
    }

    /** Five messages sent in the open conversation while the poll fires, each send answered late: each shows once, also after reopening. */
    @Test
    public void ownMessagesShowOnceWhenThePollAnswersBeforeTheSend() throws Exception {
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        messages.postMessage(inquiryId, 5301, "请问血压多少？");
        // Makes the server hold back its answers to sends, so each sent message is still pending
        // while the poll below runs.
        messages.delaySendAnswers(1500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetailUI.class).putExtra(MsgDetailUI.INQUIRY_ID, inquiryId);
        ActivityController<MsgDetailUI> talk = Robolectric.buildActivity(MsgDetailUI.class, intent).setup();
        List<String> expected = new ArrayList<>(List.of("请问血压多少？"));
        // Before any send, the conversation must show just the doctor's message, already sent and
        // therefore without a "…" mark.
        waitFor(() -> shown(talk.get()).equals(expected));
        for (int i = 1; i <= 5; i++) {
            expected.add("血压" + (130 + i));
            ((EditText) talk.get().findViewById(R.id.msg_input_text)).setText("血压" + (130 + i));
            talk.get().findViewById(R.id.msg_input_send).performClick();
            // stored counts the doctor's message plus the i messages sent so far, for example 3
            // after the second send. Waiting on it ensures the server holds this message before
            // the poll runs.
            int stored = i + 1;
            waitFor(() -> messages.messagesOf(inquiryId).size() == stored);
            // Advancing the main looper's clock by 10 seconds runs the timed poll while this
            // message's send answer is still held back. A second bubble for the same text at this
            // point would break the final equality check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the poll, before the send's answer
        }
        messages.postMessage(inquiryId, 5301, "收到");
        expected.add("收到");
        waitFor(() -> shown(talk.get()).containsAll(expected));
        // containsAll alone would pass even with duplicates, so assertEquals then requires the
        // exact list: the doctor's message, the five sends in order and the reply, each once and
        // each marked sent.
        assertEquals(expected, shown(talk.get()));
        talk.pause().stop().destroy();
        // Destroying the screen and rebuilding it with the same intent checks that a freshly
        // loaded conversation also shows each message once.
        MsgDetailUI reopened = Robolectric.buildActivity(MsgDetailUI.class, intent).setup().get();
        waitFor(() -> shown(reopened).containsAll(expected));
        assertEquals(expected, shown(reopened));
    }

    /** The inquiry's details cannot be fetched while its conversation is open, and the doctor ends it: the conversation shows it ended. */
    @Test
    public void theOpenConversationShowsTheInquiryEndedWithoutItsDetails() throws Exception {
        long inquiryId = messages.openSession(String.valueOf(user.uid), "301", "赵志刚");
        AtomicInteger detailsAsked = new AtomicInteger();
        // Replaces the server's handler for operation 6106 with one that counts each request and
        // answers error code 1 with the message "busy".
        server.op(6106, r -> {
            detailsAsked.incrementAndGet();
            return StubServer.error(1, "busy");
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MsgDetailUI.class).putExtra(MsgDetailUI.INQUIRY_ID, inquiryId);
        MsgDetailUI talk = Robolectric.buildActivity(MsgDetailUI.class, intent).setup().get();
        // The open screen must have made at least one such request before the inquiry is ended.
        waitFor(() -> detailsAsked.get() > 0);

        messages.endInquiry(inquiryId);
        final AtomicReference<List<MsgSessionInfo>> sessions = new AtomicReference<>();
        // The session list is refreshed after the inquiry ends so the app can see the change. The
        // callback only marks that the refresh returned.
        HApplication.getInstance().getManager(MsgManager.class).getMsgSessionManager().getMsgSessionList((code, list) -> sessions.set(list));
        waitFor(() -> sessions.get() != null);
        // the ended inquiry's finish time, asked on the change, is answered
        Field asking = MsgDetailUI.class.getDeclaredField("isRequestingFinishTime");
        asking.setAccessible(true);
        waitFor(() -> !(boolean) asking.get(talk));
        // The ended inquiry must show the stop view and hide the input area, even though every
        // 6106 request failed.
        assertEquals(View.VISIBLE, talk.findViewById(R.id.stop_inquiry_view).getVisibility());
        assertEquals(View.GONE, talk.findViewById(R.id.message_input).getVisibility());
    }

    /** The conversation's messages by their texts; one still being sent or failed is marked "…". */
    private static List<String> shown(MsgDetailUI talk) {
        // Each adapter item is a BubbleContent wrapping a MsgInfo. The payload's "c" field gives
        // the text, and any state other than STATE_SENT appends "…", so a pending copy and its
        // sent twin show as different entries.
        ListView list = talk.findViewById(R.id.msg_detail_listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MsgInfo info = ((BubbleContent) list.getAdapter().getItem(i)).getMsgInfo();
            out.add(info.getMsgPayload().getString("c") + (info.getSendState() == MsgInfo.STATE_SENT ? "" : "…"));
        }
        return out;
    }

    /**
     * MessagesTabTest imports this statically as well.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        Screens.waitFor(condition);
    }
}
