/*
 * Stand-in backend, "mine" part: suggestions and feedback with their uploaded pictures, events,
 * residents' health archives of family members, the VIP answers of the session server, and the
 * settings' pages (user agreement, help). Not the real backend.
 *
 *   op 3002 (POST /files/upload?json={op_type 3002, user_id, file_name}, file bytes in the body)
 *                                      -> cloud2id; the picture is served back at /files/cloud/ID;
 *                                         no user or an empty body: -1
 *   /reg/user/feedback  name, mobile, model, os_ver, app_id, content, photo_ids ("id|id"),
 *                       feedback_type (0 other, 1 complaint), inquiry_id -> feedback_no;
 *                       empty content -2, a photo id the user did not upload -3, no user -1
 *   op 1029 (the older suggestion form) token, contact, type, content, system_type, device_name,
 *                       system_name, client_ver, channel -> {} (nothing to keep: -2)
 *   /info op 9020  page_size, page_no (from 1)  -> total, list [{id, title, img_url, abstract, time}]
 *                                                  newest last (the list scrolls to its bottom)
 *   /info op 9021  event_id -> event {id, title, web_url, share_url, img_url, abstract}; unknown -1
 *   GET /web/events/ID.html                     the event's page
 *   /reg/user/resident_health_record person_code, patient_id
 *                       -> info {is_archive, is_exam, is_chronic, org_name, is_auth}
 *                          (all 0 for a member without archive; is_auth "1" once the member
 *                          passed the real-name check, state 6 in CoreModule's family list);
 *                          no person code -1
 *   /reg/user/resident_health_timeline person_code, patient_id, type (1 basic, 2 exams, 3 chronic)
 *                       -> list [{time, title, content}]: the section's record when the member's
 *                          archive has that section (time: when the archive was set, title: the
 *                          section, content: org_name), else []; no person code -1
 *   /reg/user/relation_list -> list [{id, name}] (the relations a family member can have)
 *   /reg/user/real_name_auth patient_id, name, id_card (18 characters, else -4) -> state 2 (under
 *                       review); the member (CoreModule's family list) takes the state and card;
 *                       a member the user does not have: CoreModule's error
 *   /reg/pes/queryVIPInfo  -> is_vip (0 member, 1 not: a state code), vip_level, vip_expire_day
 *                             (seconds), max, current (advanced questions granted / used); the
 *                             membership is the one CoreModule keeps (getUserInfo's vip)
 *   /reg/pes/updateToVIP   user_token (a health card's number, spaces ignored), update_level
 *                          -> update_state 0 and add_usa_days, vip_type when the card is a paid
 *                             one a test registered (addPaidHealthCard), else update_state 1
 *   GET /web/user_agreement.html, /web/help_and_feedback.html, /web/resident_health_archive.html
 * The user is the request's user_id. Nobody is a VIP and no health card is paid unless a test's
 * own call makes it so.
 */
package cn.velmeria.stub.server;

import static cn.velmeria.stub.server.StubServer.html;
import static cn.velmeria.stub.server.StubServer.parseInt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MineModule implements StubServer.Module {
    public static final int NO_USER = -1;
    public static final int EMPTY_CONTENT = -2;
    public static final int UNKNOWN_PHOTO = -3;
    public static final int EVENT_NOT_FOUND = -1;
    public static final int BAD_ID_CARD = -4;
    private static final String[] RELATIONS = {"本人", "父亲", "母亲", "配偶", "子女", "其他"};
    /** The archive's sections (timeline types 1, 2, 3): the flag that says the member has it, its title. */
    private static final String[][] SECTIONS = {{"is_archive", "基本信息"}, {"is_exam", "体检记录"}, {"is_chronic", "慢病随访"}};

    /** One uploaded file. */
    public static class Upload {
        public final String userId;
        public final byte[] bytes;

        Upload(String userId, byte[] bytes) {
            this.userId = userId;
            this.bytes = bytes;
        }
    }

    /** One event. */
    public static class Event {
        public final int id;
        public final String title;
        public final String summary;
        public final String body;
        public final long time;

        public Event(int id, String title, String summary, String body, long time) {
            this.id = id;
            this.title = title;
            this.summary = summary;
            this.body = body;
            this.time = time;
        }
    }

    private StubServer server;
    private final AtomicInteger nextUpload = new AtomicInteger(1);
    private final AtomicInteger nextFeedback = new AtomicInteger(1);
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** user -> the feedback sent (the request's fields). */
    private final Map<String, List<JSONObject>> feedback = new ConcurrentHashMap<>();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** user -> patient id -> archive sections. */
    private final Map<String, Map<String, JSONObject>> archives = new ConcurrentHashMap<>();
    /** health card number -> days of membership it buys, for the cards a test paid. */
    private final Map<String, Integer> paidCards = new ConcurrentHashMap<>();

    public MineModule() {
        long day = 24L * 60 * 60;
        long base = 1767225600L; // 2026-01-01
        events.add(new Event(1, "新年健康打卡", "连续打卡七天赢积分", "每天记录一次血压或血糖，连续七天即得50积分。", base));
        events.add(new Event(2, "春季义诊周", "三甲医院专家在线答疑", "活动期间图文问诊免费，每人限三次。", base + 60 * day));
        events.add(new Event(3, "家庭档案完善有礼", "为家人建档送体检券", "为两位以上家人建立健康档案，即可领取体检优惠券。", base + 120 * day));
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.op(3002, this::upload);
        server.raw("/files/cloud/", r -> {
            Upload u = uploads.get(r.path.substring("/files/cloud/".length()));
            if (u == null) {
                return new StubServer.Response(404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "image/jpeg", u.bytes);
        });
        server.path("/reg/user/feedback", this::feedback);
        server.op(1029, this::suggestion);
        server.op(9020, this::eventList);
        server.op(9021, this::eventDetail);
        server.raw("/web/events/", r -> {
            String name = r.path.substring("/web/events/".length()).replace(".html", "");
            Event e = event(parseInt(name));
            return e == null ? new StubServer.Response(404, "text/html; charset=utf-8", new byte[0]) : html(e.title, e.body);
        });
        server.path("/reg/user/resident_health_record", this::healthRecord);
        server.path("/reg/user/resident_health_timeline", this::timeline);
        server.path("/reg/user/relation_list", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < RELATIONS.length; i++) {
                list.put(new JSONObject().put("id", i + 1).put("name", RELATIONS[i]));
            }
            return StubServer.ok().put("list", list);
        });
        server.path("/reg/user/real_name_auth", this::realNameAuth);
        server.path("/reg/pes/queryVIPInfo", this::queryVip);
        server.path("/reg/pes/updateToVIP", this::updateToVip);
        server.raw("/web/user_agreement.html", r -> html("用户协议",
                "欢迎使用本应用。使用前请阅读本协议；健康数据仅用于为您提供服务，不作诊断依据。"));
        server.raw("/web/help_and_feedback.html", r -> html("帮助与反馈",
                "常见问题：如何绑定设备、如何添加家人档案、如何收藏医生与药品。未解决的问题请点击下方意见反馈。"));
        server.raw("/web/resident_health_archive.html", r -> html("什么是城乡居民健康档案",
                "居民健康档案由社区卫生服务机构建立，记录基本信息、体检记录和慢病随访记录。"));
    }

    // ------------------------------------------------------------------ for tests

    /** The feedback the user sent, oldest first. */
    public List<JSONObject> feedbackOf(int uid) {
        List<JSONObject> list = feedback.get(String.valueOf(uid));
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    public Upload upload(String cloud2id) {
        return uploads.get(cloud2id);
    }

    /** Gives the family member (patient id) of the user an archive with these sections. */
    public void setArchive(int uid, int patientId, boolean basic, boolean exam, boolean chronic, String orgName) throws Exception {
        archives.computeIfAbsent(String.valueOf(uid), k -> new ConcurrentHashMap<>()).put(String.valueOf(patientId),
                new JSONObject().put("is_archive", basic ? 1 : 0).put("is_exam", exam ? 1 : 0)
                        .put("is_chronic", chronic ? 1 : 0).put("org_name", orgName).put("time", System.currentTimeMillis() / 1000));
    }

    /** A health card that was paid for: upgrading with it makes the user a member for the days. */
    public void addPaidHealthCard(String number, int days) {
        paidCards.put(number.replace(" ", ""), days);
    }

    // ------------------------------------------------------------------ handlers

    private JSONObject upload(StubServer.Request r) throws Exception {
        String uid = r.userId();
        if (uid.isEmpty() || "0".equals(uid)) {
            return StubServer.error(NO_USER, "no user");
        }
        if (r.body == null || r.body.length == 0) {
            return StubServer.error(-1, "empty file");
        }
        String id = "c" + nextUpload.getAndIncrement();
        uploads.put(id, new Upload(uid, r.body));
        return StubServer.ok().put("cloud2id", id).put("url", "/files/cloud/" + id);
    }

    private JSONObject feedback(StubServer.Request r) throws Exception {
        String uid = r.userId();
        if (uid.isEmpty() || "0".equals(uid)) {
            return StubServer.error(NO_USER, "no user");
        }
        if (r.get("content").trim().isEmpty()) {
            return StubServer.error(EMPTY_CONTENT, "empty content");
        }
        String photoIds = r.get("photo_ids");
        if (!photoIds.isEmpty()) {
            for (String id : photoIds.split("\\|")) {
                Upload u = uploads.get(id);
                if (u == null || !u.userId.equals(uid)) {
                    return StubServer.error(UNKNOWN_PHOTO, "unknown photo " + id);
                }
            }
        }
        String no = "FB" + nextFeedback.getAndIncrement();
        JSONObject kept = new JSONObject(r.json.toString()).put("feedback_no", no);
        feedback.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(kept);
        return StubServer.ok().put("feedback_no", no);
    }

    private JSONObject suggestion(StubServer.Request r) throws Exception {
        String text = (r.get("content") + r.get("system_name") + r.get("channel")).trim();
        if (text.isEmpty()) {
            return StubServer.error(EMPTY_CONTENT, "empty suggestion");
        }
        return StubServer.ok();
    }

    private JSONObject eventList(StubServer.Request r) throws Exception {
        int size = Math.max(1, r.json.optInt("page_size", 10));
        int page = Math.max(1, r.json.optInt("page_no", 1));
        List<Event> all;
        synchronized (events) {
            all = new ArrayList<>(events);
        }
        Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
        JSONArray list = new JSONArray();
        int from = (page - 1) * size;
        List<Event> pageItems = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            pageItems.add(all.get(i));
        }
        Collections.reverse(pageItems);
        for (Event e : pageItems) {
            list.put(new JSONObject().put("id", e.id).put("title", e.title).put("img_url", imageUrl(e))
                    .put("abstract", e.summary).put("time", e.time));
        }
        return StubServer.ok().put("total", all.size()).put("list", list);
    }

    private JSONObject eventDetail(StubServer.Request r) throws Exception {
        Event e = event(r.json.optInt("event_id", -1));
        if (e == null) {
            return StubServer.error(EVENT_NOT_FOUND, "event not found");
        }
        String url = server.baseUrl() + "/web/events/" + e.id + ".html";
        return StubServer.ok().put("event", new JSONObject().put("id", e.id).put("title", e.title).put("web_url", url)
                .put("share_url", url).put("img_url", imageUrl(e)).put("abstract", e.summary));
    }

    private JSONObject healthRecord(StubServer.Request r) throws Exception {
        if (r.get("person_code").isEmpty()) {
            return StubServer.error(-1, "no person code");
        }
        JSONObject info = archive(r);
        boolean passed = false;
        for (JSONObject m : server.module(CoreModule.class).familyOf(r.userId())) {
            if (m.optString("id").equals(r.get("patient_id")) && m.optInt("state") == 6) {
                passed = true;
            }
        }
        JSONObject answer = new JSONObject(info.toString()).put("is_auth", passed ? "1" : "0");
        answer.remove("time");
        return StubServer.ok().put("info", answer);
    }

    /** The member's (patient_id) archive sections and when they were set; all 0 when the member has none. */
    private JSONObject archive(StubServer.Request r) throws Exception {
        Map<String, JSONObject> byPatient = archives.get(r.userId());
        JSONObject info = byPatient == null ? null : byPatient.get(r.get("patient_id"));
        return info != null ? info : new JSONObject().put("is_archive", 0).put("is_exam", 0).put("is_chronic", 0).put("org_name", "");
    }

    private JSONObject timeline(StubServer.Request r) throws Exception {
        if (r.get("person_code").isEmpty()) {
            return StubServer.error(-1, "no person code");
        }
        JSONObject info = archive(r);
        int type = r.json.optInt("type");
        JSONArray list = new JSONArray();
        if (type >= 1 && type <= SECTIONS.length && info.optInt(SECTIONS[type - 1][0]) == 1) {
            list.put(new JSONObject().put("time", info.optLong("time")).put("title", SECTIONS[type - 1][1])
                    .put("content", info.optString("org_name")));
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject realNameAuth(StubServer.Request r) throws Exception {
        String idCard = r.get("id_card").trim();
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return StubServer.error(BAD_ID_CARD, "bad id card");
        }
        JSONObject info = new JSONObject().put("id", r.json.optInt("patient_id")).put("state", 2).put("id_card", idCard);
        JSONObject json = new JSONObject().put("user_id", r.userId()).put("mode", 2).put("info", info);
        JSONObject answer = server.call("/reg/user/family_change", json);
        if (answer.optInt("code", -1) != 0) {
            return answer;
        }
        return StubServer.ok().put("state", 2);
    }

    /** The membership CoreModule keeps for the user: {vip_name, end_time, items}. */
    private JSONObject membership(StubServer.Request r) throws Exception {
        JSONObject vip = server.call("/reg/pes/getUserInfo", new JSONObject().put("user_id", r.userId())).optJSONObject("vip");
        return vip == null ? new JSONObject().put("end_time", 0).put("items", new JSONArray()) : vip;
    }

    private JSONObject queryVip(StubServer.Request r) throws Exception {
        JSONObject vip = membership(r);
        long end = vip.optLong("end_time");
        boolean member = end > System.currentTimeMillis() / 1000;
        int max = 0;
        int used = 0;
        JSONArray items = vip.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            max += parseInt(item.optString("availability"));
            used += item.optInt("used");
        }
        return StubServer.ok().put("is_vip", member ? 0 : 1).put("vip_level", member ? 1 : 0)
                .put("vip_expire_day", member ? end : 0).put("max", max).put("current", used);
    }

    private JSONObject updateToVip(StubServer.Request r) throws Exception {
        Integer days = paidCards.remove(r.get("user_token").replace(" ", ""));
        if (days == null) {
            return StubServer.ok().put("update_state", 1).put("add_usa_days", 0).put("vip_type", 0).put("subscribe", 0);
        }
        int uid = parseInt(r.userId());
        JSONObject vip = membership(r);
        long now = System.currentTimeMillis() / 1000;
        long end = Math.max(now, vip.optLong("end_time")) + days * 24L * 60 * 60;
        JSONArray items = vip.optJSONArray("items");
        server.module(CoreModule.class).setVip(uid, "VIP", end, items == null ? new JSONArray() : items);
        return StubServer.ok().put("update_state", 0).put("add_usa_days", days).put("vip_type", 1).put("subscribe", 0);
    }

    // ------------------------------------------------------------------ helpers

    private Event event(int id) {
        synchronized (events) {
            for (Event e : events) {
                if (e.id == id) {
                    return e;
                }
            }
        }
        return null;
    }

    private String imageUrl(Event e) {
        return server.baseUrl() + "/web/common/img/event_" + e.id + ".png";
    }
}
