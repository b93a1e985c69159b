/*
 * Stand-in backend, registration orders: the hospital bookings a user makes, their list, detail,
 * cancel, delete and refund, the check items a booking may add, and the province platform's
 * sign-in and index address. Not the real backend.
 *
 *   /reg/registration/gz/order/create  hospital_id, patient_id, osid (queue slot id, "" otherwise),
 *        pro_code, regist_dt ("date,scheduling"), doc_id, doc_name, widget_id, widget_value,
 *        pay_way (1 online, 2 at the hospital), check_items (JSON array text), medical_book_price,
 *        medical_card_price -> info {order}; the patient is one of the user's family members
 *        (CoreModule) or visiting persons (RegistrationModule), else -3; a full slot -1005
 *   /reg/registration/gz/order/create_child  the same with children_name, children_birthday,
 *        children_sex, proxy_name, proxy_certificate_no, proxy_phone, proxy_address and reg_info
 *        {docId, docName, regDate, scheduling} instead of the patient -> info {order}
 *   /reg/registration/order/create  scid (walk-in shift), patient_id, patient_name, certificate_no,
 *        phone, widget_id, widget_value -> order_id; an unknown shift -3, a full one -1005
 *   /reg/registration/gz/order/list  insert_dt (0: newest; else orders made before it), page_size
 *        -> total, list [order], province_url: the province platform's page once the user passed the
 *        province sign-in, else ""
 *   /reg/registration/gz/order/detail  order_id -> info {order}; unknown -3
 *   /reg/registration/gz/order/cancel  order_id -> msg; the place goes back to the schedule; an
 *        order already cancelled -1006; a paid order goes on to refunding (pay_state 5)
 *   /reg/registration/gz/order/delete  order_id -> msg; only cancelled or finished orders (-1007)
 *   /reg/registration/v2/order/refund (op 3032) orderId -> message; a cancelled paid order
 *        becomes refunded (pay_state 6); anything else -1008
 *   /reg/registration/gz/check_items  hospital_id, dept_id -> list [{check_id, check_name,
 *        dept_id, impl_dept_id, cost}] (the lab's checks; none for a department RegistrationModule
 *        does not have)
 *   /reg/registration/province/index  province_no -> url (the province platform's page for this user)
 *   /province/index.html  province_no, user_id: the province platform's page (HTML), naming the hospital and
 *        the person the user signed in to the province platform as (masked), else asking for the sign-in
 *   /reg/pes/province_login  real_name, id_card, bank_card, phone_num -> msg; an ID card that is
 *        not 17 digits and a digit or X: -4001; passing keeps the details as the user's real name
 *        (CoreModule.setRealName, read back by getRealNameAuthForBank)
 * The first booking screens (ui/registration) use the older names:
 *   /reg/common/sms (op 3012) user_tel -> message; sends a six-digit code (lastSmsCode); a phone
 *        that is not 11 digits starting with 1: -1009
 *   /reg/common/sms/CODE (op 3013) user_tel -> message; not the code last sent to it: -1010
 *   /reg/registration/order/list (op 3009) timeStamp, pageSize -> total, list [{orderId, patientName,
 *        hospitalName, hdeptName, expertName, timeRange, shiftDate (seconds), insert_dt, is_gh300}]
 *   /reg/registration/order/detail (op 3010) orderId -> info {order {orderId, orderState, payState,
 *        patientName, certificateNo, birthday, sex, phone, hospitalName, hdeptName, expertName,
 *        clinicAddr, clinicName, regFee, shiftDate, timeRange, widgetId, widgetValue, createTime ...}}
 *   /reg/registration/order/cancel (op 3008) orderId -> info {responseCode 0, message} (as
 *        gz/order/cancel: an order already cancelled -1006)
 * An order {order_id, order_state (1 waiting to pay, 2 cancelled, 4 booked), pay_state (0 paid,
 * 9 pays at the hospital, 2 unpaid, 5 refunding, 6 refunded), surplus_pay_dt (seconds left of
 * 15 minutes), hospital, department, expert, slot, patient, fees}. An online order stays unpaid
 * until a test pays it through CoreModule.payOrder(order_id) (after the app asked to pay it), so
 * the order and pay/pay_state agree; one not paid within the 15 minutes is cancelled and its place
 * goes back to the schedule.
 */
package cn.velmeria.stub.server;

import static cn.velmeria.stub.server.StubServer.parseInt;
import static cn.velmeria.stub.server.StubServer.parseLong;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RegistrationOrderModule implements StubServer.Module {
    public static final int NO_SUCH = -3;
    public static final int SLOT_FULL = -1005;
    public static final int ALREADY_CANCELLED = -1006;
    public static final int NOT_DELETABLE = -1007;
    public static final int NOT_REFUNDABLE = -1008;
    public static final int BAD_ID_CARD = -4001;
    public static final int BAD_PHONE = -1009;
    public static final int CODE_WRONG = -1010;
    private static final int PAY_SECONDS = 15 * 60;

    private StubServer server;
    /** Order id -> order, in the order they were made. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() / 1000 * 100);
    private long lastInsert;
    /** Phone -> the SMS code sent to it and not yet used. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    /** User -> the details the user passed the province sign-in with. */
    private final Map<String, JSONObject> provinceSignIns = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.path("/reg/registration/gz/order/create", r -> create(r, false));
        server.path("/reg/registration/gz/order/create_child", r -> create(r, true));
        server.path("/reg/registration/order/create", this::createWalkIn);
        server.path("/reg/registration/gz/order/list", this::list);
        server.path("/reg/registration/gz/order/detail", this::detail);
        server.path("/reg/registration/gz/order/cancel", this::cancel);
        server.path("/reg/registration/gz/order/delete", this::delete);
        server.path("/reg/registration/v2/order/refund", this::refund);
        server.path("/reg/registration/gz/check_items", this::checkItems);
        server.path("/reg/registration/province/index", this::provinceIndex);
        server.path("/reg/pes/province_login", this::provinceLogin);
        server.raw("/province/index.html", this::provincePage);
        server.path("/reg/common/sms", this::sendSms);
        server.path("/reg/common/sms/", this::checkSms);
        server.path("/reg/registration/order/list", this::oldList);
        server.path("/reg/registration/order/detail", this::oldDetail);
        server.path("/reg/registration/order/cancel", this::oldCancel);
    }

    /** The SMS code last sent to the phone (what the user reads on the phone), null when none. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The orders the user made, newest first, with their states as now. */
    public synchronized List<JSONObject> ordersOf(String userId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders.values()) {
            if (o.optString("user_id").equals(userId)) {
                list.add(0, view(o));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ handlers

    private JSONObject create(StubServer.Request r, boolean child) throws Exception {
        RegistrationModule reg = server.module(RegistrationModule.class);
        String regDate;
        int scheduling;
        String[] dt = r.get("regist_dt").split(",");
        regDate = dt[0];
        scheduling = dt.length > 1 ? parseInt(dt[1]) : 0;
        String scheduleId = r.get("osid");
        if (scheduleId.isEmpty()) {
            scheduleId = reg.noQueueScheduleId(r.get("pro_code"), regDate, scheduling);
        }
        JSONObject schedule = scheduleId == null ? null : reg.schedule(scheduleId);
        if (schedule == null) {
            return StubServer.error(NO_SUCH, "no such shift");
        }
        JSONObject order = new JSONObject();
        if (child) {
            order.put("patient_name", r.get("children_name")).put("certificate_no", "")
                    .put("proxy_name", r.get("proxy_name")).put("proxy_certificate_no", r.get("proxy_certificate_no"))
                    .put("proxy_phone", r.get("proxy_phone")).put("proxy_address", r.get("proxy_address"))
                    .put("children_birthday", r.get("children_birthday")).put("children_sex", parseInt(r.get("children_sex")));
        } else {
            JSONObject patient = findPatient(r.userId(), r.get("patient_id"));
            if (patient == null) {
                return StubServer.error(NO_SUCH, "no such patient");
            }
            order.put("patient_id", r.get("patient_id"))
                    .put("patient_name", patient.optString("name", patient.optString("patient_name")))
                    .put("certificate_no", patient.optString("id_card", patient.optString("patient_id_no")))
                    .put("phone", patient.optString("phone", patient.optString("patient_phone")));
        }
        if (!reg.takeSlot(scheduleId)) {
            return StubServer.error(SLOT_FULL, "号源已满");
        }
        float checkFee = 0;
        JSONArray checks = new JSONArray();
        if (!r.get("check_items").isEmpty()) {
            JSONArray items = new JSONArray(r.get("check_items"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject c = items.getJSONObject(i);
                checks.put(new JSONObject().put("check_name", c.optString("check_name")).put("cost", money(c.optDouble("cost"))));
                checkFee += c.optDouble("cost");
            }
        }
        int payWay = child ? parseInt(r.get("pay_type")) : parseInt(r.get("pay_way"));
        fill(order, r.userId(), scheduleId, schedule, payWay);
        order.put("widget_id", r.get("widget_id")).put("widget_value", r.get("widget_value"))
                .put("medical_book_price", money(parseDouble(r.get("medical_book_price"))))
                .put("medical_card_price", money(parseDouble(r.get("medical_card_price"))))
                .put("check_items", checks)
                .put("check_fee", checkFee);
        synchronized (this) {
            orders.put(order.getString("order_id"), order);
            return StubServer.ok().put("info", view(order));
        }
    }

    private JSONObject createWalkIn(StubServer.Request r) throws Exception {
        RegistrationModule reg = server.module(RegistrationModule.class);
        String scheduleId = r.get("scid");
        JSONObject schedule = reg.schedule(scheduleId);
        if (schedule == null) {
            return StubServer.error(NO_SUCH, "no such shift");
        }
        if (!reg.takeSlot(scheduleId)) {
            return StubServer.error(SLOT_FULL, "号源已满");
        }
        JSONObject order = new JSONObject().put("patient_id", r.get("patient_id"))
                .put("patient_name", r.get("patient_name")).put("certificate_no", r.get("certificate_no"))
                .put("phone", r.get("phone")).put("widget_id", r.get("widget_id")).put("widget_value", r.get("widget_value"))
                .put("medical_book_price", "0.00").put("medical_card_price", "0.00").put("check_items", new JSONArray());
        fill(order, r.userId(), scheduleId, schedule, 2);
        synchronized (this) {
            orders.put(order.getString("order_id"), order);
        }
        return StubServer.ok().put("order_id", order.getString("order_id"));
    }

    private synchronized JSONObject list(StubServer.Request r) throws Exception {
        long before = parseLong(r.get("insert_dt"));
        int size = parseInt(r.get("page_size"));
        List<JSONObject> mine = ordersOf(r.userId());
        JSONArray page = new JSONArray();
        for (JSONObject o : mine) {
            if ((before == 0 || o.getLong("insert_dt") < before) && (size <= 0 || page.length() < size)) {
                page.put(o);
            }
        }
        return StubServer.ok().put("total", mine.size()).put("list", page)
                .put("province_url", provinceSignIns.containsKey(r.userId()) ? provinceUrl("", r.userId()) : "");
    }

    private synchronized JSONObject detail(StubServer.Request r) throws Exception {
        JSONObject o = own(r, r.get("order_id"));
        if (o == null) {
            return StubServer.error(NO_SUCH, "no such order");
        }
        return StubServer.ok().put("info", view(o));
    }

    private synchronized JSONObject cancel(StubServer.Request r) throws Exception {
        JSONObject o = own(r, r.get("order_id"));
        if (o == null) {
            return StubServer.error(NO_SUCH, "no such order");
        }
        if (o.optInt("cancelled") == 1) {
            return StubServer.error(ALREADY_CANCELLED, "订单已取消");
        }
        boolean wasPaid = isPaid(o);
        o.put("cancelled", 1);
        if (wasPaid) {
            o.put("refund_state", 5);
        }
        server.module(RegistrationModule.class).freeSlot(o.getString("schedule_id"));
        return StubServer.ok().put("msg", "取消成功");
    }

    private synchronized JSONObject delete(StubServer.Request r) throws Exception {
        JSONObject o = own(r, r.get("order_id"));
        if (o == null) {
            return StubServer.error(NO_SUCH, "no such order");
        }
        if (o.optInt("cancelled") != 1) {
            return StubServer.error(NOT_DELETABLE, "订单不能删除");
        }
        orders.remove(o.getString("order_id"));
        return StubServer.ok().put("msg", "删除成功");
    }

    private synchronized JSONObject refund(StubServer.Request r) throws Exception {
        JSONObject o = own(r, r.get("orderId"));
        if (o == null) {
            return StubServer.error(NO_SUCH, "no such order");
        }
        if (o.optInt("cancelled") != 1 || o.optInt("refund_state") != 5) {
            return StubServer.error(NOT_REFUNDABLE, "订单不能退款");
        }
        o.put("refund_state", 6);
        return StubServer.ok().put("message", "退款成功");
    }

    private JSONObject checkItems(StubServer.Request r) throws Exception {
        JSONObject json = new JSONObject().put("hospital_id", r.get("hospital_id")).put("hdept_id", r.get("dept_id"));
        JSONObject dept = server.call("/reg/registration/expert/detail", json).optJSONObject("dept_info");
        if (dept == null || !dept.optString("id").equals(r.get("dept_id"))) {
            return StubServer.ok().put("list", new JSONArray());
        }
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("check_id", "C1").put("check_name", "血常规").put("dept_id", r.get("dept_id"))
                        .put("impl_dept_id", "LAB").put("cost", 20))
                .put(new JSONObject().put("check_id", "C2").put("check_name", "尿常规").put("dept_id", r.get("dept_id"))
                        .put("impl_dept_id", "LAB").put("cost", 15));
        return StubServer.ok().put("list", list);
    }

    private JSONObject provinceIndex(StubServer.Request r) throws Exception {
        return StubServer.ok().put("url", provinceUrl(r.get("province_no"), r.userId()));
    }

    /** The province platform's page for the hospital (none: the platform's own) and the user. */
    private String provinceUrl(String provinceNo, String userId) throws Exception {
        return server.baseUrl() + "/province/index.html?province_no=" + URLEncoder.encode(provinceNo, "UTF-8")
                + "&user_id=" + URLEncoder.encode(userId, "UTF-8");
    }

    /** Keeps the first head and last tail characters and stars the rest. */
    private static String mask(String s, int head, int tail) {
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            b.append('*');
        }
        return b.append(s.substring(s.length() - tail)).toString();
    }

    /** The province platform's page: the hospital and whom the user signed in as there. */
    private StubServer.Response provincePage(StubServer.Request r) throws Exception {
        String[] h = RegistrationModule.findHospital(r.get("province_no"));
        JSONObject who = provinceSignIns.get(r.get("user_id"));
        String title = h == null ? "省预约挂号平台" : h[1];
        StringBuilder body = new StringBuilder();
        if (who == null) {
            body.append("<p>请先完成省平台实名登录。</p>");
        } else {
            String name = who.getString("real_name");
            String idCard = who.getString("id_card");
            body.append("<p>就诊人：").append(mask(name, 1, 0)).append("</p>")
                    .append("<p>身份证：").append(mask(idCard, 3, 2)).append("</p>")
                    .append("<p>手机：").append(mask(who.getString("phone_num"), 3, 4)).append("</p>");
            if (h != null) {
                body.append("<p>").append(h[2]).append("　").append(h[6]).append("</p>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject provinceLogin(StubServer.Request r) throws Exception {
        if (!r.get("id_card").trim().matches("\\d{17}[\\dXx]")) {
            return StubServer.error(BAD_ID_CARD, "身份证号码有误");
        }
        server.module(CoreModule.class).setRealName(r.userId(), r.get("real_name").trim(), r.get("id_card").trim(),
                r.get("bank_card").trim(), r.get("phone_num").trim());
        provinceSignIns.put(r.userId(), new JSONObject().put("real_name", r.get("real_name").trim())
                .put("id_card", r.get("id_card").trim()).put("phone_num", r.get("phone_num").trim()));
        return StubServer.ok().put("msg", "实名认证成功");
    }

    // ------------------------------------------------- the first booking screens (ui/registration)

    private synchronized JSONObject sendSms(StubServer.Request r) throws Exception {
        String phone = r.get("user_tel");
        if (!phone.matches("1\\d{10}")) {
            return StubServer.error(BAD_PHONE, "手机号码有误");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return StubServer.ok().put("message", "验证码已发送");
    }

    /** common/sms/CODE: the code must be the one last sent to user_tel; it is used up. */
    private synchronized JSONObject checkSms(StubServer.Request r) throws Exception {
        String code = r.path.substring("/reg/common/sms/".length());
        String phone = r.get("user_tel");
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return StubServer.error(CODE_WRONG, "验证码错误");
        }
        smsCodes.remove(phone);
        return StubServer.ok().put("message", "验证成功");
    }

    /** registration/order/list (op 3009): timeStamp (0: newest; else before it), pageSize. */
    private synchronized JSONObject oldList(StubServer.Request r) throws Exception {
        long before = parseLong(r.get("timeStamp"));
        int size = parseInt(r.get("pageSize"));
        List<JSONObject> mine = ordersOf(r.userId());
        JSONArray page = new JSONArray();
        for (JSONObject o : mine) {
            if ((before == 0 || o.getLong("insert_dt") < before) && (size <= 0 || page.length() < size)) {
                Date day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                        .parse(o.optString("shift_date"));
                page.put(new JSONObject().put("orderId", o.optString("order_id")).put("patientName", o.optString("patient_name"))
                        .put("hospitalName", o.optString("hospital_name")).put("hdeptName", o.optString("hdept_name"))
                        .put("expertName", o.optString("expert_name")).put("timeRange", o.optInt("time_range"))
                        .put("shiftDate", day.getTime() / 1000).put("insert_dt", o.getLong("insert_dt"))
                        .put("is_gh300", Integer.parseInt(RegistrationModule.findHospital(o.optString("hospital_id"))[7])));
            }
        }
        return StubServer.ok().put("total", mine.size()).put("list", page);
    }

    /** registration/order/detail (op 3010): orderId -> info.order, in the first screens' names. */
    private synchronized JSONObject oldDetail(StubServer.Request r) throws Exception {
        JSONObject o = own(r, r.get("orderId"));
        if (o == null) {
            return StubServer.error(NO_SUCH, "no such order");
        }
        JSONObject v = view(o);
        String idCard = v.optString("certificate_no");
        boolean full = idCard.length() == 18;
        JSONObject order = new JSONObject().put("orderId", v.optString("order_id"))
                .put("orderState", String.valueOf(v.optInt("order_state"))).put("payState", String.valueOf(v.optInt("pay_state")))
                .put("patientName", v.optString("patient_name")).put("certificateType", "1").put("certificateNo", idCard)
                .put("birthday", full ? idCard.substring(6, 14) : "")
                .put("sex", full ? ((idCard.charAt(16) - '0') % 2 == 1 ? "1" : "2") : "")
                .put("phone", v.optString("phone")).put("hospitalId", v.optString("hospital_id"))
                .put("hospitalName", v.optString("hospital_name")).put("hdeptId", v.optString("hdept_id"))
                .put("hdeptName", v.optString("hdept_name")).put("expertId", v.optString("expert_id"))
                .put("expertName", v.optString("expert_name")).put("clinicAddr", v.optString("clinic_addr"))
                .put("clinicName", v.optString("clinic_name")).put("regFee", v.optString("reg_fee"))
                .put("serviceFee", v.optString("service_fee")).put("shiftDate", v.optString("shift_date"))
                .put("timeRange", String.valueOf(v.optInt("time_range"))).put("timeSection", v.optString("time_section"))
                .put("widgetId", v.optString("widget_id")).put("widgetValue", v.optString("widget_value"))
                .put("createTime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                        .format(new Date(v.getLong("insert_dt"))));
        return StubServer.ok().put("info", new JSONObject().put("order", order));
    }

    /** registration/order/cancel (op 3008): orderId -> info {responseCode 0, message}; the place goes back. */
    private JSONObject oldCancel(StubServer.Request r) throws Exception {
        JSONObject json = new JSONObject().put("user_id", r.userId()).put("order_id", r.get("orderId"));
        JSONObject answer = server.call("/reg/registration/gz/order/cancel", json);
        if (answer.optInt("code") != 0) {
            return answer;
        }
        return StubServer.ok().put("info", new JSONObject().put("responseCode", 0).put("message", answer.optString("msg")));
    }

    // ------------------------------------------------------------------ helpers

    /** Fills the order's ids, time, slot, hospital, department, expert and registration fee. */
    private void fill(JSONObject order, String userId, String scheduleId, JSONObject schedule, int payWay) throws Exception {
        long now;
        synchronized (this) {
            now = Math.max(System.currentTimeMillis(), lastInsert + 1);
            lastInsert = now;
        }
        order.put("order_id", String.valueOf(nextId.incrementAndGet())).put("user_id", userId)
                .put("schedule_id", scheduleId).put("insert_dt", now).put("pay_way", payWay)
                .put("create_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(now)))
                .put("hospital_id", schedule.optString("hospital_id")).put("hdept_id", schedule.optString("hdept_id"))
                .put("expert_id", schedule.optString("expert_id"))
                .put("shift_date", schedule.optString("date").replace("-", ""))
                .put("time_range", schedule.optInt("section")).put("time_section", schedule.optString("start"))
                .put("igs_order", schedule.optString("order")).put("clinic_name", schedule.optString("clinic"))
                .put("reg_fee", money(schedule.optDouble("fee", 0))).put("service_fee", "0.00");
        JSONObject json = new JSONObject().put("hospital_id", schedule.optString("hospital_id"))
                .put("hdept_id", schedule.optString("hdept_id")).put("expert_id", schedule.optString("expert_id"));
        JSONObject answer = server.call("/reg/registration/expert/detail", json);
        JSONObject hospital = answer.optJSONObject("hospital_info");
        JSONObject dept = answer.optJSONObject("dept_info");
        JSONObject expert = answer.optJSONObject("expert_info");
        order.put("hospital_name", hospital == null ? "" : hospital.optString("name"))
                .put("clinic_addr", hospital == null ? "" : hospital.optString("address"))
                .put("service_tel", hospital == null ? "" : hospital.optString("phone"))
                .put("hdept_name", dept == null ? "" : dept.optString("dept_name"))
                .put("expert_name", expert == null ? "" : expert.optString("name"))
                .put("expert_photo", expert == null ? "" : expert.optString("face", expert.optString("pic")));
    }

    /** An online order left unpaid past its 15 minutes is cancelled; its place goes back. */
    private void expire(JSONObject o) throws Exception {
        if (o.optInt("pay_way") == 1 && o.optInt("cancelled") != 1 && !isPaid(o)
                && System.currentTimeMillis() - o.getLong("insert_dt") >= PAY_SECONDS * 1000L) {
            o.put("cancelled", 1);
            server.module(RegistrationModule.class).freeSlot(o.getString("schedule_id"));
        }
    }

    /** The order as the app reads it, with its states as of now. */
    private JSONObject view(JSONObject o) throws Exception {
        expire(o);
        JSONObject v = new JSONObject(o.toString());
        v.remove("user_id");
        boolean online = o.optInt("pay_way") == 1;
        int surplus = (int) Math.max(0, PAY_SECONDS - (System.currentTimeMillis() - o.getLong("insert_dt")) / 1000);
        int orderState;
        int payState;
        if (o.optInt("cancelled") == 1) {
            orderState = 2;
            payState = o.has("refund_state") ? o.getInt("refund_state") : (online ? 2 : 9);
        } else if (!online) {
            orderState = 4;
            payState = 9;
        } else if (isPaid(o)) {
            orderState = 4;
            payState = 0;
        } else {
            orderState = 1;
            payState = 2;
        }
        return v.put("order_state", orderState).put("pay_state", payState)
                .put("surplus_pay_dt", orderState == 1 ? surplus : 0)
                .put("pay_type", online ? "在线支付" : "到院支付");
    }

    private boolean isPaid(JSONObject o) {
        String id = o.optString("order_id");
        CoreModule core = server.module(CoreModule.class);
        return core != null && core.isPaid(id);
    }

    private JSONObject own(StubServer.Request r, String orderId) throws Exception {
        JSONObject o = orders.get(orderId);
        if (o == null || !o.optString("user_id").equals(r.userId())) {
            return null;
        }
        expire(o);
        return o;
    }

    /** A family member (CoreModule) or visiting person (RegistrationModule) of the user by id. */
    private JSONObject findPatient(String userId, String patientId) throws Exception {
        JSONObject json = new JSONObject().put("user_id", userId);
        JSONArray family = server.call("/reg/user/family_list", json).optJSONArray("list");
        for (int i = 0; family != null && i < family.length(); i++) {
            if (family.getJSONObject(i).optString("id").equals(patientId)) {
                return family.getJSONObject(i);
            }
        }
        for (JSONObject p : server.module(RegistrationModule.class).patientsOf(userId)) {
            if (p.optString("id").equals(patientId)) {
                return p;
            }
        }
        return null;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
