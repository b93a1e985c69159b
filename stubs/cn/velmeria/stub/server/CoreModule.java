/*
 * Stand-in backend, shared-core part: the user's integral balance and VIP membership, the
 * real-name (bank card) check, red points (unread marks) and family members. Not the real backend.
 *
 *   /reg/pes/getUserInfo             -> _integral, vip {vip_name, end_time, items [{item_id,
 *                                       availability, used, doc_star_limit}]} (no vip: end_time 0)
 *   /reg/pes/getRealNameAuthForBank  -> is_real_name, real_name, id_card, bank_card, phone_num,
 *                                       real_name_control
 *   /reg/user/red_point     key      -> list [{key, id, value}] of the marks that are on for the
 *                                       key (key_more: the marks of the "mine" page)
 *   /reg/user/family_list            -> list [patient]
 *   /reg/user/family_change mode (1 add, 2 change, 3 delete), info {patient} -> info
 * The user is the request's user_id. Tests set integral, VIP and red points through the methods
 * below; nobody is a VIP unless a test makes them one.
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreModule implements StubServer.Module {
    private static final String[] MORE_KEYS = {"key_check", "key_active", "key_family", "key_regsitration"};

    private final Map<String, Integer> integral = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> vip = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> redPoints = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> families = new ConcurrentHashMap<>();
    private int nextPatientId = 1;

    @Override
    public void register(StubServer server) {
        server.path("/reg/pes/getUserInfo", this::userInfo);
        server.path("/reg/pes/getRealNameAuthForBank", r -> StubServer.ok().put("is_real_name", false)
                .put("real_name", "").put("id_card", "").put("bank_card", "").put("phone_num", "")
                .put("real_name_control", 0));
        server.path("/reg/user/red_point", this::redPoint);
        server.path("/reg/user/family_list", this::familyList);
        server.path("/reg/user/family_change", this::familyChange);
    }

    // ------------------------------------------------------------------ for tests

    public void setIntegral(int uid, int value) {
        integral.put(String.valueOf(uid), value);
    }

    /** Makes the user a VIP until endTime (seconds); items as the app reads them. */
    public void setVip(int uid, String name, long endTime, JSONArray items) throws Exception {
        vip.put(String.valueOf(uid), new JSONObject().put("vip_name", name).put("end_time", endTime).put("items", items));
    }

    /** Turns a red point on ("true") or off for the user, e.g. "key_msg" when a message arrives. */
    public void setRedPoint(int uid, String key, String value) {
        redPoints.computeIfAbsent(String.valueOf(uid), k -> new LinkedHashMap<>()).put(key, value);
    }

    // ------------------------------------------------------------------ handlers

    private JSONObject userInfo(StubServer.Request r) throws Exception {
        String uid = r.userId();
        JSONObject v = vip.get(uid);
        if (v == null) {
            v = new JSONObject().put("vip_name", "").put("end_time", 0).put("items", new JSONArray());
        }
        return StubServer.ok().put("_integral", integral.getOrDefault(uid, 0)).put("vip", v);
    }

    private JSONObject redPoint(StubServer.Request r) throws Exception {
        Map<String, String> marks = redPoints.getOrDefault(r.userId(), new LinkedHashMap<>());
        String key = r.get("key");
        JSONArray list = new JSONArray();
        List<String> keys = new ArrayList<>();
        if ("key_more".equals(key)) {
            for (String k : MORE_KEYS) {
                keys.add(k);
            }
        } else {
            keys.add(key);
        }
        for (String k : keys) {
            if (marks.containsKey(k)) {
                list.put(new JSONObject().put("key", k).put("id", k).put("value", marks.get(k)));
            }
        }
        return StubServer.ok().put("list", list);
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
