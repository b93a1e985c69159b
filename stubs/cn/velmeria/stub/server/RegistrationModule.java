/*
 * Stand-in backend, registration part (a start): the visiting persons ("patients") a user books
 * for, and the province/city/area tree of the address pickers. Not the real backend.
 *
 *   /reg/registration/patient/list  (op 3016) page_index, page_size
 *        -> list [{id, patient_name, patient_id_no, gender (0 male, 1 female), age, is_default,
 *                  patient_phone, patient_addr, insert_dt}] the default person first
 *   /reg/registration/patient/info  (op 3015) type (1 add, 2 update, 3 delete, 4 set default),
 *        record_id, patient_name, patient_id_no, patient_addr, patient_phone, is_default -> id;
 *        an ID card the user already has on another person -992, an ID card that is not 18
 *        characters -986, a person the user does not have -3, an unknown type -2
 *   /reg/registration/common/address  province, city
 *        -> list [names]: the provinces (both empty), a province's cities, a city's areas;
 *           an unknown province or city gives an empty list
 *   /reg/registration/common/procity  (op 3011) -> list [{name, citys [names]}]
 * The first person a user adds becomes the default one; making one default takes it from the
 * others. State is kept per user (the request's user_id).
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RegistrationModule implements StubServer.Module {
    public static final int EXIST_ID_CARD = -992;
    public static final int BAD_ID_CARD = -986;
    public static final int NO_PATIENT = -3;
    public static final int BAD_TYPE = -2;

    /** province -> city -> areas, the data the pickers show. */
    private static final Map<String, Map<String, String[]>> ADDRESS = new LinkedHashMap<>();

    static {
        Map<String, String[]> guizhou = new LinkedHashMap<>();
        guizhou.put("贵阳市", new String[]{"南明区", "云岩区", "花溪区", "乌当区", "白云区", "观山湖区"});
        guizhou.put("遵义市", new String[]{"红花岗区", "汇川区", "播州区"});
        guizhou.put("安顺市", new String[]{"西秀区", "平坝区"});
        ADDRESS.put("贵州", guizhou);
        Map<String, String[]> beijing = new LinkedHashMap<>();
        beijing.put("北京市", new String[]{"东城区", "西城区", "朝阳区", "海淀区"});
        ADDRESS.put("北京", beijing);
        Map<String, String[]> guangdong = new LinkedHashMap<>();
        guangdong.put("广州市", new String[]{"越秀区", "天河区", "海珠区"});
        guangdong.put("深圳市", new String[]{"福田区", "南山区", "罗湖区"});
        ADDRESS.put("广东", guangdong);
    }

    /** user id -> that user's visiting persons, in the order added. */
    private final Map<String, List<JSONObject>> patients = new ConcurrentHashMap<>();
    private final AtomicInteger nextPatientId = new AtomicInteger(1);

    @Override
    public void register(StubServer server) {
        server.path("/reg/registration/patient/list", this::patientList);
        server.path("/reg/registration/patient/info", this::patientInfo);
        server.path("/reg/registration/common/address", this::address);
        server.path("/reg/registration/common/procity", this::proCity);
    }

    /** The user's visiting persons (a copy), for tests. */
    public synchronized List<JSONObject> patientsOf(String userId) {
        return new ArrayList<>(userPatients(userId));
    }

    private List<JSONObject> userPatients(String userId) {
        return patients.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private synchronized JSONObject patientList(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject p : userPatients(r.userId())) {
            if (p.optInt("is_default") == 1) {
                list.put(p);
            }
        }
        for (JSONObject p : userPatients(r.userId())) {
            if (p.optInt("is_default") != 1) {
                list.put(p);
            }
        }
        return StubServer.ok().put("list", list);
    }

    private synchronized JSONObject patientInfo(StubServer.Request r) throws Exception {
        List<JSONObject> mine = userPatients(r.userId());
        int type = parseInt(r.get("type"));
        int recordId = parseInt(r.get("record_id"));
        JSONObject target = null;
        for (JSONObject p : mine) {
            if (p.getInt("id") == recordId) {
                target = p;
            }
        }
        switch (type) {
            case 1:
            case 2: {
                if (type == 2 && target == null) {
                    return StubServer.error(NO_PATIENT, "no such patient");
                }
                String idCard = r.get("patient_id_no");
                if (idCard.length() != 18) {
                    return StubServer.error(BAD_ID_CARD, "bad id card");
                }
                for (JSONObject p : mine) {
                    if (p != target && idCard.equalsIgnoreCase(p.optString("patient_id_no"))) {
                        return StubServer.error(EXIST_ID_CARD, "id card exists");
                    }
                }
                JSONObject p = target;
                if (p == null) {
                    p = new JSONObject().put("id", nextPatientId.getAndIncrement())
                            .put("insert_dt", System.currentTimeMillis() / 1000)
                            .put("is_default", mine.isEmpty() ? 1 : 0);
                    mine.add(p);
                }
                p.put("patient_name", r.get("patient_name")).put("patient_id_no", idCard)
                        .put("patient_addr", r.get("patient_addr")).put("patient_phone", r.get("patient_phone"))
                        .put("gender", (idCard.charAt(16) - '0') % 2 == 1 ? 0 : 1)
                        .put("age", age(idCard));
                if (parseInt(r.get("is_default")) == 1) {
                    makeDefault(mine, p);
                }
                return StubServer.ok().put("id", p.getInt("id"));
            }
            case 3:
                if (target == null) {
                    return StubServer.error(NO_PATIENT, "no such patient");
                }
                mine.remove(target);
                if (target.optInt("is_default") == 1 && !mine.isEmpty()) {
                    mine.get(0).put("is_default", 1);
                }
                return StubServer.ok().put("id", recordId);
            case 4:
                if (target == null) {
                    return StubServer.error(NO_PATIENT, "no such patient");
                }
                makeDefault(mine, target);
                return StubServer.ok().put("id", recordId);
            default:
                return StubServer.error(BAD_TYPE, "unknown type");
        }
    }

    private static void makeDefault(List<JSONObject> mine, JSONObject target) throws Exception {
        for (JSONObject p : mine) {
            p.put("is_default", p == target ? 1 : 0);
        }
    }

    private static int age(String idCard) {
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(idCard.substring(6, 10));
        int monthDay = Integer.parseInt(idCard.substring(10, 14));
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }

    private JSONObject address(StubServer.Request r) throws Exception {
        String province = r.get("province");
        String city = r.get("city");
        JSONArray list = new JSONArray();
        if (province.isEmpty() && city.isEmpty()) {
            for (String p : ADDRESS.keySet()) {
                list.put(p);
            }
        } else if (city.isEmpty()) {
            Map<String, String[]> cities = ADDRESS.get(province);
            if (cities != null) {
                for (String c : cities.keySet()) {
                    list.put(c);
                }
            }
        } else {
            Map<String, String[]> cities = ADDRESS.get(province);
            String[] areas = cities == null ? null : cities.get(city);
            if (areas != null) {
                for (String a : areas) {
                    list.put(a);
                }
            }
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject proCity(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Map<String, String[]>> e : ADDRESS.entrySet()) {
            list.put(new JSONObject().put("name", e.getKey()).put("citys", new JSONArray(e.getValue().keySet())));
        }
        return StubServer.ok().put("list", list);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
