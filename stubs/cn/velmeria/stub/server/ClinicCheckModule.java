/*
 * Stand-in backend, clinic pay and check records (registration server). Not the real backend.
 *
 * Clinic pay: the hospitals that take clinic fees online, the visits (hospital + registration id)
 * it ships with their recipes, and the users' pay orders. A recipe is unpaid while no waiting or
 * paid order holds it. An order waits for payment (2) for 15 minutes, then times out (9); it is
 * paid (0) only when the pay channel's notice arrived for its order number (CoreModule.payOrder,
 * a test's own call), with the pay way its pay request named and the time; cancelled is 7.
 *   /reg/clinic/hospital/list -> info {help_url, hospital_list [{hospital_id, hospital_name}]}
 *   /reg/clinic/recipe/unpaid  hospital_id, reg_id -> info {hospital_id, hospital_name, reg_id,
 *        patient_name, recipe_list [recipe]}; no such visit or nothing unpaid: -102
 *   /reg/clinic/order/create   hospital_id, reg_id, recipe_ids [..] -> info {order}; a recipe that
 *        is not an unpaid one of the visit: -3
 *   /reg/clinic/order/detail   order_id -> info {order}; not the user's order: -3
 *   /reg/clinic/order/list     page_index (from 1), page_size -> list [{order_id, order_status,
 *        order_tig, order_value, hospital_name, patient_name, insert_dt}] newest first; an empty page
 *        after the first: -102
 *   /reg/clinic/order/cancel   order_id -> info {order}; an order not waiting for payment: -4
 *   /reg/clinic/order/delete   order_id; an order still waiting for payment: -4
 *   order = {order_id, order_info (the pay order number), order_value, order_status, order_tig,
 *            surplus_pay_dt (seconds), insert_dt, hospital_id, hospital_name, reg_id, patient_name,
 *            pay_way, pay_dt, recipe_list [{recipe_id, recipe_name, recipe_amount, dept_name,
 *            doctor_name, recipe_dt}]}
 *
 * Check records: shipped per patient (by ID card); a user sees those of the patients among the
 * user's visiting persons (RegistrationModule).
 *   /reg/registration/check/record/list   page_size, offset_dt (0, else records inserted before it)
 *        -> total, list [record] newest first
 *   /reg/registration/check/record/detail inquiry_id -> info {record}; not the user's: -3
 *   /reg/registration/check/hospital/list -> list [{id, name, check_type_string}]
 *   /reg/registration/check/report/info   check_no, hospital_id, id_card, patient_name
 *        -> info {type (1 test, 2 check), inspect_info | check_record_info}; no match: -3
 *   GET /check/file/NAME  the result and suggestion files of the records and the examination
 *        reports (a small PDF); other names 404
 * Examination (check-up) reports: shipped per ID card and hospital; a user reaches those of a
 * family member (CoreModule) after an SMS code sent to the member's phone is checked.
 *   /reg/registration/examination/verify_code/send  patient_id, hospital_id -> msg; the hospital
 *        has no report of the member -102, the member has no phone -986
 *   /reg/registration/examination/verify_code/check patient_id, hospital_id, verify_code -> msg;
 *        no phone -986, older than five minutes -995, wrong -996
 *   /reg/registration/examination/list  patient_id, hospital_id -> list [{info_id, patient_id, name,
 *        gender (1 male, 2 female), hospital_name, hospital_image, report_url, report_time, exam_dt,
 *        summary}]; the code not checked yet -996
 *   record = {inquiry_id, patient_name, patient_sex ("0" male), patient_birthday, patient_age,
 *             hosl_name, hosl_addr, check_first_diagnosis, check_doc_name, check_doc_remark
 *             (one per check, joined by "@#%#"), check_state, insert_dt, check_projects
 *             [{check_name, check_position, check_purpose, check_dt ("yyyy-MM-dd上午")}],
 *             check_results [{check_name, check_state, result_file_url, result_file_type,
 *             suggestion_file_url, suggestion_file_type}]}
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ClinicCheckModule implements StubServer.Module {
    public static final int STATUS_PAID = 0;
    public static final int STATUS_WAITING = 2;
    public static final int STATUS_CANCELLED = 7;
    public static final int STATUS_TIMEOUT = 9;
    /** Seconds an order may wait for payment. */
    public static final long PAY_LIMIT = 15 * 60;

    /** Visiting persons (ID card, name, sex "0" male, birthday) the check records belong to. */
    public static final String PATIENT_A_ID_CARD = "520101198001010017";
    public static final String PATIENT_A_NAME = "张三";
    public static final String PATIENT_B_ID_CARD = "520102199203150027";
    public static final String PATIENT_B_NAME = "李梅";

    /** The hospitals clinic pay and the check records serve, by RegistrationModule's hospital ids. */
    static final String[][] HOSPITALS = {{"1001", "贵州省人民医院"}, {"1002", "贵阳市第一人民医院"}};

    private StubServer server;
    /** "hospital_id/reg_id" -> visit {hospital_id, reg_id, patient_name, recipes [..]}. */
    private final Map<String, JSONObject> visits = new LinkedHashMap<>();
    /** user id -> orders, in the order made. */
    private final Map<String, List<JSONObject>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    /** The shipped check records, newest first. */
    private final List<JSONObject> checkRecords = new ArrayList<>();
    /** The shipped reports a search finds: {check_no, hospital_id, id_card, name, report}. */
    private final List<JSONObject> reports = new ArrayList<>();

    @Override
    public void register(StubServer server) {
        this.server = server;
        try {
            shipVisits();
            shipCheckRecords();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.path("/reg/clinic/hospital/list", this::hospitalList);
        server.path("/reg/clinic/recipe/unpaid", this::unpaidRecipes);
        server.path("/reg/clinic/order/create", this::createOrder);
        server.path("/reg/clinic/order/detail", this::orderDetail);
        server.path("/reg/clinic/order/list", this::orderList);
        server.path("/reg/clinic/order/cancel", this::cancelOrder);
        server.path("/reg/clinic/order/delete", this::deleteOrder);
        server.path("/reg/registration/check/record/list", this::checkRecordList);
        server.path("/reg/registration/check/record/detail", this::checkRecordDetail);
        server.path("/reg/registration/check/hospital/list", this::checkHospitalList);
        server.path("/reg/registration/check/report/info", this::reportInfo);
        server.path("/reg/registration/examination/verify_code/send", this::sendExaminationCode);
        server.path("/reg/registration/examination/verify_code/check", this::checkExaminationCode);
        server.path("/reg/registration/examination/list", this::examinationList);
        server.raw("/check/file/", r -> {
            String name = r.path.substring("/check/file/".length());
            if (!checkFiles().contains(name)) {
                return new StubServer.Response(404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "application/pdf",
                    ("%PDF-1.4\n% " + name + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The user's orders (copies with their current state), for tests. */
    public synchronized List<JSONObject> ordersOf(String userId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : userOrders(userId)) {
            list.add(orderJson(o));
        }
        return list;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------ clinic pay

    private void shipVisits() throws Exception {
        long t = now() - 3600;
        addVisit(1001, "R1001", PATIENT_A_NAME, new Object[][]{
                {"C1001-1", "血常规检查", 35.00, "检验科", "李明"},
                {"C1001-2", "阿莫西林胶囊 0.25g×24粒", 28.50, "内科", "王芳"}}, t);
        addVisit(1001, "R1002", PATIENT_B_NAME, new Object[][]{
                {"C1002-1", "胸部正位X线片", 120.00, "放射科", "赵强"}}, t);
        addVisit(1002, "R2001", PATIENT_A_NAME, new Object[][]{
                {"C2001-1", "中药饮片（7剂）", 86.40, "中医科", "孙伟"}}, t);
    }

    private void addVisit(int hospitalId, String regId, String patient, Object[][] recipes, long time) throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] r : recipes) {
            list.put(new JSONObject().put("recipe_id", r[0]).put("recipe_name", r[1]).put("recipe_amount", r[2])
                    .put("dept_name", r[3]).put("doctor_name", r[4]).put("recipe_dt", time));
        }
        visits.put(hospitalId + "/" + regId, new JSONObject().put("hospital_id", hospitalId)
                .put("hospital_name", hospitalName(hospitalId)).put("reg_id", regId)
                .put("patient_name", patient).put("recipe_list", list));
    }

    private static String hospitalName(int id) {
        for (String[] h : HOSPITALS) {
            if (h[0].equals(String.valueOf(id))) {
                return h[1];
            }
        }
        return "";
    }

    private List<JSONObject> userOrders(String userId) {
        return orders.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private JSONObject hospitalList(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] h : HOSPITALS) {
            list.put(new JSONObject().put("hospital_id", Integer.parseInt(h[0])).put("hospital_name", h[1]));
        }
        return StubServer.ok().put("info", new JSONObject()
                .put("help_url", server.baseUrl() + "/web/help_and_feedback.html").put("hospital_list", list));
    }

    /** Ids of the recipes a waiting or paid order (of any user) holds. */
    private Set<String> heldRecipes() throws Exception {
        Set<String> held = new HashSet<>();
        for (List<JSONObject> list : orders.values()) {
            for (JSONObject o : list) {
                int status = state(o);
                if (status == STATUS_WAITING || status == STATUS_PAID) {
                    JSONArray rs = o.getJSONArray("recipe_list");
                    for (int i = 0; i < rs.length(); i++) {
                        held.add(rs.getJSONObject(i).getString("recipe_id"));
                    }
                }
            }
        }
        return held;
    }

    private synchronized JSONObject unpaidRecipes(StubServer.Request r) throws Exception {
        JSONObject visit = visits.get(r.get("hospital_id") + "/" + r.get("reg_id").trim());
        if (visit == null) {
            return StubServer.error(-102, "no such registration");
        }
        Set<String> held = heldRecipes();
        JSONArray unpaid = new JSONArray();
        JSONArray all = visit.getJSONArray("recipe_list");
        for (int i = 0; i < all.length(); i++) {
            if (!held.contains(all.getJSONObject(i).getString("recipe_id"))) {
                unpaid.put(all.getJSONObject(i));
            }
        }
        if (unpaid.length() == 0) {
            return StubServer.error(-102, "nothing unpaid");
        }
        JSONObject info = new JSONObject(visit.toString()).put("recipe_list", unpaid);
        return StubServer.ok().put("info", info);
    }

    private synchronized JSONObject createOrder(StubServer.Request r) throws Exception {
        JSONObject visit = visits.get(r.get("hospital_id") + "/" + r.get("reg_id"));
        JSONArray ids = r.json.optJSONArray("recipe_ids");
        if (visit == null || ids == null || ids.length() == 0) {
            return StubServer.error(-3, "no such recipes");
        }
        Set<String> held = heldRecipes();
        JSONArray chosen = new JSONArray();
        double value = 0;
        JSONArray all = visit.getJSONArray("recipe_list");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject found = null;
            for (int j = 0; j < all.length(); j++) {
                if (all.getJSONObject(j).getString("recipe_id").equals(ids.getString(i))) {
                    found = all.getJSONObject(j);
                }
            }
            if (found == null || held.contains(found.getString("recipe_id"))) {
                return StubServer.error(-3, "recipe not unpaid");
            }
            chosen.put(found);
            value += found.getDouble("recipe_amount");
        }
        int n = nextOrder.getAndIncrement();
        JSONObject order = new JSONObject()
                .put("order_id", "CP" + (100000 + n))
                .put("order_info", "CPPAY" + (100000 + n))
                .put("order_value", Math.round(value * 100) / 100.0)
                .put("order_status", STATUS_WAITING)
                .put("insert_dt", now())
                .put("hospital_id", visit.getInt("hospital_id"))
                .put("hospital_name", visit.getString("hospital_name"))
                .put("reg_id", visit.getString("reg_id"))
                .put("patient_name", visit.getString("patient_name"))
                .put("pay_way", "")
                .put("pay_dt", 0)
                .put("recipe_list", chosen);
        userOrders(r.userId()).add(order);
        return StubServer.ok().put("info", orderJson(order));
    }

    /** The order's state now: a waiting order becomes paid when its money arrived, else times out. */
    private int state(JSONObject order) throws Exception {
        int status = order.getInt("order_status");
        if (status == STATUS_WAITING) {
            CoreModule core = server.module(CoreModule.class);
            if (core != null && core.isPaid(order.getString("order_info"))) {
                order.put("order_status", STATUS_PAID).put("pay_dt", now())
                        .put("pay_way", core.payWayOf(order.getString("order_info")));
                status = STATUS_PAID;
            } else if (now() - order.getLong("insert_dt") >= PAY_LIMIT) {
                order.put("order_status", STATUS_TIMEOUT);
                status = STATUS_TIMEOUT;
            }
        }
        return status;
    }

    private JSONObject orderJson(JSONObject order) throws Exception {
        int status = state(order);
        JSONObject o = new JSONObject(order.toString());
        long left = status == STATUS_WAITING ? Math.max(0, PAY_LIMIT - (now() - order.getLong("insert_dt"))) : 0;
        o.put("surplus_pay_dt", left);
        o.put("order_tig", tig(status));
        return o;
    }

    private static String tig(int status) {
        switch (status) {
            case STATUS_PAID:
                return "已支付";
            case STATUS_WAITING:
                return "待支付";
            case STATUS_CANCELLED:
                return "已取消";
            case STATUS_TIMEOUT:
                return "支付超时";
            default:
                return "";
        }
    }

    private JSONObject findOrder(StubServer.Request r) {
        for (JSONObject o : userOrders(r.userId())) {
            if (o.optString("order_id").equals(r.get("order_id"))) {
                return o;
            }
        }
        return null;
    }

    private synchronized JSONObject orderDetail(StubServer.Request r) throws Exception {
        JSONObject o = findOrder(r);
        if (o == null) {
            return StubServer.error(-3, "no such order");
        }
        return StubServer.ok().put("info", orderJson(o));
    }

    private synchronized JSONObject orderList(StubServer.Request r) throws Exception {
        int page = Math.max(1, r.json.optInt("page_index", 1));
        int size = Math.max(1, r.json.optInt("page_size", 10));
        List<JSONObject> all = new ArrayList<>(userOrders(r.userId()));
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            JSONObject o = orderJson(all.get(i));
            list.put(new JSONObject().put("order_id", o.get("order_id")).put("order_status", o.get("order_status"))
                    .put("order_tig", o.get("order_tig")).put("order_value", o.get("order_value"))
                    .put("hospital_name", o.get("hospital_name")).put("patient_name", o.get("patient_name"))
                    .put("insert_dt", o.get("insert_dt")));
        }
        if (list.length() == 0 && page > 1) {
            return StubServer.error(-102, "no more orders");
        }
        return StubServer.ok().put("list", list);
    }

    private synchronized JSONObject cancelOrder(StubServer.Request r) throws Exception {
        JSONObject o = findOrder(r);
        if (o == null) {
            return StubServer.error(-3, "no such order");
        }
        if (state(o) != STATUS_WAITING) {
            return StubServer.error(-4, "order is not waiting for payment");
        }
        o.put("order_status", STATUS_CANCELLED);
        return StubServer.ok().put("info", orderJson(o));
    }

    private synchronized JSONObject deleteOrder(StubServer.Request r) throws Exception {
        JSONObject o = findOrder(r);
        if (o == null) {
            return StubServer.error(-3, "no such order");
        }
        if (state(o) == STATUS_WAITING) {
            return StubServer.error(-4, "order is waiting for payment");
        }
        userOrders(r.userId()).remove(o);
        return StubServer.ok();
    }

    // ------------------------------------------------------------------ check records

    private static String day(long seconds, String halfDay) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000)) + halfDay;
    }

    private void shipCheckRecords() throws Exception {
        long now = now();
        long dayS = 24 * 3600;
        // Newest first: a check in three days, then a finished one with its result file.
        checkRecords.add(record("IQ20003", PATIENT_A_ID_CARD, PATIENT_A_NAME, "0", "1980-01-01", "46岁",
                "贵州省人民医院", "贵阳市中山东路83号", "上腹部不适待查", "王芳", "空腹8小时以上", "0", now - dayS,
                new String[][]{{"腹部彩超", "肝胆胰脾", "排除胆囊结石", day(now + 3 * dayS, "上午")}},
                new String[][]{{"腹部彩超", "0", "", "", "", ""}}));
        checkRecords.add(record("IQ20002", PATIENT_A_ID_CARD, PATIENT_A_NAME, "0", "1980-01-01", "46岁",
                "贵州省人民医院", "贵阳市中山东路83号", "咳嗽两周", "李明", "检查前取下金属物品@#%#无", "1", now - 10 * dayS,
                new String[][]{{"胸部CT平扫", "胸部", "排除肺部感染", day(now - 7 * dayS, "下午")},
                        {"血常规", "静脉血", "查看炎症指标", day(now - 7 * dayS, "上午")}},
                new String[][]{{"胸部CT平扫", "1", "ct_result.pdf", "pdf", "ct_suggestion.pdf", "pdf"},
                        {"血常规", "1", "", "", "", ""}}));
        checkRecords.add(record("IQ20001", PATIENT_B_ID_CARD, PATIENT_B_NAME, "1", "1992-03-15", "34岁",
                "贵阳市第一人民医院", "贵阳市博爱路97号", "孕期检查", "赵丽", "憋尿", "0", now - 2 * dayS,
                new String[][]{{"产科彩超", "子宫及附件", "胎儿发育评估", day(now + 1 * dayS, "下午")}},
                new String[][]{}));

        reports.add(new JSONObject().put("check_no", "JY2026001").put("hospital_id", "1001")
                .put("id_card", PATIENT_A_ID_CARD).put("name", PATIENT_A_NAME)
                .put("report", new JSONObject().put("type", 1).put("inspect_info", new JSONObject()
                        .put("name", PATIENT_A_NAME).put("sex", "男").put("sex_int", 1).put("id_card", PATIENT_A_ID_CARD)
                        .put("hospital_name", "贵州省人民医院").put("hospital_url", "")
                        .put("report_url", "").put("report_time", String.valueOf(now - 7 * dayS))
                        .put("tip_msg", "本报告仅供参考，请以医生诊断为准").put("inspect_name", "血常规")
                        .put("items", new JSONArray()
                                .put(new JSONObject().put("item_name", "白细胞计数").put("result", "11.2").put("unit", "10^9/L").put("reference", "3.5-9.5"))
                                .put(new JSONObject().put("item_name", "血红蛋白").put("result", "142").put("unit", "g/L").put("reference", "130-175"))))));
        reports.add(new JSONObject().put("check_no", "JC2026001").put("hospital_id", "1001")
                .put("id_card", PATIENT_A_ID_CARD).put("name", PATIENT_A_NAME)
                .put("report", new JSONObject().put("type", 2).put("check_record_info", new JSONObject()
                        .put("name", PATIENT_A_NAME).put("sex", "男").put("sex_int", 1).put("id_card", PATIENT_A_ID_CARD)
                        .put("hospital_name", "贵州省人民医院").put("hospital_url", "")
                        .put("report_url", "").put("report_time", String.valueOf(now - 7 * dayS))
                        .put("tip_msg", "本报告仅供参考，请以医生诊断为准").put("check_name", "胸部CT平扫")
                        .put("check_part", "胸部").put("check_see", "双肺纹理增多，右下肺见少许斑片影。")
                        .put("check_conclusion", "右下肺少许炎症。").put("check_doctor", "周涛"))));
    }

    // ---- examination (physical check-up) reports, behind an SMS code ----

    /** Seconds a sent examination verify code stays valid. */
    public static final long EXAM_CODE_LIMIT = 5 * 60;

    /** The shipped examination reports: id card, hospital id, info id, exam date, summary. */
    private static final String[][] EXAMINATIONS = {
            {PATIENT_A_ID_CARD, "1001", "EX2026002", "2026-06-12", "血压偏高（142/91mmHg），建议低盐饮食、定期复测血压。"},
            {PATIENT_A_ID_CARD, "1001", "EX2025001", "2025-06-10", "各项指标未见明显异常。"},
            {PATIENT_B_ID_CARD, "1002", "EX2026003", "2026-03-20", "轻度贫血（血红蛋白108g/L），建议复查血常规。"},
    };

    /** "user patient hospital" -> {code, sent (seconds), verified}. */
    private final Map<String, JSONObject> examCodes = new ConcurrentHashMap<>();

    private JSONObject familyMember(String userId, String patientId) {
        CoreModule core = server.module(CoreModule.class);
        if (core != null) {
            for (JSONObject m : core.familyOf(userId)) {
                if (m.optString("id").equals(patientId)) {
                    return m;
                }
            }
        }
        return null;
    }

    private List<String[]> examinationsOf(JSONObject member, String hospitalId) {
        List<String[]> found = new ArrayList<>();
        for (String[] e : EXAMINATIONS) {
            if (member != null && e[0].equalsIgnoreCase(member.optString("id_card")) && e[1].equals(hospitalId)) {
                found.add(e);
            }
        }
        return found;
    }

    /** verify_code/send: the hospital must hold reports of the member (-102) and a phone for it (-986). */
    private synchronized JSONObject sendExaminationCode(StubServer.Request r) throws Exception {
        JSONObject member = familyMember(r.userId(), r.get("patient_id"));
        if (examinationsOf(member, r.get("hospital_id")).isEmpty()) {
            return StubServer.error(-102, "该医院没有该成员的体检报告");
        }
        String phone = member.optString("phone");
        if (phone.length() < 11) {
            return StubServer.error(-986, "医院未登记该成员的手机号码");
        }
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        examCodes.put(r.userId() + " " + r.get("patient_id") + " " + r.get("hospital_id"),
                new JSONObject().put("code", code).put("sent", now()).put("verified", false));
        return StubServer.ok().put("msg", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
    }

    /** verify_code/check: -986 no phone for the member, -995 timed out, -996 wrong. */
    private synchronized JSONObject checkExaminationCode(StubServer.Request r) throws Exception {
        JSONObject member = familyMember(r.userId(), r.get("patient_id"));
        if (member == null || member.optString("phone").length() < 11) {
            return StubServer.error(-986, "医院未登记该成员的手机号码");
        }
        JSONObject c = examCodes.get(r.userId() + " " + r.get("patient_id") + " " + r.get("hospital_id"));
        if (c != null && now() - c.getLong("sent") > EXAM_CODE_LIMIT) {
            return StubServer.error(-995, "验证码已过期");
        }
        if (c == null || !c.optString("code").equals(r.get("verify_code").trim())) {
            return StubServer.error(-996, "验证码错误");
        }
        c.put("verified", true);
        return StubServer.ok().put("msg", "验证成功");
    }

    /** examination/list: the member's reports at the hospital, once its code was checked (else -996). */
    private synchronized JSONObject examinationList(StubServer.Request r) throws Exception {
        JSONObject c = examCodes.get(r.userId() + " " + r.get("patient_id") + " " + r.get("hospital_id"));
        if (c == null || !c.optBoolean("verified")) {
            return StubServer.error(-996, "请先验证手机号码");
        }
        JSONObject member = familyMember(r.userId(), r.get("patient_id"));
        String hospitalName = "";
        for (String[] h : HOSPITALS) {
            if (h[0].equals(r.get("hospital_id"))) {
                hospitalName = h[1];
            }
        }
        String idCard = member == null ? "" : member.optString("id_card");
        int gender = idCard.length() == 18 && (idCard.charAt(16) - '0') % 2 == 0 ? 2 : 1;
        JSONArray list = new JSONArray();
        for (String[] e : examinationsOf(member, r.get("hospital_id"))) {
            long time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(e[3]).getTime() / 1000;
            list.put(new JSONObject().put("info_id", e[2]).put("patient_id", member.optInt("id"))
                    .put("name", member.optString("name")).put("gender", gender).put("hospital_name", hospitalName)
                    .put("hospital_image", "").put("report_url", server.baseUrl() + "/check/file/" + e[2] + ".pdf")
                    .put("report_time", time).put("exam_dt", e[3]).put("summary", e[4]));
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject record(String inquiryId, String idCard, String name, String sex, String birthday, String age,
                              String hospital, String addr, String diagnosis, String doctor, String remarks,
                              String state, long insertDt, String[][] projects, String[][] results) throws Exception {
        JSONArray ps = new JSONArray();
        for (String[] p : projects) {
            ps.put(new JSONObject().put("check_name", p[0]).put("check_position", p[1]).put("check_purpose", p[2])
                    .put("check_dt", p[3]));
        }
        JSONArray rs = new JSONArray();
        for (String[] x : results) {
            rs.put(new JSONObject().put("check_name", x[0]).put("check_state", x[1])
                    .put("result_file_url", x[2].isEmpty() ? "" : "/check/file/" + x[2]).put("result_file_type", x[3])
                    .put("suggestion_file_url", x[4].isEmpty() ? "" : "/check/file/" + x[4]).put("suggestion_file_type", x[5]));
        }
        return new JSONObject().put("inquiry_id", inquiryId).put("id_card", idCard).put("patient_name", name)
                .put("patient_sex", sex).put("patient_birthday", birthday).put("patient_age", age)
                .put("hosl_name", hospital).put("hosl_addr", addr).put("check_first_diagnosis", diagnosis)
                .put("check_doc_name", doctor).put("check_doc_remark", remarks).put("check_state", state)
                .put("insert_dt", String.valueOf(insertDt)).put("check_projects", ps).put("check_results", rs);
    }

    /** The names served under /check/file/: the records' result files and the examination reports. */
    private Set<String> checkFiles() throws Exception {
        Set<String> names = new HashSet<>();
        for (JSONObject rec : checkRecords) {
            JSONArray rs = rec.getJSONArray("check_results");
            for (int i = 0; i < rs.length(); i++) {
                for (String k : new String[]{"result_file_url", "suggestion_file_url"}) {
                    String url = rs.getJSONObject(i).getString(k);
                    if (!url.isEmpty()) {
                        names.add(url.substring("/check/file/".length()));
                    }
                }
            }
        }
        for (String[] e : EXAMINATIONS) {
            names.add(e[2] + ".pdf");
        }
        return names;
    }

    /** The record with its file addresses made absolute (the server's own address). */
    private JSONObject withFiles(JSONObject record) throws Exception {
        JSONObject o = new JSONObject(record.toString());
        o.remove("id_card");
        JSONArray rs = o.getJSONArray("check_results");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject x = rs.getJSONObject(i);
            for (String k : new String[]{"result_file_url", "suggestion_file_url"}) {
                if (!x.getString(k).isEmpty()) {
                    x.put(k, server.baseUrl() + x.getString(k));
                }
            }
        }
        return o;
    }

    /** The ID cards of the user's visiting persons. */
    private Set<String> idCardsOf(String userId) {
        Set<String> cards = new HashSet<>();
        RegistrationModule reg = server.module(RegistrationModule.class);
        if (reg != null) {
            for (JSONObject p : reg.patientsOf(userId)) {
                cards.add(p.optString("patient_id_no").toUpperCase(Locale.ROOT));
            }
        }
        return cards;
    }

    private JSONObject checkRecordList(StubServer.Request r) throws Exception {
        Set<String> cards = idCardsOf(r.userId());
        long offset = r.json.optLong("offset_dt", 0);
        int size = Math.max(1, r.json.optInt("page_size", 10));
        int total = 0;
        JSONArray list = new JSONArray();
        for (JSONObject rec : checkRecords) {
            if (!cards.contains(rec.getString("id_card"))) {
                continue;
            }
            total++;
            if ((offset == 0 || Long.parseLong(rec.getString("insert_dt")) < offset) && list.length() < size) {
                list.put(withFiles(rec));
            }
        }
        return StubServer.ok().put("total", total).put("list", list);
    }

    private JSONObject checkRecordDetail(StubServer.Request r) throws Exception {
        Set<String> cards = idCardsOf(r.userId());
        for (JSONObject rec : checkRecords) {
            if (rec.getString("inquiry_id").equals(r.get("inquiry_id")) && cards.contains(rec.getString("id_card"))) {
                return StubServer.ok().put("info", withFiles(rec));
            }
        }
        return StubServer.error(-3, "no such check record");
    }

    private JSONObject checkHospitalList(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] h : HOSPITALS) {
            list.put(new JSONObject().put("id", h[0]).put("name", h[1]).put("check_type_string", "检验报告,检查报告,体检报告"));
        }
        return StubServer.ok().put("list", list);
    }

    private JSONObject reportInfo(StubServer.Request r) throws Exception {
        for (JSONObject rep : reports) {
            if (rep.getString("check_no").equalsIgnoreCase(r.get("check_no").trim())
                    && rep.getString("hospital_id").equals(r.get("hospital_id"))
                    && rep.getString("id_card").equalsIgnoreCase(r.get("id_card"))
                    && rep.getString("name").equals(r.get("patient_name"))) {
                return StubServer.ok().put("info", rep.getJSONObject("report"));
            }
        }
        return StubServer.error(-3, "no such report");
    }
}
