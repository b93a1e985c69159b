/*
 * Stand-in backend, shared-core part: the user's integral balance (MarketModule's) and VIP membership, the
 * real-name (bank card) check, red points (unread marks) and family members. Not the real
 * backend.
 *
 *   /reg/pes/getUserInfo             -> _integral, vip {vip_name, end_time, items [{item_id,
 *                                       availability, used, doc_star_limit}]} (no vip: end_time 0)
 *   /reg/pes/getRealNameAuthForBank  -> is_real_name, real_name, id_card, bank_card, phone_num,
 *                                       real_name_control: what the user's province sign-in
 *                                       (RegistrationOrderModule, setRealName) passed; else
 *                                       is_real_name false and empty fields
 *   /reg/user/red_point     key      -> list [{key, id, value}]: for key_msg its value "true" while
 *                                       one of the user's inquiry sessions has messages the user has
 *                                       not fetched (MessageModule, op 6104 unread), else "false";
 *                                       none for key_more (nothing the user has not seen is kept of
 *                                       check records, events, family or registrations)
 *   /reg/user/family_list            -> list [patient]
 *   /reg/user/family_change mode (1 add, 2 change, 3 delete), info {patient} -> info
 *                                       (adding an id_card already in the family: -992; no info
 *                                       or a member the user does not have: -1)
 *   /reg/pay/fee_rate                -> info {wx_pay, ali_pay, union_pay (percent strings),
 *                                       mall_integral_rate (yuan per point)}
 *   /reg/pay/prepay  order_no, order_type (1 common, 2 registration), pay_way, fee
 *                                    -> pay_info (the signed pay request the channel is given);
 *                                       no order_no or a pay_way not 1 or 2: -1
 *   op 1018 action_type (1 add, 2 delete, 3 list), collect_id, collect_type
 *                                    -> list [{collect_id, collect_type, insert_dt, is_delete 0}]
 *                                       (3: the user's collections of collect_type, 0 all);
 *                                       deleting one that is not collected: code 1
 *   /reg/user/collect_doctor action (1 add, 2 delete), collect_type (1 online doctor, 3 expert),
 *                                    doc_id, hosp_id, dept_id -> {} (deleting one not collected: 1;
 *                                       no doc_id: -1); an online doctor comes by his doctor_uid
 *                                       and is kept under his doc_id
 *   /reg/user/collect_doctor_list    -> list [{collect_type, doc_id, hosp_id, dept_id, doc_name, job_title,
 *                                       hospital, department, doc_face}], newest first (the names
 *                                       from DoctorModule's inquiry doctors (type 1) and
 *                                       RegistrationModule's experts (type 3), empty for others)
 *   /reg/pay/pay_state order_no, order_type -> pay_state: common orders 1 unpaid / 4 paid,
 *                                       registration orders 2 unpaid / 0 paid
 * The user is the request's user_id. Tests set VIP through the methods
 * below; nobody is a VIP unless a test makes them one, and no order is paid unless a test pays it
 * (payOrder: the pay channel's notice that the money arrived).
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreModule implements StubServer.Module {
    private final Map<String, JSONObject> vip = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> families = new ConcurrentHashMap<>();
    private int nextPatientId = 1;
    /** order_no -> the pay request made for it; "paid" true once a test paid it. */
    private final Map<String, JSONObject> payments = new ConcurrentHashMap<>();
    /** user -> collections, oldest first. */
    private final Map<String, List<JSONObject>> collections = new ConcurrentHashMap<>();
    /** user -> collected doctors, oldest first. */
    private final Map<String, List<JSONObject>> doctors = new ConcurrentHashMap<>();
    /** user -> the real-name details the province sign-in passed. */
    private final Map<String, JSONObject> realNames = new ConcurrentHashMap<>();
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.path("/reg/pes/getUserInfo", this::userInfo);
        server.path("/reg/pes/getRealNameAuthForBank", this::realNameForBank);
        server.path("/reg/user/red_point", this::redPoint);
        server.path("/reg/user/family_list", this::familyList);
        server.path("/reg/user/family_change", this::familyChange);
        server.op(1018, this::collection);
        server.path("/reg/user/collect_doctor", this::collectDoctor);
        server.path("/reg/user/collect_doctor_list", r -> {
            List<JSONObject> list = doctors.computeIfAbsent(r.userId(), k -> new ArrayList<>());
            JSONArray out = new JSONArray();
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    out.put(list.get(i));
                }
            }
            return StubServer.ok().put("list", out);
        });
        server.path("/reg/pay/fee_rate", r -> StubServer.ok().put("info", new JSONObject().put("wx_pay", "0")
                .put("ali_pay", "0.6").put("union_pay", "0").put("mall_integral_rate", 0.01)));
        server.path("/reg/pay/prepay", this::prepay);
        server.path("/reg/pay/pay_state", this::payState);
    }

    // ------------------------------------------------------------------ for tests

    /** Makes the user a VIP until endTime (seconds); items as the app reads them. */
    public void setVip(int uid, String name, long endTime, JSONArray items) throws Exception {
        vip.put(String.valueOf(uid), new JSONObject().put("vip_name", name).put("end_time", endTime).put("items", items));
    }

    /**
     * The pay channel's notice that the order's money arrived: the order (one the app asked to pay)
     * becomes paid. False when the app never asked to pay it.
     */
    public boolean payOrder(String orderNo) throws Exception {
        JSONObject p = payments.get(orderNo);
        if (p == null) {
            return false;
        }
        p.put("paid", true);
        return true;
    }

    /** The user passed the real-name check with these details (the province sign-in). */
    public void setRealName(String userId, String realName, String idCard, String bankCard, String phone) throws Exception {
        realNames.put(userId, new JSONObject().put("real_name", realName).put("id_card", idCard)
                .put("bank_card", bankCard).put("phone_num", phone));
    }

    /** Whether the user collected the item (op 1018) of the type, e.g. an article (4). */
    public boolean isCollected(String userId, int collectId, int collectType) {
        List<JSONObject> list = collections.get(userId);
        if (list != null) {
            synchronized (list) {
                for (JSONObject c : list) {
                    if (c.optInt("collect_id") == collectId && c.optInt("collect_type") == collectType) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Whether the user collected the doctor (collect_type 1 online doctor, 3 expert). */
    public boolean isDoctorCollected(String userId, int collectType, String docId) {
        List<JSONObject> list = doctors.get(userId);
        if (list != null) {
            synchronized (list) {
                for (JSONObject d : list) {
                    if (d.optInt("collect_type") == collectType && docId.equals(d.optString("doc_id"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The pay way ("1", "2") the order's pay request named, "" when none was made. */
    public String payWayOf(String orderNo) {
        JSONObject p = payments.get(orderNo);
        return p == null ? "" : p.optString("pay_way");
    }

    /** Whether a test paid the order; other modules read it for their orders' states. */
    public boolean isPaid(String orderNo) {
        JSONObject p = payments.get(orderNo);
        return p != null && p.optBoolean("paid");
    }

    // ------------------------------------------------------------------ handlers

    private JSONObject collection(StubServer.Request r) throws Exception {
        List<JSONObject> list = collections.computeIfAbsent(r.userId(), k -> new ArrayList<>());
        int action = r.json.optInt("action_type");
        int id = r.json.optInt("collect_id");
        int type = r.json.optInt("collect_type");
        synchronized (list) {
            JSONObject found = null;
            for (JSONObject c : list) {
                if (c.optInt("collect_id") == id && c.optInt("collect_type") == type) {
                    found = c;
                }
            }
            if (action == 1) {
                if (found == null) {
                    list.add(new JSONObject().put("collect_id", id).put("collect_type", type)
                            .put("insert_dt", System.currentTimeMillis()).put("is_delete", 0));
                }
                return StubServer.ok();
            }
            if (action == 2) {
                if (found == null) {
                    return StubServer.error(1, "not collected");
                }
                list.remove(found);
                return StubServer.ok();
            }
            JSONArray out = new JSONArray();
            for (JSONObject c : list) {
                if (type == 0 || c.optInt("collect_type") == type) {
                    out.put(c);
                }
            }
            return StubServer.ok().put("list", out);
        }
    }

    private JSONObject collectDoctor(StubServer.Request r) throws Exception {
        List<JSONObject> list = doctors.computeIfAbsent(r.userId(), k -> new ArrayList<>());
        int type = r.json.optInt("collect_type");
        String docId = r.get("doc_id");
        if (docId.isEmpty()) {
            return StubServer.error(-1, "no doctor");
        }
        // the doctor's names are looked up before the list is locked (the other modules lock their own state)
        JSONObject doctor = null;
        if (type == 1) {
            // the inquiry doctor's page sends his doctor_uid; he is kept under the doc_id his page opens by
            doctor = gzDoctorByUid(docId);
            docId = doctor == null ? docId : doctor.optString("doc_id");
        } else if (type == 3 && r.json.optInt("action") != 2) {
            doctor = expert(r.get("hosp_id"), r.get("dept_id"), docId);
        }
        synchronized (list) {
            JSONObject found = null;
            for (JSONObject d : list) {
                if (d.optInt("collect_type") == type && docId.equals(d.optString("doc_id"))) {
                    found = d;
                }
            }
            if (r.json.optInt("action") == 2) {
                if (found == null) {
                    return StubServer.error(1, "not collected");
                }
                list.remove(found);
            } else if (found == null) {
                JSONObject d = new JSONObject().put("collect_type", type).put("doc_id", docId)
                        .put("hosp_id", r.get("hosp_id")).put("dept_id", r.get("dept_id"));
                if (doctor != null) {
                    for (String key : new String[]{"doc_name", "job_title", "hospital", "department", "doc_face"}) {
                        d.put(key, doctor.optString(key));
                    }
                }
                list.add(d);
            }
        }
        return StubServer.ok();
    }

    /** The inquiry doctor (op 6002's list) with this doctor_uid; null when unknown. */
    private JSONObject gzDoctorByUid(String uid) throws Exception {
        for (int page = 1; ; page++) {
            JSONArray list = server.call("/video", new JSONObject().put("op_type", 6002).put("page", page)).optJSONArray("list");
            if (list == null || list.length() == 0) {
                return null;
            }
            for (int i = 0; i < list.length(); i++) {
                if (uid.equals(list.getJSONObject(i).optString("doctor_uid"))) {
                    return list.getJSONObject(i);
                }
            }
        }
    }

    /** A registration expert as the collected list shows it, from RegistrationModule's expert detail; null when unknown. */
    private JSONObject expert(String hospId, String deptId, String docId) throws Exception {
        JSONObject json = new JSONObject().put("hospital_id", hospId).put("hdept_id", deptId).put("expert_id", docId);
        JSONObject answer = server.call("/reg/registration/expert/detail", json);
        JSONObject e = answer.optJSONObject("expert_info");
        if (e == null) {
            return null;
        }
        JSONObject h = answer.optJSONObject("hospital_info");
        JSONObject d = answer.optJSONObject("dept_info");
        return new JSONObject().put("doc_name", e.optString("name")).put("job_title", e.optString("job_title"))
                .put("hospital", h == null ? "" : h.optString("name")).put("department", d == null ? "" : d.optString("dept_name"))
                .put("doc_face", e.optString("expert_photo"));
    }

    private JSONObject redPoint(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        if ("key_msg".equals(r.get("key"))) {
            JSONArray sessions = server.call("/video", new JSONObject().put("op_type", 6104).put("user_id", r.userId()))
                    .optJSONArray("list");
            boolean unread = false;
            for (int i = 0; sessions != null && i < sessions.length(); i++) {
                unread |= sessions.getJSONObject(i).optInt("unread") > 0;
            }
            list.put(new JSONObject().put("key", "key_msg").put("id", "key_msg").put("value", String.valueOf(unread)));
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject realNameForBank(StubServer.Request r) throws Exception {
        JSONObject passed = realNames.get(r.userId());
        JSONObject o = StubServer.ok().put("is_real_name", passed != null).put("real_name_control", 0);
        for (String k : new String[]{"real_name", "id_card", "bank_card", "phone_num"}) {
            o.put(k, passed == null ? "" : passed.optString(k));
        }
        return o;
    }

    private JSONObject prepay(StubServer.Request r) throws Exception {
        String orderNo = r.get("order_no");
        String payWay = r.get("pay_way");
        if (orderNo.isEmpty() || !("1".equals(payWay) || "2".equals(payWay))) {
            return StubServer.error(-1, "bad pay request");
        }
        JSONObject p = payments.computeIfAbsent(orderNo, k -> new JSONObject());
        p.put("user_id", r.userId()).put("order_type", r.get("order_type")).put("pay_way", payWay)
                .put("fee", r.get("fee"));
        return StubServer.ok().put("pay_info", "order_no=" + orderNo + "&pay_way=" + payWay + "&fee=" + r.get("fee"));
    }

    private JSONObject payState(StubServer.Request r) throws Exception {
        boolean paid = isPaid(r.get("order_no"));
        boolean registration = "2".equals(r.get("order_type"));
        return StubServer.ok().put("pay_state", registration ? (paid ? 0 : 2) : (paid ? 4 : 1));
    }

    private JSONObject userInfo(StubServer.Request r) throws Exception {
        String uid = r.userId();
        JSONObject v = vip.get(uid);
        if (v == null) {
            v = new JSONObject().put("vip_name", "").put("end_time", 0).put("items", new JSONArray());
        }
        MarketModule market = server.module(MarketModule.class);
        return StubServer.ok().put("_integral", market == null ? 0 : market.integral(StubServer.parseInt(uid))).put("vip", v);
    }

    /** The user's family members (a copy of the list), for the other modules and tests. */
    public List<JSONObject> familyOf(String userId) {
        List<JSONObject> members = families.computeIfAbsent(userId, k -> new ArrayList<>());
        synchronized (members) {
            return new ArrayList<>(members);
        }
    }

    private List<JSONObject> family(StubServer.Request r) {
        return families.computeIfAbsent(r.userId(), k -> new ArrayList<>());
    }

    private JSONObject familyList(StubServer.Request r) throws Exception {
        List<JSONObject> members = family(r);
        synchronized (members) {
            return StubServer.ok().put("list", new JSONArray(members));
        }
    }

    private JSONObject familyChange(StubServer.Request r) throws Exception {
        List<JSONObject> members = family(r);
        int mode = r.json.optInt("mode");
        JSONObject info = r.json.optJSONObject("info");
        if (info == null) {
            return StubServer.error(-1, "no info");
        }
        synchronized (members) {
            if (mode == 1) {
                String idCard = info.optString("id_card");
                for (JSONObject m : members) {
                    if (!idCard.isEmpty() && idCard.equalsIgnoreCase(m.optString("id_card"))) {
                        return StubServer.error(-992, "id card already in the family");
                    }
                }
                synchronized (this) {
                    info.put("id", nextPatientId++);
                }
                if (members.isEmpty()) {
                    info.put("is_default", 1);
                }
                if (info.optInt("is_default") == 1) {
                    clearDefault(members);
                }
                members.add(info);
                return StubServer.ok().put("info", info);
            }
            for (Iterator<JSONObject> it = members.iterator(); it.hasNext(); ) {
                JSONObject m = it.next();
                if (m.optInt("id") == info.optInt("id")) {
                    if (mode == 3) {
                        it.remove();
                    } else if (mode == 2) {
                        if (info.optInt("is_default") == 1) {
                            clearDefault(members);
                        }
                        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                            String k = keys.next();
                            m.put(k, info.get(k));
                        }
                        info = m;
                    }
                    return StubServer.ok().put("info", info);
                }
            }
        }
        return StubServer.error(-1, "no such member");
    }

    private static void clearDefault(List<JSONObject> members) throws Exception {
        for (JSONObject m : members) {
            m.put("is_default", 0);
        }
    }
}
