/*
 * Stand-in backend, records and reports part: builds the health reports from the readings the
 * measuring part keeps (MeasureModule) and keeps the users' experience reports. Not the real
 * backend; the records list and its delete (op 1013) are MeasureModule's own.
 *
 * Health server ops (json with user_id):
 *   1033 the readings of one record type from begin_date to end_date (the days of the two
 *        "yyyy-MM-dd[ HH:mm:ss]" dates): the app sends the record type as action_type and the
 *        statistic scale (0 day, 1 week, 2 month) as data_type (not used: every reading of the
 *        days is listed) -> list[] oldest first, each reading
 *        with its values and rating (color_value, color_value_per, range_desc, short_desc); body
 *        composition types (7, 8, 9, 10, 14, 15, 16, 17) come from the weighings, with bmi and bmr
 *        worked out from the latest height
 *   1010 brief report of the readings up to rpt_date ("yyyy-MM-dd", all when not a date): rpt_date,
 *        token, is_home -> errno 0, report_data {user_id, score_value,
 *        health_score "sign,sport,habit", score_desc, insert_dt, token, latest_measured[] (the
 *        newest reading of each type with its rating, and after the weighing each of its body
 *        composition entries as MeasureModule's save gives it), and the general (depth) report: the newest
 *        value of each measure, report_type[] (the depth report pages there are readings for: a
 *        weighing gives BMI (10), basal metabolism (7) and each composition page whose value it
 *        holds: 6 fat and muscle, 8 water, 9 visceral fat, 16 bone, 17 protein, 13 temperature),
 *        body_age, beat_value, illness_desc {complication: text}, same_behavior_desc {code: text},
 *        health_desc}; the app keeps report_data as its general report
 *   1011 special report of rpt_type (1 blood pressure, 2 height, 3 weight, 4 heart rate, 5 blood
 *        sugar, 6 fat and muscle rate, 7 basal metabolism, 8 water, 9 visceral fat, 10 BMI,
 *        11 steps, 12 sleep, 16 bone, 17 protein) for the readings up to rpt_date ("yyyy-MM-dd",
 *        all when empty or not a date): the newest reading with its rating, the trend (the last
 *        seven readings) and advice; token is the newest reading's time. -102 when the user has
 *        no reading of the type. Fat and muscle rate, basal metabolism (7, the value held on the
 *        weighing, within a tenth of that of BMI 22 at its height by the request's age, as
 *        MeasureModule rates it), water (8), visceral fat (9), bone (16) and
 *        protein (17) are rated against their own healthy ranges (by the request's gender); water
 *        also gives the suggested intake, 30 ml a day per kilogram of the weighing (water_value).
 *   1029 experience report (shared with the suggestion request, which goes on to MineModule):
 *        action_type "1" keeps the sent fields (is_authorize, e_mail,
 *        user_name, gender, address, user_phone, zip_code), any other reads them back -> the fields
 *        and code 0; -102 when nothing was kept.
 * The score: 100 less 10 for each type whose newest reading is rated above or below normal
 * (colour not 6, 12 or 13), split into sign (measures), sport (steps) and habit (sleep) parts.
 */
package cn.velmeria.stub.server;

import static cn.velmeria.stub.server.StubServer.parseInt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportModule implements StubServer.Module {

    private StubServer server;
    /** user id -> the experience report the user submitted. */
    private final Map<String, JSONObject> experienceReports = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.op(1010, this::briefReport);
        server.op(1011, this::specialReport);
        server.op(1033, this::history);
        // The suggestion request shares op 1029 (MineModule answers it): a request that carries
        // the experience-report fields comes here, any other goes on to the handler kept before.
        final StubServer.Handler earlier = registered(server, 1029);
        server.op(1029, r -> r.json.has("is_authorize") || r.json.has("action_type") || earlier == null
                ? experienceReport(r) : earlier.handle(r));
    }

    /** The handler another module registered for the op, or null. */
    @SuppressWarnings("unchecked")
    private static StubServer.Handler registered(StubServer server, int op) {
        try {
            Field f = StubServer.class.getDeclaredField("ops");
            f.setAccessible(true);
            return ((Map<Integer, StubServer.Handler>) f.get(server)).get(op);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private MeasureModule measure() {
        return server.module(MeasureModule.class);
    }

    /** The user's readings of the type up to the day (newest last). */
    private List<JSONObject> readings(String user, int type, String day) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : measure().readingsOf(user, type)) {
            String dt = o.optString("insert_dt");
            if (day.length() != 10 || dt.length() < 10 || dt.substring(0, 10).compareTo(day) <= 0) {
                out.add(o);
            }
        }
        out.sort((a, b) -> a.optString("insert_dt").compareTo(b.optString("insert_dt")));
        return out;
    }

    private static JSONObject newest(List<JSONObject> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static List<JSONObject> lastSeven(List<JSONObject> list) {
        return list.subList(Math.max(0, list.size() - 7), list.size());
    }

    private static boolean normal(int color) {
        return color == 6 || color == 12 || color == 13;
    }

    static int age(String birthday) {
        if (birthday == null || birthday.length() < 4) {
            return 30;
        }
        try {
            return Math.max(1, Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4)));
        } catch (NumberFormatException e) {
            return 30;
        }
    }

    // ---- history ----

    synchronized JSONObject history(StubServer.Request r) throws Exception {
        String user = r.userId();
        int type = r.json.optInt("action_type");
        String begin = day(r.json.optString("begin_date", ""));
        String end = day(r.json.optString("end_date", ""));
        int readingType = readingType(type);
        JSONArray arr = new JSONArray();
        for (JSONObject x : readings(user, readingType, end)) {
            String d = day(x.optString("insert_dt"));
            if (!begin.isEmpty() && d.compareTo(begin) < 0) {
                continue;
            }
            JSONObject o = new JSONObject(x.toString());
            JSONObject rating = MeasureModule.rated(x, readingType);
            o.put("color_value", rating.getString("color_value"))
                    .put("color_value_per", rating.getString("color_value_per"))
                    .put("range_desc", rating.getString("range_desc"))
                    .put("short_desc", rating.getString("desc"))
                    .put("bone_value", x.optDouble("bone_mass", 0))
                    .put("visceral_rate", (int) x.optDouble("visceral_fat", 0));
            if (readingType == 3) {
                double h = heightOf(user, "");
                o.put("bmi", String.valueOf(bmi(x.optDouble("weight", 0), h)))
                        .put("bmr", String.valueOf(bmr(x.optDouble("weight", 0), h, 30, x.optInt("gender") == 0)));
            }
            arr.put(o);
        }
        return StubServer.ok().put("list", arr);
    }

    private static String day(String dt) {
        return dt.length() >= 10 ? dt.substring(0, 10) : dt;
    }

    // ---- brief report ----

    synchronized JSONObject briefReport(StubServer.Request r) throws Exception {
        String user = r.userId();
        String upTo = day(r.json.optString("rpt_date", ""));
        int[] types = {1, 2, 3, 4, 5, 11, 12};
        JSONArray latest = new JSONArray();
        int sign = 100, sport = 100, habit = 100;
        String newestDt = "";
        for (int type : types) {
            JSONObject last = newest(readings(user, type, upTo));
            if (last == null) {
                continue;
            }
            JSONObject rating = MeasureModule.rated(last, type);
            JSONObject item = new JSONObject();
            for (String k : new String[]{"systolic_value", "diastolic_value", "is_medication", "height", "weight",
                    "heart_rate_value", "blood_sugar", "user_state", "step_num", "sleep_time", "deep_sleep_time"}) {
                if (last.has(k) && isOwnField(type, k)) {
                    item.put(k, last.get(k));
                }
            }
            item.put("insert_dt", last.optString("insert_dt"));
            item.put("color_value", rating.getString("color_value"));
            item.put("color_value_per", rating.getString("color_value_per"));
            item.put("range_desc", rating.getString("range_desc"));
            item.put("short_desc", rating.getString("desc"));
            latest.put(item);
            for (int kind : type == 3 ? new int[]{10, 15, 14, 7, 8, 9, 16, 17} : new int[0]) {
                JSONObject entry = measure().kind(user, last, kind);
                if (entry != null) {
                    latest.put(entry);
                }
            }
            if (last.optString("insert_dt").compareTo(newestDt) > 0) {
                newestDt = last.optString("insert_dt");
            }
            if (!normal(Integer.parseInt(rating.getString("color_value")))) {
                if (type == 11) {
                    sport -= 30;
                } else if (type == 12) {
                    habit -= 30;
                } else {
                    sign -= 10;
                }
            }
        }
        if (latest.length() == 0) {
            return StubServer.error(MeasureModule.NO_DATA, "no data").put("errno", MeasureModule.NO_DATA);
        }
        int score = Math.round((sign + sport + habit) / 3f);
        JSONObject general = generalReport(user, upTo, r.json.optString("birthday", ""), r.json.optInt("gender") == 0);
        JSONObject data = general
                .put("user_id", parseInt(user))
                .put("score_value", score)
                .put("health_score", sign + "," + sport + "," + habit)
                .put("score_desc", score >= 80 ? "健康状况良好" : "请留意偏离正常范围的指标")
                .put("insert_dt", newestDt)
                .put("stat_dt", day(newestDt))
                .put("token", newestDt)
                .put("latest_measured", latest);
        return StubServer.ok().put("errno", 0).put("report_data", data);
    }

    /**
     * The general (depth) report part of the brief report: the newest value of each measure, the
     * report pages there are readings for (report_type, the depth report's menu numbers), the body
     * and beat age, the complications of the measures off the normal range and the advice.
     */
    private JSONObject generalReport(String user, String upTo, String birthday, boolean male) throws Exception {
        int age = age(birthday);
        JSONObject o = new JSONObject();
        JSONArray pages = new JSONArray();
        JSONObject ill = new JSONObject();
        List<String> advice = new ArrayList<>();
        int off = 0;
        int[][] typePages = {{1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 5}, {11, 11}, {12, 12}};
        for (int[] tp : typePages) {
            JSONObject last = newest(readings(user, tp[0], upTo));
            if (last == null) {
                continue;
            }
            pages.put(tp[1]);
            JSONObject rating = MeasureModule.rated(last, tp[0]);
            int color = Integer.parseInt(rating.getString("color_value"));
            if (!normal(color)) {
                off++;
                JSONObject c = new JSONObject(complications(tp[0], color > 6, rating.getString("desc")));
                for (Iterator<String> it = c.keys(); it.hasNext(); ) {
                    String k = it.next();
                    ill.put(k, c.getString(k));
                }
                advice.add(advice(tp[0], false));
            }
            switch (tp[0]) {
                case 1:
                    o.put("systolic_value", last.optInt("systolic_value")).put("diastolic_value", last.optInt("diastolic_value"));
                    break;
                case 2:
                    o.put("height", last.optInt("height"));
                    break;
                case 3:
                    o.put("weight", last.optDouble("weight", 0)).put("fat_rate", last.optDouble("fat_rate", 0))
                            .put("muscle_rate", last.optDouble("muscle_rate", 0)).put("water_rate", last.optDouble("water_rate", 0))
                            .put("visceral_fat", last.optDouble("visceral_fat", 0)).put("bone_mass", last.optDouble("bone_mass", 0));
                    double h = heightOf(user, upTo);
                    o.put("bmi_num", (int) Math.round(bmi(last.optDouble("weight", 0), h)))
                            .put("bmr_num", bmr(last.optDouble("weight", 0), h, age, male));
                    pages.put(10).put(7);
                    // The body composition pages whose values the weighings hold.
                    Object[][] parts = {{6, "fat_rate"}, {6, "muscle_rate"}, {8, "water_rate"}, {9, "visceral_fat"},
                            {16, "bone_mass"}, {17, "protein_value"}, {13, "temperature"}};
                    List<Object> listed = new ArrayList<>();
                    for (Object[] part : parts) {
                        for (JSONObject x : readings(user, 3, upTo)) {
                            if (x.optDouble((String) part[1], 0) > 0 && !listed.contains(part[0])) {
                                listed.add(part[0]);
                                pages.put(part[0]);
                            }
                        }
                    }
                    break;
                case 4:
                    o.put("heart_rate", last.optInt("heart_rate_value"));
                    break;
                case 5:
                    o.put("blood_sugar", last.optDouble("blood_sugar", 0));
                    break;
                case 11:
                    o.put("step_num", last.optInt("step_num")).put("calorie", (int) last.optDouble("calorie", 0));
                    break;
                case 12:
                    o.put("sleep_time", last.optInt("sleep_time")).put("deep_sleep_time", last.optInt("deep_sleep_time"));
                    break;
                default:
                    break;
            }
        }
        int bodyAge = Math.max(1, age + 2 * off - 1);
        o.put("report_type", pages)
                .put("body_age", bodyAge)
                .put("beat_value", Math.max(1, 90 - 15 * off))
                .put("illness_desc", ill.length() == 0 ? "" : ill.toString())
                .put("same_behavior_desc", new JSONObject().put(off == 0 ? "1" : "5",
                        off == 0 ? "与同龄人相比，您的各项指标保持良好" : "与同龄人相比，您有" + off + "项指标偏离正常范围").toString())
                .put("health_desc", advice.isEmpty() ? advice(0, true) : String.join("\n", advice));
        return o;
    }

    /** The complications a measure off the range leads to: {name: description} as text. */
    private static String complications(int type, boolean high, String desc) throws Exception {
        JSONObject o = new JSONObject();
        switch (type) {
            case 1:
                if (high) {
                    o.put("高血压", "血压长期偏高会增加脑卒中、冠心病和肾脏病的风险。");
                } else {
                    o.put("低血压", "血压偏低可能引起头晕、乏力和注意力下降。");
                }
                break;
            case 4:
                o.put("心律失常", "心率长期偏离正常范围可能提示心脏节律问题。");
                break;
            case 5:
                o.put(high ? "糖尿病" : "低血糖", high ? "血糖长期偏高会损伤血管、神经和肾脏。" : "血糖过低可能引起心慌、出汗和意识模糊。");
                break;
            default:
                o.put(desc, "指标偏离正常范围，请留意变化。");
                break;
        }
        return o.toString();
    }

    /** Whether the reading field belongs to the type (a stored reading carries every sent field). */
    private static boolean isOwnField(int type, String key) {
        switch (type) {
            case 1:
                return key.equals("systolic_value") || key.equals("diastolic_value") || key.equals("is_medication");
            case 2:
                return key.equals("height");
            case 3:
                return key.equals("weight");
            case 4:
                return key.equals("heart_rate_value");
            case 5:
                return key.equals("blood_sugar") || key.equals("user_state") || key.equals("is_medication");
            case 11:
                return key.equals("step_num");
            case 12:
                return key.equals("sleep_time") || key.equals("deep_sleep_time");
            default:
                return false;
        }
    }

    // ---- special reports ----

    synchronized JSONObject specialReport(StubServer.Request r) throws Exception {
        String user = r.userId();
        int rptType = r.json.optInt("rpt_type");
        String day = r.json.optString("rpt_date", "");
        int age = age(r.json.optString("birthday", ""));
        boolean male = r.json.optInt("gender") == 0;
        int readingType = readingType(rptType);
        List<JSONObject> list = readings(user, readingType, day);
        JSONObject last = newest(list);
        if (last == null) {
            return StubServer.error(MeasureModule.NO_DATA, "no data");
        }
        JSONObject rating = MeasureModule.rated(last, readingType);
        int color = Integer.parseInt(rating.getString("color_value"));
        JSONObject o = StubServer.ok()
                .put("user_id", parseInt(user))
                .put("stat_dt", last.optString("insert_dt").substring(0, Math.min(10, last.optString("insert_dt").length())))
                .put("insert_dt", last.optString("insert_dt"))
                .put("token", last.optString("insert_dt"))
                .put("color_value", color)
                .put("color_value_per", rating.getDouble("color_value_per"))
                .put("range_desc", rating.getString("range_desc"))
                .put("illness_desc", normal(color) ? "" : complications(rptType, color > 6, rating.getString("desc")))
                .put("diagnostic_desc", advice(rptType, normal(color)));
        JSONArray trend = new JSONArray();
        switch (rptType) {
            case 1: {
                int sumSys = 0;
                JSONArray who = new JSONArray();
                for (JSONObject x : list) {
                    who.put(new JSONObject().put("systolic_value", x.optInt("systolic_value"))
                            .put("diastolic_value", x.optInt("diastolic_value")).put("insert_dt", x.optString("insert_dt")));
                    sumSys += x.optInt("systolic_value");
                }
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("systolic_value", x.optInt("systolic_value"))
                            .put("diastolic_value", x.optInt("diastolic_value")).put("insert_dt", x.optString("insert_dt")));
                }
                int avgSys = sumSys / list.size();
                o.put("blood_value", last.optInt("systolic_value") + "/" + last.optInt("diastolic_value"))
                        .put("beat_age", Math.max(1, age + (avgSys - 120) / 4))
                        .put("who_value", who).put("blood_trend", trend);
                break;
            }
            case 2:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("height", x.optInt("height")).put("insert_dt", x.optString("insert_dt")));
                }
                o.put("height", last.optInt("height"))
                        .put("avg_height_desc", crowd(male ? 171 : 159, male ? 175 : 163))
                        .put("height_trend", trend);
                break;
            case 3:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("weight", x.optDouble("weight", 0)).put("insert_dt", x.optString("insert_dt")));
                }
                o.put("weight", last.optDouble("weight", 0))
                        .put("weight_per", crowd(male ? 68 : 57, male ? 70 : 58))
                        .put("weight_trend", trend);
                break;
            case 4: {
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("heart_rate_value", x.optInt("heart_rate_value")).put("insert_dt", x.optString("insert_dt")));
                }
                int hr = last.optInt("heart_rate_value");
                o.put("heart_rate", hr).put("body_age", age).put("beat_age", Math.max(1, age + (hr - 72) / 3))
                        .put("heart_rate_trend", trend);
                break;
            }
            case 5:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("blood_sugar", x.optDouble("blood_sugar", 0))
                            .put("user_state", x.optInt("user_state")).put("insert_dt", x.optString("insert_dt")));
                }
                o.put("blood_sugar", last.optDouble("blood_sugar", 0)).put("blood_sugar_trend", trend);
                break;
            case 6: {
                JSONArray muscle = new JSONArray();
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("fat_rate", String.valueOf(x.optDouble("fat_rate", 0))).put("insert_dt", x.optString("insert_dt")));
                    muscle.put(new JSONObject().put("muscle_rate", String.valueOf(x.optDouble("muscle_rate", 0))).put("insert_dt", x.optString("insert_dt")));
                }
                double fat = last.optDouble("fat_rate", 0);
                double mus = last.optDouble("muscle_rate", 0);
                int fatColor = level(fat, male ? 0.10 : 0.20, male ? 0.20 : 0.30);
                int[] m = MeasureModule.muscleBand(male);
                int musColor = level(mus, m[0] / 100.0, m[1] / 100.0);
                o.put("fat_value", fat).put("muscle_value", mus)
                        .put("fat_color_value", fatColor).put("muscle_color_value", musColor)
                        .put("fat_color_value_per", per(fat, male ? 0.10 : 0.20, male ? 0.20 : 0.30))
                        .put("muscle_color_value_per", per(mus, m[0] / 100.0, m[1] / 100.0))
                        .put("fat_beat_age", age).put("muscle_beat_age", age)
                        .put("fat_range_desc", male ? "10%-20%" : "20%-30%").put("muscle_range_desc", m[0] + "%-" + m[1] + "%")
                        .put("fat_trend", trend).put("muscle_trend", muscle);
                break;
            }
            case 7: {
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("bmr", x.optInt("bmr")).put("insert_dt", x.optString("insert_dt")));
                }
                int bmr = last.optInt("bmr");
                double mid = MeasureModule.healthyBmr(last.optDouble("height", 170), age, male);
                o.put("metabolism_rate", bmr).put("health_value", bmr).put("random_desc", "")
                        .put("metabolism_rate_trend", trend);
                ratedBy(o, composition(last, "bmr", "bmr", 0.9 * mid, 1.1 * mid,
                        Math.round(0.9 * mid) + "-" + Math.round(1.1 * mid) + " kcal"), rptType);
                break;
            }
            case 8:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("water_rate", x.optDouble("water_rate", 0)).put("insert_dt", x.optString("insert_dt")));
                }
                o.put("water", last.optDouble("water_rate", 0)).put("water_value", String.valueOf(Math.round(last.optDouble("weight", 0) * 30)))
                        .put("random_desc", "").put("water_trend", trend);
                ratedBy(o, composition(last, "water_rate", "water_rate", male ? 0.55 : 0.45, male ? 0.65 : 0.60, male ? "55%-65%" : "45%-60%"), rptType);
                break;
            case 9:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("visceral_rate", (int) x.optDouble("visceral_fat", 0)).put("insert_dt", x.optString("insert_dt")));
                }
                o.put("visceral_fat", (int) last.optDouble("visceral_fat", 0)).put("visceral_fat_trend", trend);
                ratedBy(o, composition(last, "visceral_fat", "visceral_rate", 1, 9, "1-9"), rptType);
                break;
            case 10: {
                double h = heightOf(user, day);
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("bmi", bmi(x.optDouble("weight", 0), h)).put("insert_dt", x.optString("insert_dt")));
                }
                double bmi = bmi(last.optDouble("weight", 0), h);
                o.put("bmi_num", bmi).put("color_value", MeasureModule.bmiColor(bmi)).put("range_desc", "18.5-24")
                        .put("bmi_num_trend", trend);
                break;
            }
            case 11:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("step_num", x.optInt("step_num")).put("calorie", (int) x.optDouble("calorie", 0))
                            .put("device_id", x.optInt("device_id")).put("insert_dt", x.optString("insert_dt"))
                            .put("upload_dt", x.optString("upload_dt", x.optString("insert_dt"))));
                }
                o.put("step_num", last.optInt("step_num")).put("health_step_num", 6000)
                        .put("beat_age", last.optInt("step_num") >= 6000 ? Math.max(1, age - 2) : age + 2)
                        .put("step_trend", trend);
                break;
            case 12:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(new JSONObject().put("sleep_time", x.optDouble("sleep_time", 0))
                            .put("deep_sleep_time", x.optDouble("deep_sleep_time", 0))
                            .put("sleep_begin", x.optString("sleep_begin")).put("sleep_end", x.optString("sleep_end"))
                            .put("device_id", x.optInt("device_id")).put("deep_sleep_color_value", color)
                            .put("deep_sleep_color_value_per", rating.getDouble("color_value_per"))
                            .put("insert_dt", x.optString("insert_dt")));
                }
                o.put("sleep_time", last.optDouble("sleep_time", 0)).put("deep_sleep_time", last.optDouble("deep_sleep_time", 0))
                        .put("sleep_begin", last.optString("sleep_begin")).put("sleep_end", last.optString("sleep_end"))
                        .put("sleep_color_value", color).put("sleep_color_value_per", rating.getDouble("color_value_per"))
                        .put("deep_sleep_color_value", color).put("deep_sleep_color_value_per", rating.getDouble("color_value_per"))
                        .put("body_age", age).put("sleep_trend", trend);
                break;
            case 16:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(composition(x, "bone_mass", "bone_value", male ? 2.5 : 1.8, male ? 3.2 : 2.5, male ? "2.5-3.2kg" : "1.8-2.5kg"));
                }
                o.put("bone_value", last.optDouble("bone_mass", 0)).put("is_delete", 0).put("bone_trend", trend);
                ratedBy(o, trend.getJSONObject(trend.length() - 1), rptType);
                break;
            case 17:
                for (JSONObject x : lastSeven(list)) {
                    trend.put(composition(x, "protein_value", "protein_value", 0.16, 0.20, "16%-20%"));
                }
                double protein = last.optDouble("protein_value", 0);
                // 1 low, 2 healthy, 3 high (the protein rate of the body: 16%-20% is healthy)
                o.put("protein_value", protein).put("protein_type", protein < 0.16 ? 1 : protein > 0.20 ? 3 : 2)
                        .put("recommend_food", "鸡蛋,牛奶,鱼肉").put("protein_trend", trend);
                ratedBy(o, trend.getJSONObject(trend.length() - 1), rptType);
                break;
            default:
                return StubServer.error(-1, "unknown rpt_type");
        }
        return o;
    }

    /** The report's rating taken from its newest trend point (the value's own range, not the weighing's). */
    private static void ratedBy(JSONObject o, JSONObject newest, int rptType) throws Exception {
        int color = newest.getInt("color_value");
        o.put("color_value", color).put("color_value_per", newest.getDouble("color_value_per"))
                .put("range_desc", newest.getString("range_desc"))
                .put("illness_desc", normal(color) ? "" : complications(rptType, color > 6, newest.getString("short_desc")))
                .put("diagnostic_desc", advice(rptType, normal(color)));
    }

    /** The reading type a report is built from: body composition reports come from weighings. */
    private static int readingType(int rptType) {
        switch (rptType) {
            case 14:
            case 15:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 16:
            case 17:
                return 3;
            default:
                return rptType;
        }
    }

    private double heightOf(String user, String day) {
        JSONObject h = newest(readings(user, 2, day));
        return h == null ? 170 : h.optDouble("height", 170);
    }

    private static double bmi(double weight, double heightCm) {
        double m = heightCm / 100.0;
        return Math.round(weight / (m * m) * 10) / 10.0;
    }

    private static int bmr(double weight, double heightCm, int age, boolean male) {
        return (int) Math.round(10 * weight + 6.25 * heightCm - 5 * age + (male ? 5 : -161));
    }

    /** 6 within [min, max], 8 above, 5 below (the app's colour numbers). */
    private static int level(double v, double min, double max) {
        return v > max ? 8 : v < min ? 5 : 6;
    }

    /** A trend point of a body composition value, rated against its healthy range [min, max]. */
    private static JSONObject composition(JSONObject x, String key, String as, double min, double max, String range)
            throws Exception {
        double v = x.optDouble(key, 0);
        int color = level(v, min, max);
        return new JSONObject().put(as, v).put("color_value", color).put("color_value_per", per(v, min, max))
                .put("range_desc", range).put("short_desc", color == 6 ? MeasureModule.NORMAL : color == 8 ? "偏高" : "偏低")
                .put("device_id", x.optInt("device_id")).put("insert_dt", x.optString("insert_dt"));
    }

    /** Where v lies on a bar whose middle third is the healthy range [min, max], 0 to 1. */
    private static double per(double v, double min, double max) {
        double width = max - min;
        return Math.max(0, Math.min(1, (v - (min - width)) / (3 * width)));
    }

    /** The crowd bars of the bar chart: the average of the age group and of the whole country. */
    private static String crowd(double group, double all) throws Exception {
        return new JSONArray().put(new JSONObject().put("name", "同龄人").put("value", String.valueOf(group)))
                .put(new JSONObject().put("name", "全国").put("value", String.valueOf(all))).toString();
    }

    private static String advice(int rptType, boolean normal) {
        if (normal) {
            return "指标在正常范围内，请保持良好的生活习惯。";
        }
        switch (rptType) {
            case 1:
                return "血压偏离正常范围，请减少食盐摄入，规律作息，必要时就医。";
            case 5:
                return "血糖偏离正常范围，请控制饮食，适量运动，必要时就医。";
            case 4:
                return "心率偏离正常范围，请注意休息，必要时就医。";
            default:
                return "指标偏离正常范围，请注意调整生活习惯。";
        }
    }

    // ---- experience report ----

    synchronized JSONObject experienceReport(StubServer.Request r) throws Exception {
        String user = r.userId();
        String[] keys = {"is_authorize", "e_mail", "user_name", "gender", "address", "user_phone", "zip_code"};
        if ("1".equals(r.json.optString("action_type"))) {
            JSONObject kept = new JSONObject();
            for (String k : keys) {
                kept.put(k, r.json.optString(k, ""));
            }
            experienceReports.put(user, kept);
        }
        JSONObject kept = experienceReports.get(user);
        if (kept == null) {
            return StubServer.error(MeasureModule.NO_DATA, "no report");
        }
        JSONObject o = StubServer.ok();
        for (String k : keys) {
            o.put(k, kept.optString(k));
        }
        o.put("is_authorize", parseInt(kept.optString("is_authorize")));
        return o;
    }
}
