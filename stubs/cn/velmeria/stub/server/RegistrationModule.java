/*
 * Stand-in backend, registration part: the visiting persons ("patients") a user books for, the
 * province/city/area tree of the address pickers, and the hospitals, departments, doctors and
 * schedules of booking (below). Not the real backend.
 *
 *   /reg/registration/patient/list  (op 3016) (no paging: the app sends none)
 *        -> list [{id, patient_name, patient_id_no, gender (0 male, 1 female), age, is_default,
 *                  patient_phone, patient_addr, insert_dt}] the default person first
 *   /reg/registration/patient/info  (op 3015) type (1 add, 2 update, 3 delete, 4 set default),
 *        record_id, patient_name, patient_id_no, patient_addr, patient_phone, is_default -> id;
 *        an ID card the user already has on another person -992, an ID card that is not 18
 *        characters -986, a person the user does not have -3, an unknown type -2
 *   /reg/registration/common/address  province, city
 *        -> list [names]: the provinces (both empty), a province's cities, a city's areas;
 *           an unknown province or city gives an empty list
 *   /reg/registration/common/procity  (op 3011) -> list [{id, code, name, citys [names]}]
 * The first person a user adds becomes the default one; making one default takes it from the
 * others. State is kept per user (the request's user_id).
 *
 * Hospitals, departments, doctors and schedules (booking): shipped below, the schedules laid out
 * for the seven days after the day the module starts. A doctor's on_line says how it books:
 * 0 walk-in (offline) shifts, 1 queue (numbered slots, one place each), 2 no-queue shifts.
 *   /reg/registration/hospital/list (op 3001) page, ad_code or city -> total, current_page, is_post_pro,
 *        list [hospital {id, name, address, level, pic, is_province, phone, ad_code, medical_card_types "[]", is_gh300}] (ten a page,
 *        the hospitals whose ad_code shares the first four characters, or whose address starts
 *        with the city's name; an empty city: all)
 *   /reg/registration/hospital/search (op 3023) keyword -> list [hospital] (name or address holds it)
 *   /reg/registration/hospital/detail (op 3021) hospital_id -> hospital {hospital_id, name, ...,
 *        modules [{module_id, module_name, icon, jump_type, url}]} (clinic pay, module 3, open at
 *        ClinicCheckModule's hospitals); unknown: -3
 *   /reg/registration/hospital/module (op 3022) hospital_id, module_id -> url
 *   /reg/registration/department/info (op 3003) hospitalId -> department [group {id, dept_name, ...,
 *        child_nodes [department {id, dept_name, is_time, shift_limit, first_tip_msg, tips}]}]
 *   /reg/registration/expert/list (op 3004) page, hospital_id, hdept_id (a department, or a group
 *        "G..." for all the group's doctors), date -> total, list
 *        [expert {id, name, hospital_id, hdept_id, hdept_name, job_title, on_line, ...,
 *        is_collection (1 when the user collected the expert: CoreModule, collect_type 3),
 *        extend_infos [{date, value (places left that day), pro_code}]}]
 *   /reg/registration/expert/detail (op 3020) hospital_id, hdept_id, expert_id -> hospital_info,
 *        dept_info, expert_info (absent for an unknown or "0" expert); unknown hospital: -3
 *   /reg/registration/shift/list (op 3005) expert_id, begin_day, end_day (yyyyMMdd) -> list
 *        [{scid, shift_date, day_section, clinic_name, reg_total, reg_fee}] (walk-in shifts)
 *   /reg/registration/shift/queue (op 3017) expert_id, date (yyyy-MM-dd) -> list [{id, date,
 *        start_dt, order, state (0 free, 1 taken), scheduling, pro_code, price, ...}]
 *   /reg/registration/shift/noqueue (op 3018) expert_id, pro_code -> list [{id, date, begin_dt,
 *        scheduling, reg_total, pro_code, price, ...}]
 *   /reg/registration/schedule/info (op 3006) scid -> schedule {scid, shift_date, day_section,
 *        clinic_name, reg_total, reg_fee}; unknown: -3
 *   /reg/registration/common/timestamp (op 3019) -> timestamp (seconds, text)
 *   /video op 2010 -> doc_info {id, name, ...} (the first online doctor of the video doctors'
 *        list, VideoModule's op 2001, for a quick inquiry); none online: 1
 * Booking takes a place: takeSlot(scheduleId) (false when none is left), freeSlot(scheduleId)
 * gives it back; schedule(scheduleId) looks one up. A schedule id is the scid of a walk-in shift,
 * the id of a queue slot, or the id of a no-queue shift (noQueueScheduleId finds it from the
 * doctor's plan code, the date and the scheduling).
 */
package cn.velmeria.stub.server;

import static cn.velmeria.stub.server.StubServer.parseInt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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

    /** The provinces' division codes, in ADDRESS's order; a province's id is its place there, from 1. */
    private static final int[] PROVINCE_CODES = {520000, 110000, 440000};

    /** user id -> that user's visiting persons, in the order added. */
    private final Map<String, List<JSONObject>> patients = new ConcurrentHashMap<>();
    private final AtomicInteger nextPatientId = new AtomicInteger(1);

    /** Hospitals: id, name, address, level, ad_code, is_province, phone, is_gh300 (the older form asks for a card type). */
    private static final String[][] HOSPITALS = {
            {"1001", "贵州省人民医院", "贵阳市南明区中山东路83号", "三级甲等", "520102", "0", "0851-85922979", "0"},
            {"1002", "贵阳市第一人民医院", "贵阳市南明区博爱路97号", "三级甲等", "520102", "0", "0851-85799999", "0"},
            {"1003", "遵义医学院附属医院", "遵义市汇川区大连路149号", "三级甲等", "520303", "0", "0851-28609018", "1"},
            // A province platform hospital: booked on the province's own pages after the province sign-in.
            {"1004", "贵州省网上预约挂号平台", "贵阳市观山湖区林城东路5号", "三级甲等", "520115", "1", "0851-12320", "0"},
    };

    /** Departments: hospital id, id, name, is_time, shift_limit, tips, the group it is listed under. */
    private static final String[][] DEPARTMENTS = {
            {"1001", "2001", "心血管内科", "0", "7", "请携带身份证按时就诊", "内科"},
            {"1001", "2002", "儿科", "0", "7", "儿童就诊请由监护人陪同", "儿科"},
            {"1002", "2003", "内分泌科", "0", "7", "", "内科"},
            {"1003", "2004", "消化内科", "0", "7", "", "内科"},
    };

    /** Doctors: id, hospital id, department id, name, title, on_line, fee, specialties. */
    private static final String[][] EXPERTS = {
            {"3001", "1001", "2001", "赵志刚", "主任医师", "1", "30.00", "高血压、冠心病的诊治"},
            {"3002", "1001", "2001", "孙丽华", "副主任医师", "2", "20.00", "心律失常、心力衰竭"},
            {"3003", "1001", "2002", "周强", "主治医师", "0", "15.00", "小儿呼吸道感染、小儿发热"},
            {"3004", "1002", "2003", "吴敏", "主任医师", "2", "30.00", "糖尿病、甲状腺疾病"},
            {"3005", "1003", "2004", "陈静", "副主任医师", "0", "20.00", "胃炎、消化性溃疡"},
    };

    /** Schedule id -> schedule; each holds "left" (places left) and "type" (the doctor's on_line). */
    private final Map<String, JSONObject> schedules = new LinkedHashMap<>();

    public RegistrationModule() {
        try {
            buildSchedules();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lays the schedules out for the seven days from tomorrow: walk-in doctors a morning shift (10
     * places, none on the third day) and an afternoon one (5); queue doctors four numbered slots a
     * morning (08:00 on, every 30 minutes) and two an afternoon (14:00 on); no-queue doctors a
     * morning (5 places) and an afternoon (3, none on the second day).
     */
    private void buildSchedules() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int next = 5001;
        for (String[] e : EXPERTS) {
            int type = Integer.parseInt(e[5]);
            for (int d = 1; d <= 7; d++) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, d);
                String date = day.format(c.getTime());
                if (type == 0) {
                    schedules.put(String.valueOf(next), schedule(next++, e, date, 1, "08:00", 0, d == 3 ? 0 : 10));
                    schedules.put(String.valueOf(next), schedule(next++, e, date, 2, "14:00", 0, 5));
                } else if (type == 1) {
                    String[] times = {"08:00", "08:30", "09:00", "09:30", "14:00", "14:30"};
                    for (int i = 0; i < times.length; i++) {
                        schedules.put(String.valueOf(next), schedule(next++, e, date, i < 4 ? 1 : 2, times[i], i + 1, 1));
                    }
                } else {
                    schedules.put(String.valueOf(next), schedule(next++, e, date, 1, "08:00", 0, 5));
                    schedules.put(String.valueOf(next), schedule(next++, e, date, 2, "14:00", 0, d == 2 ? 0 : 3));
                }
            }
        }
    }

    private static JSONObject schedule(int id, String[] expert, String date, int section, String start, int order,
                                       int left) throws Exception {
        return new JSONObject().put("id", String.valueOf(id)).put("expert_id", expert[0]).put("hospital_id", expert[1])
                .put("hdept_id", expert[2]).put("type", Integer.parseInt(expert[5])).put("date", date)
                .put("section", section).put("start", start).put("order", order).put("left", left)
                .put("fee", expert[6]).put("clinic", section == 1 ? "上午门诊" : "下午门诊");
    }

    /** Takes one place of the schedule: false when it has none left (or is unknown). */
    public synchronized boolean takeSlot(String scheduleId) {
        JSONObject s = schedules.get(scheduleId);
        if (s == null || s.optInt("left") <= 0) {
            return false;
        }
        try {
            s.put("left", s.optInt("left") - 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Gives one place of the schedule back (a cancelled or refunded booking). */
    public synchronized void freeSlot(String scheduleId) {
        JSONObject s = schedules.get(scheduleId);
        if (s != null) {
            try {
                s.put("left", s.optInt("left") + 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A copy of the schedule: id, expert_id, hospital_id, hdept_id, type (0 walk-in, 1 queue,
     * 2 no-queue), date (yyyy-MM-dd), section (1 morning, 2 afternoon), start (HH:mm), order (the
     * queue number), left, fee, clinic; null when unknown.
     */
    public synchronized JSONObject schedule(String scheduleId) {
        JSONObject s = schedules.get(scheduleId);
        try {
            return s == null ? null : new JSONObject(s.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of a no-queue doctor's shift from its plan code (pro_code), date and scheduling; null when none. */
    public synchronized String noQueueScheduleId(String proCode, String date, int scheduling) {
        for (JSONObject s : schedules.values()) {
            if (s.optInt("type") == 2 && planCode(s.optString("expert_id")).equals(proCode)
                    && s.optString("date").equals(date) && s.optInt("section") == scheduling) {
                return s.optString("id");
            }
        }
        return null;
    }

    private static String planCode(String expertId) {
        return "P" + expertId;
    }

    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.path("/reg/registration/hospital/list", this::hospitalList);
        server.path("/reg/registration/hospital/search", this::hospitalSearch);
        server.path("/reg/registration/hospital/detail", this::hospitalDetail);
        server.path("/reg/registration/hospital/module", this::hospitalModule);
        server.path("/reg/registration/department/info", this::departments);
        server.path("/reg/registration/expert/list", this::expertList);
        server.path("/reg/registration/expert/detail", this::expertDetail);
        server.path("/reg/registration/shift/list", this::shiftList);
        server.path("/reg/registration/shift/queue", this::queueList);
        server.path("/reg/registration/shift/noqueue", this::noQueueList);
        server.path("/reg/registration/schedule/info", this::scheduleInfo);
        server.path("/reg/registration/common/timestamp",
                r -> StubServer.ok().put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        server.op(2010, this::quickInquiry);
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
        int i = 0;
        for (Map.Entry<String, Map<String, String[]>> e : ADDRESS.entrySet()) {
            list.put(new JSONObject().put("id", i + 1).put("code", PROVINCE_CODES[i++]).put("name", e.getKey())
                    .put("citys", new JSONArray(e.getValue().keySet())));
        }
        return StubServer.ok().put("list", list);
    }

    // ---- hospitals, departments, doctors, schedules ----

    private static JSONObject hospital(String[] h) throws Exception {
        return new JSONObject().put("id", h[0]).put("name", h[1]).put("address", h[2]).put("level", h[3])
                .put("pic", "").put("is_province", Integer.parseInt(h[5])).put("phone", h[6]).put("ad_code", h[4])
                .put("medical_card_types", "[]").put("is_gh300", Integer.parseInt(h[7]));
    }

    static String[] findHospital(String id) {
        for (String[] h : HOSPITALS) {
            if (h[0].equals(id)) {
                return h;
            }
        }
        return null;
    }

    private static String[] findDepartment(String hospitalId, String id) {
        for (String[] d : DEPARTMENTS) {
            if (d[0].equals(hospitalId) && d[1].equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static JSONObject department(String[] d) throws Exception {
        return new JSONObject().put("id", d[1]).put("dept_name", d[2]).put("is_time", Integer.parseInt(d[3]))
                .put("shift_limit", Integer.parseInt(d[4])).put("first_tip_msg", "").put("tips", d[5]);
    }

    private JSONObject expert(String[] e, String userId) throws Exception {
        CoreModule core = server.module(CoreModule.class);
        boolean collected = core != null && core.isDoctorCollected(userId, 3, e[0]);
        String[] d = findDepartment(e[1], e[2]);
        JSONArray week = new JSONArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            // The week strip starts today (the server's day) and runs seven days.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, i);
            String date = day.format(c.getTime());
            int left = 0;
            for (JSONObject s : schedules.values()) {
                if (s.optString("expert_id").equals(e[0]) && s.optString("date").equals(date)) {
                    left += s.optInt("left");
                }
            }
            week.put(new JSONObject().put("date", date).put("value", left).put("pro_code", planCode(e[0])));
        }
        return new JSONObject().put("id", e[0]).put("name", e[3]).put("hospital_id", e[1]).put("hdept_id", e[2])
                .put("hdept_name", d == null ? "" : d[2]).put("job_title", e[4]).put("on_line", Integer.parseInt(e[5]))
                .put("expert_photo", "").put("specialties", e[7]).put("introduction", e[3] + "，" + e[4] + "，擅长" + e[7] + "。")
                .put("rule_web", "").put("is_collection", collected ? 1 : 0).put("extend_msg", "").put("is_need_auth", 0)
                .put("extend_infos", week);
    }

    private JSONObject hospitalList(StubServer.Request r) throws Exception {
        String adCode = r.get("ad_code");
        String city = r.get("city");
        List<JSONObject> found = new ArrayList<>();
        for (String[] h : HOSPITALS) {
            if ((adCode.length() < 4 || h[4].startsWith(adCode.substring(0, 4))) && h[2].startsWith(city)) {
                found.add(hospital(h));
            }
        }
        int page = Math.max(1, parseInt(r.get("page")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            list.put(found.get(i));
        }
        return StubServer.ok().put("total", found.size()).put("current_page", page).put("is_post_pro", "0")
                .put("list", list);
    }

    private JSONObject hospitalSearch(StubServer.Request r) throws Exception {
        String keyword = r.get("keyword");
        JSONArray list = new JSONArray();
        for (String[] h : HOSPITALS) {
            if (!keyword.isEmpty() && (h[1].contains(keyword) || h[2].contains(keyword))) {
                list.put(hospital(h));
            }
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * Hospital modules: id, name; module 1 (registration) is open, module 3 (clinic pay) at the
     * hospitals ClinicCheckModule takes clinic fees for; the others wait for requests.
     */
    private static final String[][] MODULES = {{"1", "预约挂号"}, {"2", "报告查询"}, {"3", "诊间支付"}, {"4", "产科建档"}};

    /** hospital id + " " + module id -> the users who asked for the module to open. */
    private final Map<String, List<String>> moduleRequests = new ConcurrentHashMap<>();

    private synchronized JSONObject hospitalDetail(StubServer.Request r) throws Exception {
        String id = r.get("hospital_id");
        String[] h = findHospital(id);
        if (h == null) {
            return StubServer.error(NO_PATIENT, "no such hospital");
        }
        JSONArray modules = new JSONArray();
        for (String[] m : MODULES) {
            List<String> asked = moduleRequests.get(id + " " + m[0]);
            modules.put(new JSONObject().put("module_id", Integer.parseInt(m[0])).put("module_name", m[1])
                    .put("module_icon", "").put("is_open", m[0].equals("1") || m[0].equals("3") && clinicPay(id) ? 1 : 0).put("url", "")
                    .put("expected", asked != null && asked.contains(r.userId()) ? 1 : 0)
                    .put("expected_num", asked == null ? 0 : asked.size()));
        }
        StringBuilder depts = new StringBuilder();
        for (String[] d : DEPARTMENTS) {
            if (d[0].equals(id)) {
                depts.append("<p>").append(d[2]).append("</p>");
            }
        }
        return StubServer.ok().put("hospital", new JSONObject().put("hospital_id", id).put("hospital_name", h[1])
                .put("hospital_level", h[3]).put("hospital_address", h[2]).put("hospital_phone", h[6])
                .put("hospital_pic", "").put("hospital_profile", "<p>" + h[1] + "位于" + h[2] + "，" + h[3] + "医院。</p>")
                .put("special_department", depts.toString())
                .put("registration_rule", "<p>可预约七日内号源，就诊当日请携带身份证取号。</p>")
                .put("modules", modules));
    }

    private static boolean clinicPay(String hospitalId) {
        for (String[] h : ClinicCheckModule.HOSPITALS) {
            if (h[0].equals(hospitalId)) {
                return true;
            }
        }
        return false;
    }

    /** A user asks for a closed module: counted once a user; asking again gives -102. */
    private synchronized JSONObject hospitalModule(StubServer.Request r) throws Exception {
        String key = r.get("hospital_id") + " " + r.get("module_id");
        List<String> asked = moduleRequests.computeIfAbsent(key, k -> new ArrayList<>());
        if (asked.contains(r.userId())) {
            return StubServer.error(-102, "already asked");
        }
        asked.add(r.userId());
        return StubServer.ok().put("expected_num", asked.size());
    }

    /** The hospital's department groups (id "G" + the first member's id), each with its departments as child_nodes. */
    private JSONObject departments(StubServer.Request r) throws Exception {
        String id = r.get("hospitalId");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (String[] d : DEPARTMENTS) {
            if (d[0].equals(id)) {
                JSONObject group = groups.get(d[6]);
                if (group == null) {
                    group = new JSONObject().put("id", "G" + d[1]).put("dept_name", d[6]).put("is_time", 0)
                            .put("shift_limit", 7).put("first_tip_msg", "").put("tips", "").put("child_nodes", new JSONArray());
                    groups.put(d[6], group);
                }
                group.getJSONArray("child_nodes").put(department(d));
            }
        }
        return StubServer.ok().put("department", new JSONArray(groups.values()));
    }

    private synchronized JSONObject expertList(StubServer.Request r) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        String dept = r.get("hdept_id");
        String[] group = dept.startsWith("G") ? findDepartment(r.get("hospital_id"), dept.substring(1)) : null;
        for (String[] e : EXPERTS) {
            String[] d = findDepartment(e[1], e[2]);
            if (e[1].equals(r.get("hospital_id")) && (e[2].equals(dept)
                    || group != null && d != null && d[6].equals(group[6]))) {
                found.add(expert(e, r.userId()));
            }
        }
        int page = Math.max(1, parseInt(r.get("page")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
            list.put(found.get(i));
        }
        return StubServer.ok().put("total", found.size()).put("list", list);
    }

    private synchronized JSONObject expertDetail(StubServer.Request r) throws Exception {
        String[] h = findHospital(r.get("hospital_id"));
        if (h == null) {
            return StubServer.error(NO_PATIENT, "no such hospital");
        }
        JSONObject answer = StubServer.ok().put("hospital_info", hospital(h));
        String[] d = findDepartment(h[0], r.get("hdept_id"));
        if (d != null) {
            answer.put("dept_info", department(d));
        }
        for (String[] e : EXPERTS) {
            if (e[0].equals(r.get("expert_id")) && e[1].equals(h[0])) {
                answer.put("expert_info", expert(e, r.userId()));
                if (d == null) {
                    answer.put("dept_info", department(findDepartment(h[0], e[2])));
                }
            }
        }
        return answer;
    }

    /** yyyyMMdd of a yyyy-MM-dd date. */
    private static String compact(String date) {
        return date.replace("-", "");
    }

    private synchronized JSONObject shiftList(StubServer.Request r) throws Exception {
        String begin = r.get("begin_day");
        String end = r.get("end_day");
        JSONArray list = new JSONArray();
        for (JSONObject s : schedules.values()) {
            String day = compact(s.optString("date"));
            if (s.optInt("type") == 0 && s.optString("expert_id").equals(r.get("expert_id"))
                    && day.compareTo(begin) >= 0 && day.compareTo(end) <= 0) {
                list.put(walkIn(s));
            }
        }
        return StubServer.ok().put("list", list);
    }

    private static JSONObject walkIn(JSONObject s) throws Exception {
        return new JSONObject().put("scid", s.optString("id")).put("shift_date", compact(s.optString("date")))
                .put("day_section", s.optInt("section")).put("clinic_name", s.optString("clinic"))
                .put("reg_total", s.optInt("left")).put("reg_fee", s.optString("fee")).put("extend_msg", "");
    }

    private static JSONObject online(JSONObject s) throws Exception {
        return new JSONObject().put("id", Integer.parseInt(s.optString("id"))).put("date", s.optString("date"))
                .put("scheduling", s.optInt("section")).put("clinic_name", s.optString("clinic"))
                .put("pro_code", planCode(s.optString("expert_id"))).put("pay_type", 0)
                .put("price", s.optString("fee")).put("book_price", 0).put("card_price", 0).put("extend_msg", "");
    }

    private synchronized JSONObject queueList(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject s : schedules.values()) {
            if (s.optInt("type") == 1 && s.optString("expert_id").equals(r.get("expert_id"))
                    && s.optString("date").equals(r.get("date"))) {
                list.put(online(s).put("start_dt", s.optString("start")).put("order", s.optInt("order"))
                        .put("state", s.optInt("left") > 0 ? 0 : 1));
            }
        }
        return StubServer.ok().put("list", list);
    }

    private synchronized JSONObject noQueueList(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject s : schedules.values()) {
            if (s.optInt("type") == 2 && s.optString("expert_id").equals(r.get("expert_id"))
                    && planCode(s.optString("expert_id")).equals(r.get("pro_code"))) {
                list.put(online(s).put("begin_dt", s.optString("start")).put("reg_total", s.optInt("left")));
            }
        }
        return StubServer.ok().put("list", list);
    }

    private synchronized JSONObject scheduleInfo(StubServer.Request r) throws Exception {
        JSONObject s = schedules.get(r.get("scid"));
        if (s == null) {
            return StubServer.error(NO_PATIENT, "no such schedule");
        }
        JSONObject info = walkIn(s);
        info.remove("extend_msg");
        return StubServer.ok().put("schedule", info);
    }

    /** A video doctor free now: the first online one of the video doctors (VideoModule's op 2001 list). */
    private JSONObject quickInquiry(StubServer.Request r) throws Exception {
        JSONObject json = new JSONObject().put("op_type", 2001).put("user_id", r.userId()).put("curr_page", 1)
                .put("page_size", 100);
        JSONArray doctors = server.call("/video", json).optJSONArray("list");
        for (int i = 0; doctors != null && i < doctors.length(); i++) {
            JSONObject d = doctors.getJSONObject(i);
            if (d.optInt("online_state") == 3) {
                return StubServer.ok().put("doc_info", new JSONObject(d.toString()).put("msg", ""));
            }
        }
        return StubServer.error(1, "no doctor");
    }
}
