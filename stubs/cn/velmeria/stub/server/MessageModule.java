/*
 * Stand-in backend, inquiry messages part: each user's picture-and-text inquiry sessions and
 * their messages. Not the real backend. A session is opened by a submitted inquiry (op 6107) or
 * by a test (openSession); a doctor's message comes only from a test (postMessage); what the user
 * sends is stored and listed. Times (insert_dt, begin_dt, end_dt, send_dt, last_dt) are in seconds,
 * as the app's inquiry screens read them.
 *
 * Inquiry server (op_type, path /video):
 *   op 6101 inquiry_id, msg_type, content, send_dt -> msg_id (the user's message stored, answered
 *            after the delay a test sets with delaySendAnswers); not the user's inquiry: code 1
 *   op 6102 inquiry_id, after_msg_id -> list [{msg_id, inquiry_id, sender_id, msg_type, content,
 *            send_dt}] (the messages after that id, oldest first)
 *   op 6103 inquiry_id       -> remaining_time (seconds; -1 no doctor yet, 0 ended); unknown: code 1
 *   op 6104                  -> list [{inquiry_id, inquiry_state (0 going on, 1 not), doc_name,
 *            last_msg, last_dt, unread (others' messages the user has not fetched yet)}] (the
 *            user's sessions, newest first)
 *   op 6105 doctor_id        -> online_state (the inquiry doctor's im_online_state in DoctorModule,
 *            0 online; 1 for a doctor it does not have), business_state 0
 *   op 6106 inquiry_id       -> info {picture-and-text inquiry}; unknown: code 1
 *   op 6107 doc_id, doc_uid, inquiry_type, content, patient_id, patient_name, patient_sex,
 *            patient_age, images (the pictures' names on the file server), msg_content -> info
 *            {the new inquiry: inquiry_price the doctor's picture-text price (0 with no doctor),
 *            inquiry_state 0, pay_state 2 unpaid (900 s to pay, order_info the inquiry id), or 1
 *            when free}; empty content: code -2012 and msg. An unpaid inquiry goes on, paid, once the
 *            pay channel's notice paid its order (CoreModule.payOrder) or a test calls payInquiry
 *   op 6108 msg_id           -> {} the user's message is recalled ("isr" 1); not theirs: code 1
 *   op 6109 inquiry_id       -> {} the inquiry leaves the user's list with its messages
 *   GET /files/msg/UID/TYPE/[thumb/]NAME  an inquiry's picture: the file the user UID uploaded to
 *            the file server (MineModule's op 3002) under the name (cloud2id) NAME; the thumbnail
 *            is the same picture; another's or unknown: 404
 * The one store of picture-and-text inquiries (DoctorModule lists and pays them through it), in the
 * app's states: inquiry_state 0 waiting (to pay or for a doctor), 1 going on, 2 finished, 4
 * cancelled; pay_state 2 unpaid, 0 paid, 1 free. Messages go only to a going-on inquiry (state 0
 * or 1) that is not unpaid (unpaid: code 3, over: code 2).
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MessageModule implements StubServer.Module {
    /** How long a going-on inquiry lasts after it opens, in seconds. */
    private static final long INQUIRY_SECONDS = 24 * 3600L;

    private StubServer server;
    /** inquiry id -> {user, info (the inquiry), messages, end_at}. */
    private final Map<Long, JSONObject> inquiries = new ConcurrentHashMap<>();
    private final Map<Long, List<JSONObject>> messages = new ConcurrentHashMap<>();
    private final AtomicLong nextInquiryId = new AtomicLong(90001);
    private final AtomicLong nextMsgId = new AtomicLong(1);
    private volatile long sendAnswerDelay;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.op(6101, this::send);
        server.op(6102, this::list);
        server.op(6103, this::finishTime);
        server.op(6104, this::sessions);
        server.op(6105, r -> {
            JSONObject doctor = server.module(DoctorModule.class).gzDoctorById(r.json.optString("doctor_id"));
            return StubServer.ok().put("online_state", doctor == null ? 1 : doctor.optInt("im_online_state")).put("business_state", 0);
        });
        server.op(6106, r -> {
            JSONObject inquiry = inquiryOf(r);
            return inquiry == null ? StubServer.error(1, "no such inquiry") : StubServer.ok().put("info", inquiry.getJSONObject("info"));
        });
        server.op(6107, this::submit);
        server.raw("/files/msg/", r -> {
            String[] parts = r.path.substring("/files/msg/".length()).split("/");
            MineModule.Upload u = server.module(MineModule.class).upload(parts[parts.length - 1]);
            if (u == null || parts.length < 3 || !u.userId.equals(parts[0])) {
                return new StubServer.Response(404, "text/plain", "no picture".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "image/jpeg", u.bytes);
        });
        server.op(6108, this::recall);
        server.op(6109, r -> {
            JSONObject inquiry = inquiryOf(r);
            if (inquiry == null) {
                return StubServer.error(1, "no such inquiry");
            }
            long id = inquiry.getLong("id");
            inquiries.remove(id);
            messages.remove(id);
            return StubServer.ok().put("msg", "");
        });
    }

    // ---- test hooks ----

    /** Opens a going-on (paid) inquiry session of the user with the doctor; returns its id. */
    public synchronized long openSession(String userId, String docId, String docName) throws Exception {
        JSONObject info = new JSONObject().put("inquiry_state", 1).put("pay_state", 0).put("inquiry_type", 1)
                .put("doc_id", docId).put("doc_user_id", docId).put("doc_name", docName).put("doc_face", "")
                .put("doc_department", "").put("job_title", "").put("patient_condition", "").put("inquiry_price", "0");
        return newInquiry(userId, info);
    }

    /** A message from someone (the doctor: their user id) in the inquiry's session; returns its id. */
    public synchronized long postMessage(long inquiryId, int senderId, String text) throws Exception {
        return store(inquiryId, senderId, 1, new JSONObject().put("c", text).toString(), nowSeconds());
    }

    /** A send is answered this many milliseconds after its message is stored, as over a slow network. */
    public void delaySendAnswers(long millis) {
        sendAnswerDelay = millis;
    }

    /** The doctor ends the inquiry (finished). */
    public void endInquiry(long inquiryId) throws Exception {
        inquiries.get(inquiryId).getJSONObject("info").put("inquiry_state", 2);
    }

    /** Adds an inquiry of the user (the info in the app's fields); returns its id. */
    public synchronized long addInquiry(String userId, JSONObject info) throws Exception {
        return newInquiry(userId, info);
    }

    /** The user's inquiries (their infos), oldest first. */
    public List<JSONObject> inquiriesOf(String userId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject inquiry : inquiries.values()) {
            if (inquiry.optString("user").equals(userId)) {
                list.add(paid(inquiry).getJSONObject("info"));
            }
        }
        list.sort((a, b) -> Long.compare(a.optLong("inquiry_id"), b.optLong("inquiry_id")));
        return list;
    }

    /** Every user's inquiries (their infos), oldest first. */
    public List<JSONObject> allInquiries() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject inquiry : inquiries.values()) {
            list.add(inquiry.getJSONObject("info"));
        }
        list.sort((a, b) -> Long.compare(a.optLong("inquiry_id"), b.optLong("inquiry_id")));
        return list;
    }

    /** The pay channel's notice that the inquiry was paid: it goes on (state 1, pay_state 0). */
    public void payInquiry(long inquiryId) throws Exception {
        JSONObject info = inquiries.get(inquiryId).getJSONObject("info");
        info.put("inquiry_state", 1).put("pay_state", 0).put("surplus_pay_dt", 0);
    }

    /** Whether the inquiry takes messages: waiting or going on, and not unpaid. */
    static boolean goingOn(JSONObject info) {
        int state = info.optInt("inquiry_state");
        return state == 0 || state == 1;
    }

    /** The inquiry's messages (each {msg_id, sender_id, msg_type, content, ...}), oldest first. */
    public List<JSONObject> messagesOf(long inquiryId) {
        return new ArrayList<>(messages.getOrDefault(inquiryId, Collections.emptyList()));
    }

    // ---- handlers ----

    private long newInquiry(String userId, JSONObject info) throws Exception {
        long id = nextInquiryId.getAndIncrement();
        long now = nowSeconds();
        info.put("inquiry_id", String.valueOf(id)).put("insert_dt", now).put("begin_dt", now)
                .put("end_dt", now + INQUIRY_SECONDS).put("had_comment", 0);
        inquiries.put(id, new JSONObject().put("id", id).put("user", userId).put("info", info));
        messages.put(id, Collections.synchronizedList(new ArrayList<>()));
        return id;
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private JSONObject inquiryOf(StubServer.Request r) throws Exception {
        JSONObject inquiry = inquiries.get(r.json.optLong("inquiry_id"));
        return inquiry != null && inquiry.optString("user").equals(r.userId()) ? paid(inquiry) : null;
    }

    /** The inquiry, going on and paid once the pay channel paid its order (CoreModule.payOrder). */
    private JSONObject paid(JSONObject inquiry) throws Exception {
        JSONObject info = inquiry.getJSONObject("info");
        CoreModule core = server.module(CoreModule.class);
        if (info.optInt("pay_state") == 2 && core != null && core.isPaid(info.optString("order_info"))) {
            payInquiry(inquiry.getLong("id"));
        }
        return inquiry;
    }

    private long store(long inquiryId, int senderId, int type, String content, long sendDt) throws Exception {
        long msgId = nextMsgId.getAndIncrement();
        messages.get(inquiryId).add(new JSONObject().put("msg_id", msgId).put("inquiry_id", inquiryId)
                .put("sender_id", senderId).put("msg_type", type).put("content", content).put("send_dt", sendDt));
        return msgId;
    }

    private JSONObject send(StubServer.Request r) throws Exception {
        JSONObject inquiry = inquiryOf(r);
        if (inquiry == null) {
            return StubServer.error(1, "no such inquiry");
        }
        if (!goingOn(inquiry.getJSONObject("info"))) {
            return StubServer.error(2, "the inquiry has ended");
        }
        if (inquiry.getJSONObject("info").optInt("pay_state") == 2) {
            return StubServer.error(3, "the inquiry is not paid");
        }
        long msgId = store(inquiry.getLong("id"), Integer.parseInt(r.userId()), r.json.optInt("msg_type"),
                r.json.optString("content"), nowSeconds());
        Thread.sleep(sendAnswerDelay);
        return StubServer.ok().put("msg_id", msgId);
    }

    private JSONObject list(StubServer.Request r) throws Exception {
        JSONObject inquiry = inquiryOf(r);
        if (inquiry == null) {
            return StubServer.error(1, "no such inquiry");
        }
        long after = r.json.optLong("after_msg_id");
        JSONArray out = new JSONArray();
        for (JSONObject m : messagesOf(inquiry.getLong("id"))) {
            if (m.getLong("msg_id") > after) {
                out.put(m);
                inquiry.put("fetched", Math.max(inquiry.optLong("fetched"), m.getLong("msg_id")));
            }
        }
        return StubServer.ok().put("list", out);
    }

    private JSONObject finishTime(StubServer.Request r) throws Exception {
        JSONObject inquiry = inquiryOf(r);
        if (inquiry == null) {
            return StubServer.error(1, "no such inquiry");
        }
        JSONObject info = inquiry.getJSONObject("info");
        if ("0".equals(info.optString("doc_id"))) {
            return StubServer.ok().put("remaining_time", -1);
        }
        long left = !goingOn(info) ? 0 : Math.max(0, info.getLong("end_dt") - nowSeconds());
        return StubServer.ok().put("remaining_time", left);
    }

    private JSONObject sessions(StubServer.Request r) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject inquiry : inquiries.values()) {
            if (inquiry.optString("user").equals(r.userId())) {
                mine.add(inquiry);
            }
        }
        JSONArray out = new JSONArray();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject inquiry : mine) {
            JSONObject info = inquiry.getJSONObject("info");
            List<JSONObject> msgs = messagesOf(inquiry.getLong("id"));
            JSONObject last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
            String text = last == null ? info.optString("patient_condition") : new JSONObject(last.optString("content", "{}")).optString("c");
            long dt = last == null ? info.getLong("insert_dt") : last.getLong("send_dt");
            int unread = 0;
            for (JSONObject m : msgs) {
                if (m.getLong("msg_id") > inquiry.optLong("fetched") && !String.valueOf(m.optInt("sender_id")).equals(r.userId())) {
                    unread++;
                }
            }
            rows.add(new JSONObject().put("inquiry_id", inquiry.getLong("id")).put("inquiry_state", goingOn(info) ? 0 : 1)
                    .put("doc_name", info.optString("doc_name")).put("last_msg", text).put("last_dt", dt).put("unread", unread));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("last_dt"), a.optLong("last_dt")));
        for (JSONObject row : rows) {
            out.put(row);
        }
        return StubServer.ok().put("list", out);
    }

    private JSONObject submit(StubServer.Request r) throws Exception {
        String content = r.json.optString("content").trim();
        if (content.isEmpty()) {
            return StubServer.error(-2012, "请描述病情");
        }
        String docId = String.valueOf(r.json.optInt("doc_id"));
        String docName = "";
        String price = "0";
        JSONObject doctor = new JSONObject();
        if (!"0".equals(docId)) {
            JSONObject detail = server.call("/video", new JSONObject().put("op_type", 6003).put("doc_id", docId));
            if (detail.optInt("code") != 0) {
                return StubServer.error(1, "no such doctor");
            }
            doctor = detail.getJSONObject("doctor");
            docName = doctor.optString("doc_name");
            price = detail.getJSONObject("doctor").optString("im_price", "0");
        }
        JSONObject info = new JSONObject().put("inquiry_state", 0).put("pay_state", Float.parseFloat(price) == 0 ? 1 : 2)
                .put("inquiry_type", r.json.optInt("inquiry_type", 1)).put("doc_id", docId)
                .put("doc_user_id", String.valueOf(r.json.optInt("doc_uid"))).put("doc_name", docName).put("doc_face", doctor.optString("doc_face"))
                .put("doc_department", doctor.optString("department")).put("job_title", doctor.optString("job_title"))
                .put("hospital", doctor.optString("hospital")).put("patient_condition", content)
                .put("patient_id", r.json.optString("patient_id", "0")).put("patient_name", r.json.optString("patient_name"))
                .put("patient_sex", r.json.optInt("patient_sex")).put("patient_age", r.json.optInt("patient_age"))
                .put("patient_condition_img", r.json.optJSONArray("images") == null ? new JSONArray() : r.json.optJSONArray("images"))
                .put("msg_content", r.json.optString("msg_content")).put("inquiry_price", price)
                .put("original_price", price).put("voucher_price", "0").put("surplus_pay_dt", 900);
        long id = newInquiry(r.userId(), info);
        info.put("order_info", String.valueOf(id));
        return StubServer.ok().put("info", info);
    }

    private JSONObject recall(StubServer.Request r) throws Exception {
        long msgId = r.json.optLong("msg_id");
        for (JSONObject inquiry : inquiries.values()) {
            if (!inquiry.optString("user").equals(r.userId())) {
                continue;
            }
            for (JSONObject m : messagesOf(inquiry.getLong("id"))) {
                if (m.getLong("msg_id") == msgId && String.valueOf(m.optInt("sender_id")).equals(r.userId())) {
                    m.put("content", new JSONObject(m.optString("content", "{}")).put("isr", 1).toString());
                    return StubServer.ok();
                }
            }
        }
        return StubServer.error(1, "no such message");
    }
}
