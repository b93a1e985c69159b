/*
 * Stand-in backend module for the video doctor part: the waiting queues of the video doctors, the
 * rooms the doctors open, the inquiries that end, and the patients' evaluations.
 *   op 2308 doc_no, type (1 join, 2 leave), user_tel, patient_info_id -> code, msg, task_status
 *                               (joined: the place in the queue, zero-based), time_groups [{task_id
 *                               (the patient_info_id), order, time (call seconds granted)}].
 *                               Leaving takes the user out under the phone number and the user id
 *                               alike.
 *   /reg/gz/video/task doc_id, type -> order (the place in the queue, zero-based)
 *   op 2006 doc_id              -> online_state (1 online, 0 offline; a doctor not among the video
 *                               doctors is offline)
 *   op 2309 doc_no, inquiry_id  -> {} (the inquiry ends and is recorded); unknown inquiry: code 1
 *   /reg/gz/video/leave doc_id, inquiry_id -> msg (same as op 2309)
 *   op 2005 doc_id, inquiry_id, score, content, anonymous (2: without the name) -> {} (stored; the
 *                               inquiry counts as evaluated); score 0: code 1
 *   op 6009                     -> tag_list [{tag_id, tag_name}] (evaluation tags)
 *   op 6010 doc_id, page_size, page -> list [{user_name, user_face, score, tags, content, insert_dt}]
 *   op 2001 curr_page, page_size -> total, curr_page, list [{id, name, belong, job, good_at, avatar_url,
 *                               online_state (3 online, 0 offline), is_show_patient_info (1 for 301),
 *                               introdution, hospital, area}] (the video doctors: the inquiry doctors of op 6003)
 *   op 6110                     -> info {price (one inquiry past the free ones), total (free a day),
 *                               remain (free ones left today: total less the user's inquiries
 *                               without a doctor opened today, op 6107)}
 *   op 2034 doc_id, referral_inquiry_id -> message, info {inquiry_id, doc_id, doc_name, doc_face,
 *                               doc_department, job_title, trade_state (0 unpaid), order_price} (the
 *                               inquiry with the referred doctor)
 *                               ; unknown inquiry: code 1
 * The user's inquiries (inquiriesOf) are the video records DoctorModule lists (ops 6008, 6016).
 * Joining (op 2308) also answers the old client's names: message and order (the place).
 * The doctor is a person at another machine: a test's call plays the doctor's side, and the
 * server's notices for it wait for the patient's app, which fetches them on its session:
 *   /reg/pes/getNotices user_id, login_auth_key -> _event onGetNotices,
 *                               list [{_noticeType, _noticeMsg (JSON text)}]: the
 *                               notices pending for the signed-in user (known by user id or phone),
 *                               oldest first, each given once; a session the account part refuses
 *                               answers its error code.
 * openRoom(docId) takes the first patient waiting for the doctor and starts the inquiry (notice 2004
 * to that patient, _noticeMsg doc_id, inquiry_id); closeRoom(inquiryId) is the doctor hanging up
 * (the inquiry ends; notice 2005); refer(inquiryId, docId) is the doctor passing the patient on to
 * another doctor (notice 2008, doc_id = the new doctor). Whenever a patient leaves a queue or is
 * taken from it, each patient behind gets notice 2002 (doc_id, user_id = the one who left, order =
 * the new place, zero-based).
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoModule implements StubServer.Module {

    private static final Object[][] TAGS = {
            {1, "耐心"}, {2, "建议清楚"}, {3, "专业"}, {4, "回复及时"}};

    /** One inquiry: the doctor, the patient, and whether it has ended. */
    public static class Inquiry {
        public final String inquiryId;
        public final String docId;
        public final String user;
        public boolean ended;
        /** Whether the patient evaluated the doctor for this inquiry (op 2005 with its inquiry_id). */
        public boolean evaluated;
        /** When the room opened and when the inquiry ended (0 while it goes on), in seconds. */
        public final long beginDt = System.currentTimeMillis() / 1000;
        public long endDt;

        Inquiry(String inquiryId, String docId, String user) {
            this.inquiryId = inquiryId;
            this.docId = docId;
            this.user = user;
        }
    }

    /** The inquiry doctors (DoctorModule, op 6003) that also take video inquiries. */
    private static final String[] VIDEO_DOCTORS = {"301", "302", "303", "304"};
    /** The video doctor who sees the visiting person the user picks (is_show_patient_info 1). */
    private static final String PATIENT_INFO_DOCTOR = "301";
    private static final int FREE_INQUIRIES = 3;
    private static final String FREE_INQUIRY_PRICE = "10.00";
    /** The call time a place in the queue grants, in seconds. */
    private static final int CALL_SECONDS = 15 * 60;

    private StubServer server;
    private final Map<String, List<String>> queues = new HashMap<>();
    private final Map<String, Inquiry> inquiries = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> evaluations = new HashMap<>();
    private int nextInquiry = 1;
    private final Set<String> referred = new HashSet<>();
    /** The notices waiting for each patient (by the name the patient queued under). */
    private final Map<String, List<JSONObject>> notices = new HashMap<>();

    @Override
    public void register(StubServer server) {
        server.op(2308, r -> {
            JSONObject out = task(r.get("doc_no"), r.get("type"), user(r), true);
            if ("2".equals(r.get("type"))) {
                task(r.get("doc_no"), "2", r.userId(), true);
            } else if (out.optInt("code") == 0) {
                out.put("time_groups", new JSONArray().put(new JSONObject().put("task_id", r.json.optInt("patient_info_id", -1))
                        .put("order", out.optInt("task_status")).put("time", CALL_SECONDS)));
            }
            return out;
        });
        server.op(2034, this::referral);
        server.path("/reg/gz/video/task", r -> task(r.get("doc_id"), r.get("type"), user(r), false));
        server.op(2006, r -> StubServer.ok().put("online_state", isOnline(r.get("doc_id")) ? 1 : 0));
        server.op(2309, r -> leave(r.get("inquiry_id")));
        server.path("/reg/gz/video/leave", r -> leave(r.get("inquiry_id")));
        server.op(2005, this::evaluate);
        server.op(6009, r -> {
            JSONArray list = new JSONArray();
            for (Object[] t : TAGS) {
                list.put(new JSONObject().put("tag_id", t[0]).put("tag_name", t[1]));
            }
            return StubServer.ok().put("tag_list", list);
        });
        server.op(6010, this::evaluationList);
        server.op(2001, this::doctorList);
        server.op(6110, this::dayInquiryCount);
        server.path("/reg/pes/getNotices", this::takeNotices);
        this.server = server;
    }

    private synchronized JSONObject doctorList(StubServer.Request r) throws Exception {
        int page = Math.max(1, r.json.optInt("curr_page", 1));
        int pageSize = Math.max(1, r.json.optInt("page_size", 10));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(VIDEO_DOCTORS.length, page * pageSize); i++) {
            JSONObject detail = call(new JSONObject().put("op_type", 6003).put("doc_id", VIDEO_DOCTORS[i]), "");
            if (detail.optInt("code") != 0) {
                continue;
            }
            JSONObject d = detail.getJSONObject("doctor");
            out.put(new JSONObject().put("id", Integer.parseInt(VIDEO_DOCTORS[i])).put("name", d.optString("doc_name"))
                    .put("belong", d.optString("hospital")).put("job", d.optString("job_title"))
                    .put("good_at", d.optString("good_dise")).put("avatar_url", "")
                    .put("online_state", isOnline(VIDEO_DOCTORS[i]) ? 3 : 0)
                    .put("is_show_patient_info", VIDEO_DOCTORS[i].equals(PATIENT_INFO_DOCTOR) ? 1 : 0)
                    .put("introdution", d.optString("department")).put("hospital", d.optString("hospital")).put("area", ""));
        }
        return StubServer.ok().put("total", VIDEO_DOCTORS.length).put("curr_page", page).put("list", out);
    }

    private JSONObject dayInquiryCount(StubServer.Request r) throws Exception {
        JSONObject sessions = call(new JSONObject().put("op_type", 6104), r.userId());
        int used = 0;
        JSONArray list = sessions.optJSONArray("list");
        long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (s.optString("doc_name").isEmpty() && s.optLong("last_dt") * (s.optLong("last_dt") < 100000000000L ? 1000 : 1) >= dayStart) {
                used++;
            }
        }
        return StubServer.ok().put("info", new JSONObject().put("price", FREE_INQUIRY_PRICE)
                .put("total", FREE_INQUIRIES).put("remain", Math.max(0, FREE_INQUIRIES - used)));
    }

    /** Another module's answer to the json request, as the user. */
    private JSONObject call(JSONObject json, String userId) throws Exception {
        if (!userId.isEmpty()) {
            json.put("user_id", userId);
        }
        return server.call("/video", json);
    }

    private static String user(StubServer.Request r) {
        String tel = r.get("user_tel");
        return tel.isEmpty() ? r.userId() : tel;
    }

    private synchronized JSONObject task(String docId, String type, String user, boolean hwp) throws Exception {
        List<String> queue = queues.get(docId);
        if (queue == null) {
            queue = new ArrayList<>();
            queues.put(docId, queue);
        }
        if ("2".equals(type)) {
            int place = queue.indexOf(user);
            if (queue.remove(user)) {
                placesChanged(docId, queue, place, user);
            }
            return hwp ? StubServer.ok().put("msg", "left").put("task_status", 0) : StubServer.ok();
        }
        if (!queue.contains(user)) {
            queue.add(user);
        }
        int order = queue.indexOf(user);
        return hwp ? StubServer.ok().put("msg", "joined").put("task_status", order).put("message", "joined").put("order", order)
                : StubServer.ok().put("order", order);
    }

    private synchronized JSONObject leave(String inquiryId) throws Exception {
        Inquiry inquiry = inquiries.get(inquiryId);
        if (inquiry == null) {
            return StubServer.error(1, "no such inquiry");
        }
        inquiry.ended = true;
        inquiry.endDt = System.currentTimeMillis() / 1000;
        return StubServer.ok().put("msg", "ended");
    }

    private synchronized JSONObject evaluate(StubServer.Request r) throws Exception {
        int score = r.json.optInt("score", 0);
        if (score <= 0) {
            return StubServer.error(1, "no score");
        }
        String docId = r.get("doc_id");
        Inquiry inquiry = inquiries.get(r.get("inquiry_id"));
        if (inquiry != null) {
            inquiry.evaluated = true;
        }
        List<JSONObject> list = evaluations.get(docId);
        if (list == null) {
            list = new ArrayList<>();
            evaluations.put(docId, list);
        }
        list.add(0, new JSONObject()
                .put("user_name", r.json.optInt("anonymous") == 2 ? "" : user(r))
                .put("user_face", "")
                .put("score", score)
                .put("tags", "")
                .put("content", r.get("content"))
                .put("insert_dt", System.currentTimeMillis()));
        return StubServer.ok();
    }

    private synchronized JSONObject evaluationList(StubServer.Request r) throws Exception {
        List<JSONObject> list = evaluations.get(r.get("doc_id"));
        int pageSize = Math.max(1, r.json.optInt("page_size", 15));
        int page = Math.max(1, r.json.optInt("page", 1));
        JSONArray out = new JSONArray();
        if (list != null) {
            for (int i = (page - 1) * pageSize; i < Math.min(list.size(), page * pageSize); i++) {
                out.put(list.get(i));
            }
        }
        return StubServer.ok().put("list", out);
    }

    /** Whether the doctor is one of the video doctors; any other id is offline. */
    public synchronized boolean isOnline(String docId) {
        return Arrays.asList(VIDEO_DOCTORS).contains(docId);
    }

    /** The patients waiting for the doctor, first in line first. */
    public synchronized List<String> queue(String docId) {
        List<String> queue = queues.get(docId);
        return queue == null ? new ArrayList<String>() : new ArrayList<>(queue);
    }

    /**
     * The doctor opens a room for the first patient waiting: the patient leaves the queue and the
     * inquiry starts. Returns the notice that carries the room to the patient's app, or null when
     * nobody waits.
     */
    public synchronized JSONObject openRoom(String docId) throws Exception {
        List<String> queue = queues.get(docId);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        String user = queue.remove(0);
        placesChanged(docId, queue, 0, user);
        String inquiryId = "vi" + (nextInquiry++);
        inquiries.put(inquiryId, new Inquiry(inquiryId, docId, user));
        JSONObject msg = new JSONObject().put("doc_id", Integer.parseInt(docId)).put("inquiry_id", inquiryId);
        return notify(user, 2004, msg);
    }

    /**
     * The doctor hangs up: the inquiry ends and its patient is told (notice 2005). Returns the
     * notice, or null when there is no such inquiry going on.
     */
    public synchronized JSONObject closeRoom(String inquiryId) throws Exception {
        Inquiry inquiry = inquiries.get(inquiryId);
        if (inquiry == null || inquiry.ended) {
            return null;
        }
        inquiry.ended = true;
        inquiry.endDt = System.currentTimeMillis() / 1000;
        JSONObject msg = new JSONObject().put("doc_id", Integer.parseInt(inquiry.docId)).put("inquiry_id", inquiryId);
        return notify(inquiry.user, 2005, msg);
    }

    /** Tells each patient from the given place on of the new place (notice 2002). */
    private void placesChanged(String docId, List<String> queue, int from, String left) throws Exception {
        for (int i = Math.max(0, from); i < queue.size(); i++) {
            notify(queue.get(i), 2002, new JSONObject().put("doc_id", Integer.parseInt(docId)).put("user_id", left).put("order", i));
        }
    }

    /** Keeps a notice for the patient until the patient's app fetches it; returns the notice. */
    private JSONObject notify(String user, int type, JSONObject msg) throws Exception {
        JSONObject notice = new JSONObject().put("_noticeType", type).put("_noticeMsg", msg.toString());
        List<JSONObject> list = notices.get(user);
        if (list == null) {
            list = new ArrayList<>();
            notices.put(user, list);
        }
        list.add(notice);
        return notice;
    }

    /** The signed-in user's pending notices (session checked by the account part), each given once. */
    private JSONObject takeNotices(StubServer.Request r) throws Exception {
        JSONObject check = server.call("/reg/pes/keepAlive", r.json);
        if (check.optInt("code", -1) != 0) {
            return check;
        }
        Set<String> names = new HashSet<>();
        names.add(r.userId());
        AccountModule.User user = server.module(AccountModule.class).user(Integer.parseInt(r.userId()));
        if (user != null && !user.phone.isEmpty()) {
            names.add(user.phone);
            names.add(user.phone.replace("+86", ""));
        }
        JSONArray out = new JSONArray();
        synchronized (this) {
            for (String name : names) {
                List<JSONObject> list = notices.remove(name);
                for (int i = 0; list != null && i < list.size(); i++) {
                    out.put(list.get(i));
                }
            }
        }
        return StubServer.ok().put("_event", "onGetNotices").put("list", out);
    }

    /**
     * The doctor of the inquiry passes the patient on to another doctor: returns the notice that
     * tells the patient's app, or null when there is no such inquiry.
     */
    public synchronized JSONObject refer(String inquiryId, String docId) throws Exception {
        Inquiry inquiry = inquiries.get(inquiryId);
        if (inquiry == null) {
            return null;
        }
        inquiry.ended = true;
        inquiry.endDt = System.currentTimeMillis() / 1000;
        referred.add(inquiryId);
        JSONObject msg = new JSONObject().put("doc_id", Integer.parseInt(docId)).put("inquiry_id", inquiryId);
        return notify(inquiry.user, 2008, msg);
    }

    private synchronized JSONObject referral(StubServer.Request r) throws Exception {
        String from = r.get("referral_inquiry_id");
        if (!referred.contains(from)) {
            return StubServer.error(1, "no such referral");
        }
        String docId = r.get("doc_id");
        JSONObject detail = call(new JSONObject().put("op_type", 6003).put("doc_id", docId), "");
        JSONObject d = detail.optJSONObject("doctor");
        String inquiryId = "vi" + (nextInquiry++);
        inquiries.put(inquiryId, new Inquiry(inquiryId, docId, inquiries.get(from).user));
        JSONObject info = new JSONObject().put("inquiry_id", inquiryId).put("doc_id", Integer.parseInt(docId))
                .put("doc_name", d == null ? "" : d.optString("doc_name")).put("doc_face", "")
                .put("doc_department", d == null ? "" : d.optString("department"))
                .put("job_title", d == null ? "" : d.optString("job_title"))
                .put("trade_state", 0).put("order_price", FREE_INQUIRY_PRICE);
        return StubServer.ok().put("message", "referred").put("info", info);
    }

    /** The inquiry, or null. */
    public synchronized Inquiry inquiry(String inquiryId) {
        return inquiries.get(inquiryId);
    }

    /** The inquiries of the patient (known by any of these names: user id, phone), newest first. */
    public synchronized List<Inquiry> inquiriesOf(Set<String> user) {
        List<Inquiry> list = new ArrayList<>();
        for (Inquiry inquiry : inquiries.values()) {
            if (user.contains(inquiry.user)) {
                list.add(0, inquiry);
            }
        }
        return list;
    }

    /** The doctor's evaluations, newest first. */
    public synchronized List<JSONObject> evaluations(String docId) {
        List<JSONObject> list = evaluations.get(docId);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }
}
