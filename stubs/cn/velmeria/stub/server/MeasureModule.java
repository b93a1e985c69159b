/*
 * Stand-in backend, measuring part: the user's readings, their ratings, device binding, the
 * supported devices and the LaYa meter's readings. Not the real backend.
 *
 * Health server ops (json with user_id; every reading is kept per user and record type):
 *   1015 save a reading: record_type ("1", "1,4", ",4", "2", "3", "5", "11", "12"), insert_dt
 *        "yyyy-MM-dd HH:mm:ss" and the values of the type (systolic_value, diastolic_value,
 *        is_medication, heart_rate_value, blood_sugar, user_state, step_num, sleep_time,
 *        deep_sleep_time, height, weight, ...) -> list.{type} = {desc, color_value, insert_dt,
 *        range_desc, color_value_per} (a weight also gets the body composition entries
 *        "10","15","14","7","8","9","16","17" with bmi, fat_rate, muscle_rate, bmr, water_rate,
 *        visceral_rate, bone_value, protein_value); it replaces the reading of the type held at insert_dt
 *   1013 the readings of record_type (by insert_dt, newest first) -> list[] with the values and their
 *        rating (a body composition type gives each weighing's entry of it as 1015 does, with short_desc);
 *        act_type 2 deletes the reading saved at insert_dt instead
 *   (1033, the readings of a type between two dates, is answered by ReportModule)
 *   1012 the supported devices (shipped below, each with its page /web/device/{type}.html as
 *        buy_url) -> token, list[]; a request that already holds the current token gets NO_DATA
 *        (nothing new)
 *   1034 bind (action_type 1) or unbind (2) a device: device_sn, device_type; 1035 who has bound
 *        device_sn -> user_id; 1036 the user's bound devices -> list[]
 *   1101 save a LaYa reading (record_type 5/18/19/20, value, user_state, user_gender) -> data;
 *   1102 the latest of record_type -> data; 1103 page/page_size of record_type -> list[];
 *        -102 when there is none
 * Session request /reg/pes/getMeasureNotification (uid): the blood pressure and sugar readings
 * that devices the user has bound here (1034) sent since the last answer (a GSM device sends its
 * own, op 1015 with its device_id) -> measure_numbers, list[] per device {device_id, begin_dt,
 * end_dt, data_count}.
 * Ratings use the app's colour numbers (ColorUtil: 6, 12, 13 normal; 1-5 below; 7-11 above):
 * blood pressure ideal below 120/80 (12), normal (6), high normal from 130/85 (8), hypertension
 * grade 1 from 140/90 (9), 2 from 160/100 (10), 3 from 180/110 (11), low below 90/60 (2); blood
 * sugar normal 3.9-6.1 fasting (user_state 1,3,4,6,8,10), else 3.9-7.8; heart rate 60-100; steps
 * from 6000; sleep 6-9 h; height 150-190 cm; weight by BMI 18.5-24 (偏瘦 below, 超重 from 24, 肥胖
 * from 28) with the height sent, else the user's latest height reading, else the card's, else
 * 170 cm; body composition against healthy ranges by gender (0 male): fat rate 10-20 % (20-30 %),
 * muscle (lean mass) 76-86 % (66-76 %), water 55-65 % (45-60 %), visceral fat 1-9, bone 2.5-3.2 kg
 * (1.8-2.5 kg), protein 16-20 %, basal metabolism within a tenth of 10 x weight + 6.25 x height
 * - 5 x age (from the user's birthday, else 30) + 5 (- 161) on the weight of BMI 22 at the height
 * (the same formula on the weighing's own weight is the basal metabolism of a weighing that
 * carries none); another value the weighing does not carry is not rated. LaYa range texts: glucose as blood sugar, uric acid 150-420 (male) or
 * 90-360, cholesterol below 5.2, triglyceride below 1.7 ("正常", "偏高", "偏低").
 */
package cn.velmeria.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MeasureModule implements StubServer.Module {

    public static final int NO_DATA = -102;
    static final String NORMAL = "正常";
    static final String HIGH = "偏高";
    static final String LOW = "偏低";

    /** user id -> the user's readings, oldest first (each a stored request with its record type). */
    final Map<String, List<JSONObject>> readings = new ConcurrentHashMap<>();
    /** user id -> the user's LaYa readings, oldest first. */
    final Map<String, List<JSONObject>> layaReadings = new ConcurrentHashMap<>();
    /** device sn -> the user who bound it and the device type. */
    final Map<String, JSONObject> bindings = new ConcurrentHashMap<>();
    /** The readings that a new data answer has already counted. */
    private final Set<JSONObject> notified = Collections.newSetFromMap(new IdentityHashMap<JSONObject, Boolean>());
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.op(1015, this::save);
        server.op(1013, this::records);
        server.op(1012, r -> supportDevices(r.json.optString("token")));
        server.raw("/web/device/", this::devicePage);
        server.path("/reg/pes/getMeasureNotification", this::measureNotification);
        server.op(1034, this::bind);
        server.op(1035, this::binder);
        server.op(1036, this::bound);
        server.op(1101, this::layaSave);
        server.op(1102, this::layaLatest);
        server.op(1103, this::layaList);
    }

    /** The LaYa readings a user has kept, oldest first (for tests). */
    public synchronized List<JSONObject> layaReadingsOf(String userId) {
        return new ArrayList<>(list(layaReadings, userId));
    }

    /** The readings a user has kept of one record type (for tests). */
    public synchronized List<JSONObject> readingsOf(String userId, int type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : list(readings, userId)) {
            if (o.optInt("type") == type) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> m, String user) {
        return m.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- readings ----

    synchronized JSONObject save(StubServer.Request r) throws Exception {
        JSONObject j = r.json;
        String insertDt = j.optString("insert_dt", "");
        if (insertDt.isEmpty()) {
            insertDt = now();
        }
        JSONObject result = StubServer.ok();
        JSONObject out = new JSONObject();
        for (String t : j.optString("record_type", "").split(",")) {
            if (t.trim().isEmpty()) {
                continue;
            }
            int type = Integer.parseInt(t.trim());
            JSONObject reading = new JSONObject(j.toString());
            reading.put("type", type);
            reading.put("insert_dt", insertDt);
            if (type == 3 && reading.optDouble("height", 0) <= 0) {
                reading.put("height", heightOf(r.userId()));
            }
            // A reading sent again (same type and time) replaces the one held, which stays reminded.
            List<JSONObject> mine = list(readings, r.userId());
            for (int i = mine.size() - 1; i >= 0; i--) {
                JSONObject held = mine.get(i);
                if (held.optInt("type") == type && held.optString("insert_dt").equals(insertDt)) {
                    mine.remove(i);
                    if (notified.remove(held)) {
                        notified.add(reading);
                    }
                }
            }
            mine.add(reading);
            out.put(String.valueOf(type), rated(reading, type));
            if (type == 3) {
                AccountModule.User u = server.module(AccountModule.class).user(StubServer.parseInt(r.userId()));
                composition(reading, out, ReportModule.age(u == null ? "" : String.valueOf(u.birthday)));
            }
        }
        if (out.length() == 0) {
            return StubServer.error(-1, "no record_type");
        }
        result.put("list", out);
        return result;
    }

    synchronized JSONObject records(StubServer.Request r) throws Exception {
        int type = r.json.optInt("record_type");
        List<JSONObject> mine = list(readings, r.userId());
        if (r.json.optInt("act_type") == 2) {
            String dt = r.json.optString("insert_dt");
            mine.removeIf(o -> o.optInt("type") == type && o.optString("insert_dt").equals(dt));
            return StubServer.ok();
        }
        JSONArray arr = new JSONArray();
        List<JSONObject> byTime = new ArrayList<>(mine);
        byTime.sort((a, b) -> a.optString("insert_dt").compareTo(b.optString("insert_dt")));
        for (int i = byTime.size() - 1; i >= 0; i--) {
            JSONObject kind = byTime.get(i).optInt("type") == 3 ? kind(r.userId(), byTime.get(i), type) : null;
            if (kind != null || byTime.get(i).optInt("type") == type) {
                arr.put(kind != null ? kind : record(byTime.get(i), type));
            }
        }
        return StubServer.ok().put("list", arr);
    }

    /** A weighing's body composition entry of the type (7-10, 14-17) as save rates it, with short_desc; null when it holds none. */
    JSONObject kind(String user, JSONObject weighing, int type) throws Exception {
        AccountModule.User u = server.module(AccountModule.class).user(StubServer.parseInt(user));
        JSONObject out = new JSONObject().put("3", new JSONObject());
        composition(new JSONObject(weighing.toString()), out, ReportModule.age(u == null ? "" : String.valueOf(u.birthday)));
        JSONObject o = type == 3 ? null : out.optJSONObject(String.valueOf(type));
        return o == null || !o.has("color_value") ? null : o.put("short_desc", o.getString("desc"));
    }

    /** A stored reading as the record lists give it: its values and its rating. */
    private static JSONObject record(JSONObject reading, int type) throws Exception {
        JSONObject o = new JSONObject(reading.toString());
        JSONObject rating = rated(reading, type);
        o.put("color_value", rating.getString("color_value"));
        o.put("color_value_per", rating.getString("color_value_per"));
        o.put("range_desc", rating.getString("range_desc"));
        o.put("short_desc", rating.getString("desc"));
        o.put("bone_value", reading.optDouble("bone_mass", 0));
        o.put("visceral_rate", reading.optInt("visceral_fat", 0));
        return o;
    }

    /**
     * The rating of one reading: {desc, color_value, insert_dt, range_desc, color_value_per}. The
     * colour numbers are the app's (ColorUtil): 6, 12 and 13 normal, 1 to 5 below, 7 to 11 above.
     */
    static JSONObject rated(JSONObject v, int type) throws Exception {
        String desc;
        int color;
        String range;
        double per;
        switch (type) {
            case 1: {
                int sys = v.optInt("systolic_value");
                int dia = v.optInt("diastolic_value");
                range = "90-139/60-89 mmHg";
                per = position(sys, 90, 180);
                if (sys < 90 || dia < 60) {
                    desc = "血压偏低";
                    color = 2;
                } else if (sys >= 180 || dia >= 110) {
                    desc = "重度高血压";
                    color = 11;
                } else if (sys >= 160 || dia >= 100) {
                    desc = "中度高血压";
                    color = 10;
                } else if (sys >= 140 || dia >= 90) {
                    desc = "轻度高血压";
                    color = 9;
                } else if (sys >= 130 || dia >= 85) {
                    desc = "正常高值";
                    color = 8;
                } else if (sys >= 120 || dia >= 80) {
                    desc = "血压正常";
                    color = 6;
                } else {
                    desc = "理想血压";
                    color = 12;
                }
                break;
            }
            case 4: {
                int hr = v.optInt("heart_rate_value");
                range = "60-100 次/分";
                per = position(hr, 40, 120);
                desc = hr < 60 ? "心率过缓" : hr > 100 ? "心率过速" : "心率正常";
                color = hr < 60 ? 3 : hr > 100 ? 9 : 6;
                break;
            }
            case 5: {
                double bs = v.optDouble("blood_sugar", 0);
                boolean fasting = fasting(v.optInt("user_state"));
                double max = fasting ? 6.1 : 7.8;
                double high = fasting ? 7.0 : 11.1;
                range = "3.9-" + max + " mmol/L";
                per = position(bs, 2.8, high + 2);
                if (bs < 2.8) {
                    desc = "低血糖";
                    color = 3;
                } else if (bs < 3.9) {
                    desc = "血糖偏低";
                    color = 5;
                } else if (bs <= max) {
                    desc = "血糖正常";
                    color = 6;
                } else if (bs <= high) {
                    desc = "血糖偏高";
                    color = 7;
                } else {
                    desc = "高血糖";
                    color = 9;
                }
                break;
            }
            case 11: {
                int steps = v.optInt("step_num");
                range = "6000 步以上";
                per = Math.min(1, steps / 10000.0);
                desc = steps >= 6000 ? "已达标" : "未达标";
                color = steps >= 6000 ? 6 : steps >= 3000 ? 12 : 8;
                break;
            }
            case 12: {
                double h = v.optDouble("sleep_time", 0);
                range = "6-9 小时";
                per = position(h, 4, 11);
                desc = h < 6 ? "睡眠不足" : h > 9 ? "睡眠过长" : "睡眠正常";
                color = h < 6 ? 5 : h > 9 ? 8 : 6;
                break;
            }
            case 2: {
                int h = v.optInt("height");
                range = "150-190 cm";
                per = position(h, 130, 210);
                desc = "身高" + level(h, 150, 190);
                color = h > 190 ? 8 : h < 150 ? 3 : 6;
                break;
            }
            default: {
                double m = v.optDouble("height", 170) / 100;
                double bmi = bmi(v.optDouble("weight", 0), m * 100);
                range = String.format(Locale.US, "%.1f-%.1f kg", 18.5 * m * m, 24 * m * m);
                per = position(bmi, 15, 32);
                desc = bmi < 18.5 ? "体重偏瘦" : bmi >= 28 ? "体重肥胖" : bmi >= 24 ? "体重超重" : "体重" + NORMAL;
                color = bmiColor(bmi);
                break;
            }
        }
        JSONObject o = new JSONObject();
        o.put("desc", desc);
        o.put("color_value", String.valueOf(color));
        o.put("insert_dt", v.optString("insert_dt"));
        o.put("range_desc", range);
        o.put("color_value_per", String.valueOf((float) per));
        return o;
    }

    private static boolean fasting(int userState) {
        return userState == 1 || userState == 3 || userState == 4 || userState == 6 || userState == 8 || userState == 10;
    }

    /** The colour of a BMI: thin 4, normal 6, overweight 8, obese 9. */
    static int bmiColor(double bmi) {
        return bmi < 18.5 ? 4 : bmi >= 28 ? 9 : bmi >= 24 ? 8 : 6;
    }

    private static String level(double v, double min, double max) {
        return v > max ? HIGH : v < min ? LOW : NORMAL;
    }

    /** Where v lies between the ends of the bar, 0 to 1. */
    private static double position(double v, double min, double max) {
        return Math.max(0, Math.min(1, (v - min) / (max - min)));
    }

    private static double bmi(double weight, double heightCm) {
        return Math.round(weight / (heightCm * heightCm) * 100000) / 10.0;
    }

    /** The user's height: the latest height reading, else the card's, else 170 cm. */
    private double heightOf(String user) {
        List<JSONObject> mine = list(readings, user);
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (mine.get(i).optInt("type") == 2 && mine.get(i).optInt("height") > 0) {
                return mine.get(i).optInt("height");
            }
        }
        AccountModule.User u = server.module(AccountModule.class).user(StubServer.parseInt(user));
        return u != null && u.height > 0 ? u.height : 170;
    }

    /** The rating of a body composition value against its healthy range [min, max]. */
    private static JSONObject band(String name, double v, double min, double max, String range, String dt) throws Exception {
        if (v <= 0) {
            return new JSONObject().put("insert_dt", dt);
        }
        double w = max - min;
        return new JSONObject().put("desc", name + level(v, min, max)).put("color_value", v > max ? "8" : v < min ? "5" : "6")
                .put("insert_dt", dt).put("range_desc", range).put("color_value_per", String.valueOf((float) position(v, min - w, max + w)));
    }

    /** The middle of the basal metabolism band: that of the weight of BMI 22 at the height, by age and sex. */
    static double healthyBmr(double heightCm, int age, boolean male) {
        return 10 * 22 * heightCm * heightCm / 10000 + 6.25 * heightCm - 5 * age + (male ? 5 : -161);
    }

    /** The healthy band, in %, of the muscle rate the app sends, its lean mass (weight - fat - bone) / weight: what a
     *  healthy fat rate and a bone share of 4 % leave. */
    static int[] muscleBand(boolean male) {
        return new int[]{96 - (male ? 20 : 30), 96 - (male ? 10 : 20)};
    }

    private static void composition(JSONObject reading, JSONObject out, int age) throws Exception {
        String dt = reading.optString("insert_dt");
        boolean male = reading.optInt("gender") == 0;
        double weight = reading.optDouble("weight", 0);
        double height = reading.optDouble("height", 170);
        if (reading.optDouble("bmi", 0) <= 0) {
            reading.put("bmi", bmi(weight, height));
        }
        double bmr = 10 * weight + 6.25 * height - 5 * age + (male ? 5 : -161);
        if (reading.optDouble("bmr", 0) <= 0) {
            reading.put("bmr", Math.round(bmr));
        }
        out.put("10", band("BMI", reading.optDouble("bmi"), 18.5, 24, "18.5-24", dt));
        if (reading.optDouble("bmi") > 0) {
            double b = reading.optDouble("bmi");
            out.getJSONObject("10").put("color_value", String.valueOf(bmiColor(b))).put("desc", "BMI" + (b >= 24 ? HIGH : b < 18.5 ? LOW : NORMAL));
        }
        out.put("15", band("脂肪率", reading.optDouble("fat_rate", 0), male ? 0.10 : 0.20, male ? 0.20 : 0.30, male ? "10%-20%" : "20%-30%", dt));
        int[] m = muscleBand(male);
        out.put("14", band("肌肉率", reading.optDouble("muscle_rate", 0), m[0] / 100.0, m[1] / 100.0, m[0] + "%-" + m[1] + "%", dt));
        double mid = healthyBmr(height, age, male);
        out.put("7", band("基础代谢", reading.optDouble("bmr", 0), 0.9 * mid, 1.1 * mid, Math.round(0.9 * mid) + "-" + Math.round(1.1 * mid) + " kcal", dt));
        out.put("8", band("水分率", reading.optDouble("water_rate", 0), male ? 0.55 : 0.45, male ? 0.65 : 0.60, male ? "55%-65%" : "45%-60%", dt));
        out.put("9", band("内脏脂肪", reading.optDouble("visceral_fat", 0), 1, 9, "1-9", dt));
        out.put("16", band("骨量", reading.optDouble("bone_mass", 0), male ? 2.5 : 1.8, male ? 3.2 : 2.5, male ? "2.5-3.2kg" : "1.8-2.5kg", dt));
        out.put("17", band("蛋白质", reading.optDouble("protein_value", 0), 0.16, 0.20, "16%-20%", dt));
        String[][] keys = {{"3", "weight", "weight"}, {"10", "bmi", "bmi"}, {"15", "fat_rate", "fat_rate"},
                {"14", "muscle_rate", "muscle_rate"}, {"7", "bmr", "bmr"}, {"8", "water_rate", "water_rate"},
                {"9", "visceral_rate", "visceral_fat"}, {"16", "bone_value", "bone_mass"}, {"17", "protein_value", "protein_value"}};
        for (String[] k : keys) {
            JSONObject o = out.getJSONObject(k[0]);
            double value = reading.optDouble(k[2], 0);
            o.put(k[1], k[0].equals("7") || k[0].equals("9") ? String.valueOf((int) value) : String.valueOf(value));
        }
    }

    // ---- devices ----

    /** The version (token) of the device list below. */
    static final String DEVICES_TOKEN = "1";

    /** The supported devices: type, name, Bluetooth name, description. */
    private static final Object[][] DEVICES = {
            {1, "39血压计", "BPM-188", "蓝牙血压计"},
            {2, "39体重秤", "39Healthy Scale", "蓝牙体脂秤"},
            {4, "39手环", "Quintic BLE", "计步睡眠手环"},
            {7, "三脂仪", "Dual-SPP", "血糖血脂仪"},
            {8, "GSM血压计", "", "远程血压计"},
    };

    /** The supported devices the stand-in ships (phone_os 1: Android). */
    JSONObject supportDevices(String token) throws Exception {
        if (DEVICES_TOKEN.equals(token)) {
            return StubServer.error(NO_DATA, "no new devices");
        }
        JSONArray list = new JSONArray();
        for (Object[] d : DEVICES) {
            list.put(new JSONObject().put("device_type", d[0]).put("device_name", d[1]).put("bluetooth_name", d[2])
                    .put("device_desc", d[3]).put("bluetooth_password", "").put("UUID", "").put("client_version", "")
                    .put("device_icon", "device_" + d[0] + ".png").put("is_official", 1).put("insert_dt", "2016-01-01 00:00:00")
                    .put("buy_url", server.baseUrl() + "/web/device/" + d[0] + ".html").put("phone_os", 1));
        }
        return StubServer.ok().put("token", DEVICES_TOKEN).put("list", list);
    }

    /** A supported device's page: its name and description. */
    StubServer.Response devicePage(StubServer.Request r) {
        for (Object[] d : DEVICES) {
            if (r.path.equals("/web/device/" + d[0] + ".html")) {
                return StubServer.html(String.valueOf(d[1]), String.valueOf(d[3]));
            }
        }
        return new StubServer.Response(404, "text/html; charset=utf-8", new byte[0]);
    }

    /** The readings of types 1 and 5 that the user's bound devices sent since the last answer, per device. */
    synchronized JSONObject measureNotification(StubServer.Request r) throws Exception {
        String user = r.json.optString("uid", r.userId());
        Map<Integer, JSONObject> byDevice = new LinkedHashMap<>();
        int count = 0;
        for (JSONObject o : list(readings, user)) {
            int device = o.optInt("device_id");
            String dt = o.optString("insert_dt");
            if ((o.optInt("type") != 1 && o.optInt("type") != 5) || !boundBy(user, device) || !notified.add(o)) {
                continue;
            }
            JSONObject d = byDevice.get(device);
            if (d == null) {
                d = new JSONObject().put("device_id", device).put("begin_dt", dt).put("end_dt", dt).put("data_count", 0);
                byDevice.put(device, d);
            }
            d.put("begin_dt", dt.compareTo(d.getString("begin_dt")) < 0 ? dt : d.getString("begin_dt"))
                    .put("end_dt", dt.compareTo(d.getString("end_dt")) > 0 ? dt : d.getString("end_dt"))
                    .put("data_count", d.getInt("data_count") + 1);
            count++;
        }
        return StubServer.ok().put("measure_numbers", count).put("list", new JSONArray(byDevice.values()));
    }

    private boolean boundBy(String user, int deviceType) {
        for (JSONObject o : bindings.values()) {
            if (o.optString("user_id").equals(user) && o.optInt("device_type") == deviceType) {
                return true;
            }
        }
        return false;
    }

    synchronized JSONObject bind(StubServer.Request r) throws Exception {
        String sn = r.json.optString("device_sn");
        // HWPDeviceManager.bindOrUnbindGsmDevice sends "action_type" (1 bind, 2 unbind).
        int act = r.json.optInt("action_type", r.json.optInt("act_type", 1));
        JSONObject owner = bindings.get(sn);
        if (act == 2) {
            if (owner != null && owner.optString("user_id").equals(r.userId())) {
                bindings.remove(sn);
            }
            return StubServer.ok();
        }
        if (owner != null && !owner.optString("user_id").equals(r.userId())) {
            return StubServer.error(1, "bound by another user");
        }
        bindings.put(sn, new JSONObject().put("user_id", r.userId()).put("device_sn", sn)
                .put("device_type", r.json.optInt("device_type")).put("insert_dt", now()));
        return StubServer.ok();
    }

    synchronized JSONObject binder(StubServer.Request r) throws Exception {
        JSONObject owner = bindings.get(r.json.optString("device_sn"));
        return owner == null ? StubServer.error(NO_DATA, "not bound") : StubServer.ok().put("data", owner);
    }

    synchronized JSONObject bound(StubServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject o : bindings.values()) {
            if (o.optString("user_id").equals(r.userId())) {
                list.put(o);
            }
        }
        return StubServer.ok().put("list", list);
    }

    // ---- LaYa ----

    synchronized JSONObject layaSave(StubServer.Request r) throws Exception {
        int type = r.json.optInt("record_type");
        JSONObject reading = new JSONObject()
                .put("record_type", type)
                .put("value", r.json.optDouble("value", 0))
                .put("user_state", r.json.optInt("user_state"))
                .put("user_gender", r.json.optInt("user_gender"))
                .put("insert_dt", now());
        reading.put("range_desc", layaRange(reading));
        list(layaReadings, r.userId()).add(reading);
        return StubServer.ok().put("data", reading);
    }

    synchronized JSONObject layaLatest(StubServer.Request r) throws Exception {
        int type = r.json.optInt("record_type");
        List<JSONObject> mine = list(layaReadings, r.userId());
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (mine.get(i).optInt("record_type") == type) {
                return StubServer.ok().put("data", mine.get(i));
            }
        }
        return StubServer.error(NO_DATA, "no data");
    }

    synchronized JSONObject layaList(StubServer.Request r) throws Exception {
        int type = r.json.optInt("record_type");
        int size = Math.max(1, r.json.optInt("page_size", 10));
        int page = Math.max(1, r.json.optInt("page", 1));
        List<JSONObject> mine = list(layaReadings, r.userId());
        List<JSONObject> ofType = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (mine.get(i).optInt("record_type") == type) {
                ofType.add(mine.get(i));
            }
        }
        int from = (page - 1) * size;
        if (from >= ofType.size()) {
            return StubServer.error(NO_DATA, "no data");
        }
        JSONArray arr = new JSONArray();
        for (int i = from; i < Math.min(ofType.size(), from + size); i++) {
            arr.put(ofType.get(i));
        }
        return StubServer.ok().put("list", arr);
    }

    static String layaRange(JSONObject reading) {
        double v = reading.optDouble("value", 0);
        boolean male = reading.optInt("user_gender") == 0;
        switch (reading.optInt("record_type")) {
            case 5:
                return level(v, 3.9, reading.optInt("user_state") == 0 ? 6.1 : 7.8);
            case 18:
                return male ? level(v, 150, 420) : level(v, 90, 360);
            case 19:
                return v >= 5.2 ? HIGH : NORMAL;
            case 20:
                return v >= 1.7 ? HIGH : NORMAL;
            default:
                return NORMAL;
        }
    }
}
