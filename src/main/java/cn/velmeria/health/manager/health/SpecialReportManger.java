/*
 * Fetches per-metric health "special reports" (blood pressure, height, weight, heart rate, blood
 * sugar, fat and muscle, basal metabolism, water, visceral fat, BMI, steps, sleep, bone, protein)
 * and turns their JSON into report entities. Each metric has a callback interface, a FromDb method
 * that runs a DB task bound to this manager, a network method that hands a metric-specific request
 * task to requestSpecialReport, and a parser that maps JSON fields onto the entity. Most network
 * methods first record the caller's callback in a per-user map so that repeat calls for the same
 * user send no second request. requestSpecialReport adds gender, birth year text and a trimmed
 * province name from local storage, then calls HWPSpecialReportManager through an adapter. The
 * manager is a lazily created singleton that holds the health database helper.
 */
package cn.velmeria.health.manager.health;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.report.BGSpecialReport;
import cn.velmeria.health.entity.report.BMISpecialReport;
import cn.velmeria.health.entity.report.BMSpecialReport;
import cn.velmeria.health.entity.report.BPSpecialReport;
import cn.velmeria.health.entity.report.BoneSpecialReport;
import cn.velmeria.health.entity.report.FMRSpecialReport;
import cn.velmeria.health.entity.report.HRSpecialReport;
import cn.velmeria.health.entity.report.HeightSpecialReport;
import cn.velmeria.health.entity.report.ProteinSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.entity.report.SCSpecialReport;
import cn.velmeria.health.entity.report.SleepSpecialReport;
import cn.velmeria.health.entity.report.VisceralFatSpecialReport;
import cn.velmeria.health.entity.report.WaterSpecialReport;
import cn.velmeria.health.entity.report.WeightSpecialReport;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.hwp.manager.HWPSpecialReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特殊报告管理类
 */
public class SpecialReportManger {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed manager rather than a partly initialised one.
     */
    private static volatile SpecialReportManger instance;
    private final String tag = SpecialReportManger.class.getSimpleName();
    public static final int FROM_DB = 0; //数据库
    public static final int FROM_NET = 1;//网络

    /**
     * Private so getInstance is the only way to get a manager; the health database helper is
     * fetched from DBManager once, when the singleton is first built.
     */
    private SpecialReportManger() {
        healthDbHelper = DBManager.getInstance().getHealthDBHelper();
    }

    public static SpecialReportManger getInstance() {

        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (SpecialReportManger.class) {
                if (instance == null) {
                    instance = new SpecialReportManger();
                }
            }
        }
        return instance;
    }

    //----------------------------血压-------------------------------------
    public interface OnGetBPSpecialReportCallback {
        /**
         * Receives a type code, a state code and the parsed report; the same three-argument shape
         * is repeated by every per-metric callback interface below.
         */
        void onGetBPSpecialReprotStateChanged(int type, int state, BPSpecialReport bpSpecialReport);
    }

    /**
     * Holds one callback per user id for blood pressure network requests. While a key is present,
     * later calls for that user only replace the stored callback instead of starting another
     * request.
     */
    Map<String, OnGetBPSpecialReportCallback> bpCallbacks = new HashMap<>();

    /**
     * Takes no user id, so the DB task decides which stored record it reads; it is built with this
     * manager and the caller's callback.
     */
    public void getBloodPressureSpecialReportFromDb(OnGetBPSpecialReportCallback callback) {
        new BloodPressureReportDbTask(this, callback).execute();
    }

    public void getBloodPressureSpecialReport(String userId, String reportDate, OnGetBPSpecialReportCallback callback) {

        // If this user already has an entry, only the callback is swapped and the method returns.
        // The newest caller therefore replaces the earlier one, and no second request is sent for
        // that user. Different user ids each get their own entry and request.
        if (bpCallbacks.containsKey(userId)) {
            bpCallbacks.put(userId, callback);
            return;
        }

        bpCallbacks.put(userId, callback);
        // Report type 1 is passed with a request task built with this manager. The task is the
        // OnGetSpecialReportCallback that requestSpecialReport hands on, so it is what receives
        // the response JSON.
        requestSpecialReport(1, userId, reportDate, new BloodPressureReportRequestTask(this));
    }

    /**
     * Every scalar is read with opt* and a default: 0, an empty string, or "0" for the token. A
     * missing scalar field therefore gives a default instead of throwing; only the array parsing
     * below can fail.
     */
    final BPSpecialReport parseBloodPressureReport(JSONObject obj) {
        BPSpecialReport bpSpecialReport = new BPSpecialReport();
        bpSpecialReport.setUserId(obj.optInt("user_id", 0));
        bpSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        bpSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        bpSpecialReport.setBloodValue(obj.optString("blood_value", ""));
        bpSpecialReport.setColorValue(obj.optInt("color_value", 0));
        // optDouble returns a double that is narrowed to float here; an absent field becomes 0.0f.
        bpSpecialReport.setColorValuePer((float) (obj.optDouble("color_value_per", 0)));
        bpSpecialReport.setBeatAge(obj.optInt("beat_age", 0));
        bpSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        bpSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        bpSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        bpSpecialReport.setToken(obj.optString("token", "0"));

        // Both arrays are parsed in one try block. getString throws JSONException when a key is
        // absent, so a missing who_value also skips the trend, and the report is returned with
        // neither list set.
        try {


            //whoInfo
            ArrayList<BloodPressureInfo> whoList = new ArrayList<>();
            // getString returns the value's text, which is then parsed as an array. The field may
            // therefore arrive either as a JSON array or as a string holding array text; text that
            // isn't an array throws into the catch.
            JSONArray who = new JSONArray(obj.getString("who_value"));
            for (int i = 0; i < who.length(); i++) {
                // getJSONObject throws if an element is not an object, which abandons the rest of
                // this parse; inside each element, missing fields still default to 0.
                JSONObject whoJo = who.getJSONObject(i);
                BloodPressureInfo whoInfo = new BloodPressureInfo();
                whoInfo.setSysValue(whoJo.optInt("systolic_value", 0));
                whoInfo.setDiaValue(whoJo.optInt("diastolic_value", 0));
                // The entry time is stored as a long produced by DateUtils.formatedateToLong from
                // the date text; an absent field passes it an empty string.
                whoInfo.setInsertDt(DateUtils.formatedateToLong(whoJo.optString("insert_dt", "")));
                whoList.add(whoInfo);
            }
            bpSpecialReport.setWhoValue(whoList);

            //trend
            ArrayList<BloodPressureInfo> trendList = new ArrayList<>();
            JSONArray trend = new JSONArray(obj.getString("blood_trend"));
            for (int i = 0; i < trend.length(); i++) {
                JSONObject trendJo = trend.getJSONObject(i);
                BloodPressureInfo trendInfo = new BloodPressureInfo();
                trendInfo.setSysValue(trendJo.optInt("systolic_value", 0));
                trendInfo.setDiaValue(trendJo.optInt("diastolic_value", 0));
                trendInfo.setInsertDt(DateUtils.formatedateToLong(trendJo.optString("insert_dt", "")));
                trendList.add(trendInfo);
            }

            bpSpecialReport.setTrend(trendList);

        } catch (JSONException e) {
            // A parse failure is only printed. The caller still receives the report with all
            // scalar fields that were set before the try.
            e.printStackTrace();
        }
        return bpSpecialReport;
    }


    //----------------------------身高-------------------------------------
    public interface OnGetHeightSpecialReportCallback {
        /**
         * Height counterpart of the blood pressure callback, delivering a HeightSpecialReport.
         */
        void onGetHeightSpecialReprotStateChanged(int type, int state, HeightSpecialReport heightSpecialReport);
    }

    /**
     * Per-user pending callbacks for height requests; a present key suppresses further requests
     * for that user.
     */
    Map<String, OnGetHeightSpecialReportCallback> heightCallbacks = new HashMap<>();

    /**
     * Runs the height DB task with this manager and the caller's callback; it takes no user id.
     */
    public void getHeightSpecialReportFromDb(OnGetHeightSpecialReportCallback callback) {
        new HeightReportDbTask(this, callback).execute();
    }

    public void getHeightSpecialReport(String userId, String reportDate, OnGetHeightSpecialReportCallback callback) {

        // A repeat call for the same user only replaces the stored callback, so only the latest
        // caller is kept and no second request is issued.
        if (heightCallbacks.containsKey(userId)) {
            heightCallbacks.put(userId, callback);
            return;
        }

        heightCallbacks.put(userId, callback);
        // Report type 2 with a height request task, which acts as the response callback for
        // requestSpecialReport.
        requestSpecialReport(2, userId, reportDate, new HeightReportRequestTask(this));

    }

    /**
     * Follows the same default-filling pattern as the blood pressure parser. The average-height
     * text comes from avg_height_desc and the suggestion from diagnostic_desc.
     */
    final HeightSpecialReport parseHeightReport(JSONObject obj) {
        HeightSpecialReport heightSpecialReport = new HeightSpecialReport();
        heightSpecialReport.setUserId(obj.optInt("user_id", 0));
        heightSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        heightSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        // optInt truncates a fractional height toward zero, so 172.6 is stored as 172.
        heightSpecialReport.setHeight(obj.optInt("height", 0));
        heightSpecialReport.setAvgHeight(obj.optString("avg_height_desc", ""));
        heightSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        heightSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        heightSpecialReport.setToken(obj.optString("token", "0"));

        //trend
        ArrayList<HeightInfo> trendList = new ArrayList<>();
        // The list is created before the try and attached after the catch. A failure partway
        // through still attaches the entries parsed so far, and a missing height_trend attaches an
        // empty list rather than none.
        try {
            JSONArray trend = new JSONArray(obj.getString("height_trend"));
            for (int i = 0; i < trend.length(); i++) {
                HeightInfo trendInfo = new HeightInfo();
                JSONObject trendJo = trend.getJSONObject(i);
                trendInfo.setHeight(trendJo.optInt("height", 0));
                trendInfo.setInsertDt(DateUtils.formatedateToLong(trendJo.optString("insert_dt", "")));
                trendList.add(trendInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        heightSpecialReport.setTrend(trendList);


        return heightSpecialReport;
    }

    //----------------------------体重-------------------------------------
    public interface OnGetWeightSpecialReportCallback {
        /**
         * Weight counterpart of the blood pressure callback, delivering a WeightSpecialReport.
         */
        void onGetWeightSpecialReprotStateChanged(int type, int state, WeightSpecialReport weightSpecialReport);
    }

    /**
     * Per-user pending callbacks for weight requests; a present key means the next call only
     * replaces the callback.
     */
    Map<String, OnGetWeightSpecialReportCallback> weightCallbacks = new HashMap<>();

    public void getWeightSpecialReportFromDb(OnGetWeightSpecialReportCallback callback) {
        new WeightReportDbTask(this, callback).execute();
    }

    /**
     * Follows the same dedup-by-user rule as the other metrics and sends report type 3 with a
     * weight request task.
     */
    public void getWeightSpecialReport(String userId, String reportDate, OnGetWeightSpecialReportCallback callback) {

        if (weightCallbacks.containsKey(userId)) {
            weightCallbacks.put(userId, callback);
            return;
        }

        weightCallbacks.put(userId, callback);
        requestSpecialReport(3, userId, reportDate, new WeightReportRequestTask(this));
    }

    final WeightSpecialReport parseWeightReport(JSONObject obj) {
        WeightSpecialReport weightSpecialReport = new WeightSpecialReport();
        weightSpecialReport.setUserId(obj.optInt("user_id", 0));
        weightSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        weightSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        // The headline weight and each trend weight both go through retainRadixPoint with argument
        // 1 before the float cast, so they are treated alike.
        weightSpecialReport.setWeight((float) HealthDataPauseUtil.retainRadixPoint(1, obj.optDouble("weight", 0)));
        weightSpecialReport.setWeightPer(obj.optString("weight_per", ""));
        weightSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        weightSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        weightSpecialReport.setToken(obj.optString("token", "0"));

        //trend
        ArrayList<WeightInfo> trendList = new ArrayList<>();
        // As with height, the trend list is attached after the catch, so a broken or missing
        // weight_trend still leaves an empty or partial list on the report.
        try {
            JSONArray trend = new JSONArray(obj.getString("weight_trend"));
            for (int i = 0; i < trend.length(); i++) {
                WeightInfo trendInfo = new WeightInfo();
                JSONObject trendJo = trend.getJSONObject(i);
                trendInfo.setWeight((float) HealthDataPauseUtil.retainRadixPoint(1, trendJo.optDouble("weight", 0)));

                trendInfo.setInsertDt(DateUtils.formatedateToLong(trendJo.optString("insert_dt", "")));
                trendList.add(trendInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        weightSpecialReport.setTrend(trendList);

        return weightSpecialReport;
    }

    //----------------------------心率-------------------------------------
    public interface OnGetHRSpecialReportCallback {
        /**
         * Heart rate counterpart of the blood pressure callback, delivering an HRSpecialReport.
         */
        void onGetHRSpecialReprotStateChanged(int type, int state, HRSpecialReport hrSpecialReport);
    }

    /**
     * Per-user pending callbacks for heart rate requests; only the newest callback per user is
     * held.
     */
    Map<String, OnGetHRSpecialReportCallback> heartRateCallbacks = new HashMap<>();

    public void getHeartRateSpecialReportFromDb(OnGetHRSpecialReportCallback callback) {
        new HeartRateReportDbTask(this, callback).execute();
    }

    /**
     * A repeat call for a user with an entry swaps the callback and returns. Otherwise it records
     * the callback and sends report type 4.
     */
    public void getHeartRateSpecialReport(String userId, String reportDate, OnGetHRSpecialReportCallback callback) {

        if (heartRateCallbacks.containsKey(userId)) {
            heartRateCallbacks.put(userId, callback);
            return;
        }

        heartRateCallbacks.put(userId, callback);
        requestSpecialReport(4, userId, reportDate, new HeartRateReportRequestTask(this));
    }

    final HRSpecialReport parseHeartRateReport(JSONObject obj) {
        HRSpecialReport hrSpecialReport = new HRSpecialReport();
        hrSpecialReport.setUserId(obj.optInt("user_id", 0));
        hrSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        hrSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        hrSpecialReport.setHeartRate(obj.optInt("heart_rate", 0));
        hrSpecialReport.setColorValue(obj.optInt("color_value", 0));
        hrSpecialReport.setColorValuePer((float) obj.optDouble("color_value_per", 0));
        // body_age and beat_age are separate fields; beat_age is read as a double and narrowed to
        // float, whereas the blood pressure parser reads beat_age as an int.
        hrSpecialReport.setBodyAge(obj.optInt("body_age", 0));
        hrSpecialReport.setBeatAge((float) obj.optDouble("beat_age", 0));
        hrSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        hrSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        hrSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        hrSpecialReport.setToken(obj.optString("token", "0"));

        // The trend is attached only when the whole array parses. A missing or broken
        // heart_rate_trend leaves the trend unset, unlike the height and weight parsers, which
        // always attach a list.
        try {
            //trend
            ArrayList<HeartRateInfo> trendList = new ArrayList<>();
            JSONArray trend = new JSONArray(obj.getString("heart_rate_trend"));
            for (int i = 0; i < trend.length(); i++) {
                JSONObject trendJo = trend.getJSONObject(i);
                HeartRateInfo trendInfo = new HeartRateInfo();
                trendInfo.setHeartRateValue(trendJo.optInt("heart_rate_value", 0));
                trendInfo.setInsertDt(DateUtils.formatedateToLong(trendJo.optString("insert_dt", "")));
                trendList.add(trendInfo);
            }

            hrSpecialReport.setTrend(trendList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return hrSpecialReport;
    }

    //----------------------------血糖-------------------------------------
    public interface OnGetBGSpecialReportCallback {
        /**
         * Blood sugar counterpart of the blood pressure callback, delivering a BGSpecialReport.
         */
        void onGetBGSpecialReprotStateChanged(int type, int state, BGSpecialReport bgSpecialReport);
    }

    /**
     * Per-user pending callbacks for blood sugar requests.
     */
    Map<String, OnGetBGSpecialReportCallback> bloodSugarCallbacks = new HashMap<>();

    public void getBGSpecialReportFromDb(OnGetBGSpecialReportCallback callback) {
        new BloodSugarReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 5 with a blood sugar
     * request task.
     */
    public void getBGSpecialReport(String userId, String reportDate, OnGetBGSpecialReportCallback callback) {

        if (bloodSugarCallbacks.containsKey(userId)) {
            bloodSugarCallbacks.put(userId, callback);
            return;
        }

        bloodSugarCallbacks.put(userId, callback);
        requestSpecialReport(5, userId, reportDate, new BloodSugarReportRequestTask(this));
    }

    final BGSpecialReport parseBloodSugarReport(JSONObject obj) {
        BGSpecialReport bgSpecialReport = new BGSpecialReport();
        bgSpecialReport.setUserId(obj.optInt("user_id", 0));
        bgSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        bgSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        // The blood sugar value goes through retainRadixPoint with argument 1 before the float
        // cast, as each trend entry's value does below.
        bgSpecialReport.setBloodSugar((float) HealthDataPauseUtil.retainRadixPoint(1, obj.optDouble("blood_sugar", 0)));
        bgSpecialReport.setColorValue(obj.optInt("color_value", 0));
        bgSpecialReport.setColorValuePer((float) obj.optDouble("color_value_per", 0));
        bgSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        bgSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        bgSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        bgSpecialReport.setToken(obj.optString("token", "0"));


        try {
            //trend
            ArrayList<BloodSugarInfo> trendList = new ArrayList<>();
            JSONArray trend = new JSONArray(obj.getString("blood_sugar_trend"));
            for (int i = 0; i < trend.length(); i++) {
                JSONObject trendJo = trend.getJSONObject(i);
                BloodSugarInfo trendInfo = new BloodSugarInfo();
                trendInfo.setSugarValue((float) HealthDataPauseUtil.retainRadixPoint(1, trendJo.optDouble("blood_sugar", 0)));
                // Each trend entry also keeps the integer user_state that came with the reading,
                // defaulting to 0.
                trendInfo.setUserState(trendJo.optInt("user_state", 0));
                trendInfo.setInsertDt(DateUtils.formatedateToLong(trendJo.optString("insert_dt", "")));
                trendList.add(trendInfo);
            }

            // The trend is attached only on full success; a failed array parse leaves it unset.
            bgSpecialReport.setTrend(trendList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bgSpecialReport;
    }


    //----------------------------脂肪率-------------------------------------
    public interface OnGetFMRSpecialReportCallback {
        /**
         * Fat and muscle counterpart of the blood pressure callback, delivering an
         * FMRSpecialReport.
         */
        void onGetFMRSpecialReprotStateChanged(int type, int state, FMRSpecialReport fmrSpecialReport);
    }

    /**
     * Per-user pending callbacks for fat and muscle requests.
     */
    Map<String, OnGetFMRSpecialReportCallback> fatRateCallbacks = new HashMap<>();

    public void getFatRateSpecialReportFromDb(OnGetFMRSpecialReportCallback callback) {
        new FatRateReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 6.
     */
    public void getFatRateSpecialReport(String userId, String reportDate, OnGetFMRSpecialReportCallback callback) {

        if (fatRateCallbacks.containsKey(userId)) {
            fatRateCallbacks.put(userId, callback);
            return;
        }

        fatRateCallbacks.put(userId, callback);
        requestSpecialReport(6, userId, reportDate, new FatRateReportRequestTask(this));
    }

    /**
     * Carries two parallel measures, fat and muscle, each with its own value, color value, color
     * percentage, beat age, range description and trend. The single suggestion is shared and comes
     * from diagnostic_desc.
     */
    final FMRSpecialReport parseFatRateReport(JSONObject obj) {
        FMRSpecialReport fmrSpecialReport = new FMRSpecialReport();
        fmrSpecialReport.setUserId(obj.optInt("user_id", 0));
        fmrSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        fmrSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        // Fat and muscle values use retainRadixPoint with argument 2, while weight, BMI, blood
        // sugar and sleep use 1.
        fmrSpecialReport.setFatValue((float) HealthDataPauseUtil.retainRadixPoint(2, obj.optDouble("fat_value", 0)));
        fmrSpecialReport.setMuscleValue((float) HealthDataPauseUtil.retainRadixPoint(2, obj.optDouble("muscle_value", 0)));
        fmrSpecialReport.setFatColorValue(obj.optInt("fat_color_value", 0));
        fmrSpecialReport.setMuscleColorValue(obj.optInt("muscle_color_value", 0));
        fmrSpecialReport.setFatColorValuePer((float) obj.optDouble("fat_color_value_per", 0));
        fmrSpecialReport.setMuscleColorValuePer((float) obj.optDouble("muscle_color_value_per", 0));
        fmrSpecialReport.setFatBeatAge((float) obj.optDouble("fat_beat_age", 0));
        fmrSpecialReport.setMuscleBeatAge((float) obj.optDouble("muscle_beat_age", 0));
        fmrSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        fmrSpecialReport.setFatRangeDesc(obj.optString("fat_range_desc", ""));
        fmrSpecialReport.setMuscleRangeDesc(obj.optString("muscle_range_desc", ""));
        fmrSpecialReport.setToken(obj.optString("token", "0"));

        try {
            //fatTrend
            JSONArray jsonArrayFat = new JSONArray(obj.getString("fat_trend"));
            ArrayList<FatRateInfo> fatRateList = new ArrayList<>();
            for (int i = 0; i < jsonArrayFat.length(); i++) {
                JSONObject jsonObjectFat = jsonArrayFat.optJSONObject(i);
                FatRateInfo fatRateInfo = new FatRateInfo();
                // The fraction is narrowed to float, multiplied by 100 and truncated toward zero
                // by the int cast. For example, 0.257 becomes 25.7 and then 25.
                fatRateInfo.setFatRate((int) ((float) jsonObjectFat.optDouble("fat_rate", 0) * 100));
                fatRateInfo.setInsertDt(DateUtils.formatedateToLong(jsonObjectFat.optString("insert_dt", "")));
                fatRateList.add(fatRateInfo);
            }

            //muscleTrend
            JSONArray jsonArrayMuscle = new JSONArray(obj.getString("muscle_trend"));
            ArrayList<MuscleRateInfo> muscleRateList = new ArrayList<>();
            for (int i = 0; i < jsonArrayMuscle.length(); i++) {
                JSONObject jsonObjectFat = jsonArrayMuscle.optJSONObject(i);
                MuscleRateInfo muscleRateInfo = new MuscleRateInfo();
                // The muscle rate uses the same scale-and-truncate step as the fat rate, so both
                // trends hold whole-number values on a 0–100 scale for fractional input.
                muscleRateInfo.setMuscleRate((int) ((float) jsonObjectFat.optDouble("muscle_rate", 0) * 100));
                muscleRateInfo.setInsertDt(DateUtils.formatedateToLong(jsonObjectFat.optString("insert_dt", "")));
                muscleRateList.add(muscleRateInfo);
            }
            // Both trends are set only after both loops finish. A failure while parsing
            // muscle_trend therefore also drops the fat trend that was already built.
            fmrSpecialReport.setFatTrend(fatRateList);
            fmrSpecialReport.setMuscleTrend(muscleRateList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return fmrSpecialReport;
    }


    //----------------------------基础代谢率-------------------------------------
    public interface OnGetBMSpecialReportCallback {
        /**
         * Basal metabolism counterpart of the blood pressure callback, delivering a
         * BMSpecialReport.
         */
        void onGetBMSpecialReprotStateChanged(int type, int state, BMSpecialReport bmSpecialReport);
    }

    /**
     * Per-user pending callbacks for basal metabolism requests.
     */
    Map<String, OnGetBMSpecialReportCallback> basicMetabolismCallbacks = new HashMap<>();

    public void getBasicMetabolismSpecialReportFromDb(OnGetBMSpecialReportCallback callback) {
        new BasicMetabolismReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 7.
     */
    public void getBasicMetabolismSpecialReport(String userId, String reportDate, OnGetBMSpecialReportCallback callback) {

        if (basicMetabolismCallbacks.containsKey(userId)) {
            basicMetabolismCallbacks.put(userId, callback);
            return;
        }

        basicMetabolismCallbacks.put(userId, callback);
        requestSpecialReport(7, userId, reportDate, new BasicMetabolismReportRequestTask(this));
    }

    final BMSpecialReport parseBasicMetabolismReport(JSONObject obj) {
        BMSpecialReport bmSpecialReport = new BMSpecialReport();
        bmSpecialReport.setUserId(obj.optInt("user_id", 0));
        bmSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        bmSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        bmSpecialReport.setMetabolismRate(obj.optInt("metabolism_rate", 0));
        bmSpecialReport.setColorValue(obj.optInt("color_value", 0));
        bmSpecialReport.setColorValuePer((float) obj.optDouble("color_value_per", 0));
        // health_value is converted with formatDoubleToInteger rather than read with optInt.
        bmSpecialReport.setHealthValue(HealthDataPauseUtil.formatDoubleToInteger(obj.optDouble("health_value", 0)));
        bmSpecialReport.setRandomDesc(obj.optString("random_desc", ""));
        bmSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        bmSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        bmSpecialReport.setToken(obj.optString("token", "0"));

        try {
            //trend
            ArrayList<BMRInfo> trendList = new ArrayList<>();
            JSONArray trend = new JSONArray(obj.getString("metabolism_rate_trend"));
            for (int i = 0; i < trend.length(); i++) {
                JSONObject trendJo = trend.getJSONObject(i);
                BMRInfo trendInfo = new BMRInfo();
                // Trend entries keep only the bmr value, truncated from double to int (1523.9
                // becomes 1523); no entry time is read for them.
                trendInfo.setBmr((int) trendJo.optDouble("bmr", 0));
                trendList.add(trendInfo);
            }

            bmSpecialReport.setTrend(trendList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bmSpecialReport;
    }

    //----------------------------含水率-------------------------------------
    public interface OnGetWaterSpecialReportCallback {
        /**
         * Water counterpart of the blood pressure callback, delivering a WaterSpecialReport.
         */
        void onGetWaterSpecialReprotStateChanged(int type, int state, WaterSpecialReport waterSpecialReport);
    }

    /**
     * Per-user pending callbacks for water requests.
     */
    Map<String, OnGetWaterSpecialReportCallback> waterCallbacks = new HashMap<>();

    public void getWaterSpecialReportFromDb(OnGetWaterSpecialReportCallback callback) {
        new WaterReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 8.
     */
    public void getWaterSpecialReport(String userId, String reportDate, OnGetWaterSpecialReportCallback callback) {

        if (waterCallbacks.containsKey(userId)) {
            waterCallbacks.put(userId, callback);
            return;
        }

        waterCallbacks.put(userId, callback);
        requestSpecialReport(8, userId, reportDate, new WaterReportRequestTask(this));
    }

    final WaterSpecialReport parseWaterReport(JSONObject obj) {
        WaterSpecialReport waterSpecialReport = new WaterSpecialReport();
        waterSpecialReport.setUserId(obj.optInt("user_id", 0));
        waterSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        waterSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        // The headline water value uses retainRadixPoint with argument 2 and is stored as a float,
        // while the trend entries below become scaled integers.
        waterSpecialReport.setWater((float) HealthDataPauseUtil.retainRadixPoint(2, obj.optDouble("water", 0)));
        waterSpecialReport.setColorValue(obj.optInt("color_value", 0));
        waterSpecialReport.setColorValuePer((float) obj.optDouble("color_value_per", 0));
        waterSpecialReport.setWaterValue(obj.optString("water_value", ""));
        waterSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        waterSpecialReport.setRandomDesc(obj.optString("random_desc", ""));
        waterSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        waterSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        waterSpecialReport.setToken(obj.optString("token", "0"));

        try {
            //trend
            ArrayList<WaterInfo> trendList = new ArrayList<>();

            JSONArray trendArray = new JSONArray(obj.getString("water_trend"));

            for (int i = 0; i < trendArray.length(); i++) {
                // Unlike the fat and muscle trends, which truncate, the water rate is rounded with
                // Math.round, and its long result is then cast to int.
                JSONObject trend = trendArray.getJSONObject(i);
                WaterInfo trendInfo = new WaterInfo();
                // The value returned by retainRadixPoint is scaled by 100 and rounded to the nearest
                // whole number, so a returned 0.5 is stored as 50.
                trendInfo.setWaterRate((int) Math.round(HealthDataPauseUtil.retainRadixPoint(2, (trend.optDouble("water_rate", 0))) * 100));
                trendInfo.setInsertDt(DateUtils.formatedateToLong(trend.optString("insert_dt", "")));
                trendList.add(trendInfo);
            }

            // The trend is attached only when every entry parsed.
            waterSpecialReport.setTrend(trendList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return waterSpecialReport;
    }


    //----------------------------内脏脂肪-------------------------------------
    public interface OnGetVFSpecialReportCallback {
        /**
         * Visceral fat counterpart of the blood pressure callback, delivering a
         * VisceralFatSpecialReport.
         */
        void onGetVFSpecialReprotStateChanged(int type, int state, VisceralFatSpecialReport visceralFatSpecialReport);
    }

    /**
     * Per-user pending callbacks for visceral fat requests.
     */
    Map<String, OnGetVFSpecialReportCallback> visceralFatCallbacks = new HashMap<>();

    public void getVisceralFatSpecialReportFromDb(OnGetVFSpecialReportCallback callback) {
        new VisceralFatReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 9.
     */
    public void getVisceralFatSpecialReport(String userId, String reportDate, OnGetVFSpecialReportCallback callback) {

        if (visceralFatCallbacks.containsKey(userId)) {
            visceralFatCallbacks.put(userId, callback);
            return;
        }

        visceralFatCallbacks.put(userId, callback);
        requestSpecialReport(9, userId, reportDate, new VisceralFatReportRequestTask(this));
    }

    final VisceralFatSpecialReport parseVisceralFatReport(JSONObject obj) {
        VisceralFatSpecialReport visceralFatSpecialReport = new VisceralFatSpecialReport();
        visceralFatSpecialReport.setUserId(obj.optInt("user_id", 0));
        visceralFatSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        visceralFatSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        // optInt truncates any fractional visceral_fat value toward zero.
        visceralFatSpecialReport.setVisceralFat(obj.optInt("visceral_fat", 0));
        visceralFatSpecialReport.setColorValue(obj.optInt("color_value", 0));
        visceralFatSpecialReport.setColorValuePer((float) (obj.optDouble("color_value_per", 0)));
        visceralFatSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        visceralFatSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        visceralFatSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        visceralFatSpecialReport.setToken(obj.optString("token", "0"));

        try {
            //trend
            ArrayList<VisceralFatInfo> trendList = new ArrayList<>();
            JSONArray trend = new JSONArray(obj.getString("visceral_fat_trend"));
            for (int i = 0; i < trend.length(); i++) {
                JSONObject trendJo = trend.getJSONObject(i);
                VisceralFatInfo trendInfo = new VisceralFatInfo();
                // Trend entries read the key visceral_rate, not visceral_fat as the headline value
                // does.
                trendInfo.setVisceralFatRate(trendJo.optInt("visceral_rate", 0));
                trendInfo.setInsertDt(DateUtils.formatedateToLong(trendJo.optString("insert_dt", "")));
                trendList.add(trendInfo);
            }

            visceralFatSpecialReport.setTrend(trendList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return visceralFatSpecialReport;
    }


    //----------------------------bmi-------------------------------------
    public interface OnGetBMISpecialReportCallback {
        /**
         * BMI counterpart of the blood pressure callback, delivering a BMISpecialReport.
         */
        void onGetBMISpecialReprotStateChanged(int type, int state, BMISpecialReport bmiSpecialReport);
    }

    /**
     * Per-user pending callbacks for BMI requests.
     */
    Map<String, OnGetBMISpecialReportCallback> bmiCallbacks = new HashMap<>();

    public void getBMISpecialReportFromDb(OnGetBMISpecialReportCallback callback) {
        new BmiReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 10.
     */
    public void getBMISpecialReport(String userId, String reportDate, OnGetBMISpecialReportCallback callback) {

        if (bmiCallbacks.containsKey(userId)) {
            bmiCallbacks.put(userId, callback);
            return;
        }

        bmiCallbacks.put(userId, callback);
        requestSpecialReport(10, userId, reportDate, new BmiReportRequestTask(this));
    }

    final BMISpecialReport parseBmiReport(JSONObject obj) {
        BMISpecialReport bmiSpecialReport = new BMISpecialReport();
        bmiSpecialReport.setUserId(obj.optInt("user_id", 0));
        bmiSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        bmiSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        bmiSpecialReport.setBmiNum((float) HealthDataPauseUtil.retainRadixPoint(1, obj.optDouble("bmi_num", 0)));
        bmiSpecialReport.setColorValue(obj.optInt("color_value", 0));
        bmiSpecialReport.setColorValuePer((float) (obj.optDouble("color_value_per", 0)));
        bmiSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        bmiSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        bmiSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        bmiSpecialReport.setToken(obj.optString("token", "0"));

        try {
            //trend
            ArrayList<BMIInfo> trendList = new ArrayList<>();
            JSONArray trend = new JSONArray(obj.getString("bmi_num_trend"));
            for (int i = 0; i < trend.length(); i++) {
                JSONObject trendJo = trend.getJSONObject(i);
                BMIInfo trendInfo = new BMIInfo();
                // Trend entries read the key bmi, while the headline reads bmi_num. Like the
                // metabolism trend, they carry no entry time.
                trendInfo.setBmiValue((float) HealthDataPauseUtil.retainRadixPoint(1, trendJo.optDouble("bmi", 0)));
                trendList.add(trendInfo);
            }

            bmiSpecialReport.setTrend(trendList);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return bmiSpecialReport;
    }

    //----------------------------步数-------------------------------------
    public interface OnGetSCSpecialReportCallback {
        /**
         * Step count counterpart of the blood pressure callback, delivering an SCSpecialReport.
         */
        void onGetSCSpecialReprotStateChanged(int type, int state, SCSpecialReport scSpecialReport);
    }

    /**
     * Per-user pending callbacks for step count requests.
     */
    Map<String, OnGetSCSpecialReportCallback> stepCountCallbacks = new HashMap<>();

    public void getStepCountSpecialReportFromDb(OnGetSCSpecialReportCallback callback) {
        new StepCountReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 11.
     */
    public void getStepCountSpecialReport(String userId, String reportDate, OnGetSCSpecialReportCallback callback) {

        if (stepCountCallbacks.containsKey(userId)) {
            stepCountCallbacks.put(userId, callback);
            return;
        }

        stepCountCallbacks.put(userId, callback);
        requestSpecialReport(11, userId, reportDate, new StepCountReportRequestTask(this));
    }

    final SCSpecialReport parseStepCountReport(JSONObject obj) {
        SCSpecialReport scSpecialReport = new SCSpecialReport();
        scSpecialReport.setUserId(obj.optInt("user_id", 0));
        scSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        scSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        scSpecialReport.setStepNum(obj.optInt("step_num", 0));
        scSpecialReport.setHealthStepNum(obj.optInt("health_step_num", 0));
        scSpecialReport.setBeatAge(obj.optInt("beat_age", 0));
        scSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        scSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        scSpecialReport.setToken(obj.optString("token", "0"));

        try {
            //trend
            JSONArray stepTrendArr = new JSONArray(obj.getString("step_trend"));
            ArrayList<StepCountInfo> stepCountList = new ArrayList<>();
            for (int n = 0; n < stepTrendArr.length(); n++) {
                JSONObject jo = stepTrendArr.getJSONObject(n);
                StepCountInfo stepCountInfo = new StepCountInfo();
                // Each entry carries steps, calories, device id and two times. The upload time is
                // read alongside the entry time because the list is ordered by it below.
                stepCountInfo.setStepValue(jo.optInt("step_num", 0));
                stepCountInfo.setCalorie(jo.optInt("calorie", 0));
                stepCountInfo.setDeviceId(jo.optInt("device_id", 0));
                stepCountInfo.setInsertDt(DateUtils.formatedateToLong(jo.optString("insert_dt", "")));
                stepCountInfo.setUploadDt(DateUtils.formatedateToLong(jo.optString("upload_dt", "")));
                stepCountList.add(stepCountInfo);
            }

            // Sorting happens after the whole array is read and before the list is attached, so
            // the report never sees the server's original order. A parse failure skips both steps.
            HealthDataPauseUtil.sortByUploadDt(stepCountList);
            scSpecialReport.setTrend(stepCountList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return scSpecialReport;
    }

    //----------------------------睡眠-------------------------------------
    public interface OnGetSleepSpecialReportCallback {
        /**
         * Sleep counterpart of the blood pressure callback, delivering a SleepSpecialReport.
         */
        void onGetSleepSpecialReprotStateChanged(int type, int state, SleepSpecialReport sleepSpecialReport);
    }

    /**
     * Per-user pending callbacks for sleep requests.
     */
    Map<String, OnGetSleepSpecialReportCallback> sleepCallbacks = new HashMap<>();

    public void getSleepSpecialReportFromDb(OnGetSleepSpecialReportCallback callback) {
        new SleepReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 12.
     */
    public void getSleepSpecialReport(String userId, String reportDate, OnGetSleepSpecialReportCallback callback) {

        if (sleepCallbacks.containsKey(userId)) {
            sleepCallbacks.put(userId, callback);
            return;
        }

        sleepCallbacks.put(userId, callback);
        requestSpecialReport(12, userId, reportDate, new SleepReportRequestTask(this));
    }

    final SleepSpecialReport parseSleepReport(JSONObject obj) {
        SleepSpecialReport sleepSpecialReport = new SleepSpecialReport();
        sleepSpecialReport.setUserId(obj.optInt("user_id", 0));
        sleepSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        sleepSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        sleepSpecialReport.setSleepTime((float) HealthDataPauseUtil.retainRadixPoint(1, obj.optDouble("sleep_time", 0)));
        sleepSpecialReport.setDeepSleepTime((float) HealthDataPauseUtil.retainRadixPoint(1, obj.optDouble("deep_sleep_time", 0)));
        // Sleep begin and end are converted to long times with formatedateToLong, whereas stat_dt
        // and insert_dt stay as text on this report.
        sleepSpecialReport.setSleepBegin(DateUtils.formatedateToLong(obj.optString("sleep_begin", "")));
        sleepSpecialReport.setSleepEnd(DateUtils.formatedateToLong(obj.optString("sleep_end", "")));
        sleepSpecialReport.setSleepColorValue(obj.optInt("sleep_color_value", 0));
        sleepSpecialReport.setSleepColorValuePer((float) obj.optDouble("sleep_color_value_per", 0));
        sleepSpecialReport.setDeepSleepColorValue(obj.optInt("deep_sleep_color_value", 0));
        sleepSpecialReport.setDeepSleepColorValuePer((float) obj.optDouble("deep_sleep_color_value_per", 0));
        // The report's beat age is filled from the body_age key.
        sleepSpecialReport.setBeatAge(obj.optInt("body_age", 0));
        sleepSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        sleepSpecialReport.setSuggestion(obj.optString("diagnostic_desc", ""));
        sleepSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        sleepSpecialReport.setToken(obj.optString("token", "0"));

        try {
            //trend
            JSONArray sleepTrendArr = new JSONArray(obj.getString("sleep_trend"));
            ArrayList<SleepInfo> sleepInfoList = new ArrayList<>();
            for (int n = 0; n < sleepTrendArr.length(); n++) {
                JSONObject jo = sleepTrendArr.getJSONObject(n);
                SleepInfo sleepInfo = new SleepInfo();
                sleepInfo.setSleepTime((float) HealthDataPauseUtil.retainRadixPoint(1, jo
                        .optDouble("sleep_time", 0)));
                sleepInfo.setDeepSleepTime((float) HealthDataPauseUtil.retainRadixPoint(1, jo
                        .optDouble("deep_sleep_time", 0)));
                sleepInfo.setSleepBegin(DateUtils.formatedateToLong(jo.optString("sleep_begin", "")));
                sleepInfo.setSleepEnd(DateUtils.formatedateToLong(jo.optString("sleep_end", "")));
                sleepInfo.setDeviceId(jo.optInt("device_id", 0));
                // Each trend entry's color value and percentage come from the deep-sleep keys, so
                // the entry has no separate total-sleep color.
                sleepInfo.setColorValue(jo.optInt("deep_sleep_color_value", 0));
                sleepInfo.setColorValuePer((float) jo.optDouble("deep_sleep_color_value_per", 0));
                sleepInfo.setInsertDt(DateUtils.formatedateToLong(jo.optString("insert_dt", "")));
                sleepInfoList.add(sleepInfo);
            }

            // The trend is attached only when the whole array parses.
            sleepSpecialReport.setTrend(sleepInfoList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sleepSpecialReport;
    }

    //----------------------------骨骼-------------------------------------
    public interface OnGetBoneSpecialReportCallback {
        /**
         * Bone counterpart of the blood pressure callback, delivering a BoneSpecialReport.
         */
        void onGetBoneSpecialReprotStateChanged(int type, int state, BoneSpecialReport boneSpecialReport);
    }

    /**
     * Per-user pending callbacks for bone requests.
     */
    Map<String, OnGetBoneSpecialReportCallback> boneCallbacks = new HashMap<>();

    public void getBoneSpecialReportFromDb(OnGetBoneSpecialReportCallback callback) {
        new BoneReportDbTask(this, callback).execute();
    }

    /**
     * Same dedup-by-user rule; the first call for a user sends report type 16.
     */
    public void getBoneSpecialReport(String userId, String reportDate, OnGetBoneSpecialReportCallback callback) {

        if (boneCallbacks.containsKey(userId)) {
            boneCallbacks.put(userId, callback);
            return;
        }

        boneCallbacks.put(userId, callback);
        requestSpecialReport(16, userId, reportDate, new BoneReportRequestTask(this));
    }

    /**
     * Only the value, delete flag and color fields are set before the trend; the rest are filled
     * after the catch.
     */
    final BoneSpecialReport parseBoneReport(JSONObject obj) {
        BoneSpecialReport boneSpecialReport = new BoneSpecialReport();
        boneSpecialReport.setUserId(obj.optInt("user_id", 0));
        boneSpecialReport.setBoneValue((float) obj.optDouble("bone_value", 0));
        boneSpecialReport.setIsDelete(obj.optInt("is_delete", 0));
        boneSpecialReport.setColorValue(obj.optInt("color_value", 0));
        boneSpecialReport.setColorValuePer((float) obj.optDouble("color_value_per", 0));

        try {
            //trend
            JSONArray boneTrend = new JSONArray(obj.getString("bone_trend"));
            ArrayList<BoneInfo> boneInfoList = new ArrayList<>();
            for (int n = 0; n < boneTrend.length(); n++) {
                JSONObject jo = boneTrend.getJSONObject(n);
                BoneInfo boneInfo = new BoneInfo();
                // Unlike the other trends, each bone entry carries its own range and short
                // descriptions, color fields and device id.
                boneInfo.setBoneValue((float) jo.optDouble("bone_value", 0));
                boneInfo.setRangeDesc(jo.optString("range_desc", ""));
                boneInfo.setColorValue(jo.optInt("color_value", 0));
                boneInfo.setColorValuePer((float) jo.optDouble("color_value_per", 0));
                boneInfo.setShortDesc(jo.optString("short_desc", ""));
                boneInfo.setDeviceId(jo.optInt("device_id", 0));
                boneInfo.setInsertDt(DateUtils.formatedateToLong(jo.optString("insert_dt", "")));

                boneInfoList.add(boneInfo);
            }
            boneSpecialReport.setBoneTrend(boneInfoList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These fields sit after the catch, so they are filled even when bone_trend is missing or
        // malformed.
        boneSpecialReport.setIllnessDesc(obj.optString("illness_desc", ""));
        boneSpecialReport.setDiagnosticDesc(obj.optString("diagnostic_desc", ""));
        boneSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        boneSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        boneSpecialReport.setStatDt(obj.optString("stat_dt", ""));
        // The token defaults to an empty string here, while the other parsers default it to "0".
        boneSpecialReport.setToken(obj.optString("token", ""));


        return boneSpecialReport;
    }

    //----------------------------蛋白质-------------------------------------
    public interface OnGetProteinSpecialReportCallback {
        /**
         * Protein counterpart of the other callbacks, delivering a ProteinSpecialReport.
         */
        void onGetProteinSpecialReportStateChanged(int type, int state, ProteinSpecialReport proteinSpecialReport);
    }


    /**
     * Runs the protein DB task with this manager and the caller's callback.
     */
    public void getProteinSpecialReportFromDb(OnGetProteinSpecialReportCallback callback) {
        new ProteinReportDbTask(this, callback).execute();
    }

    public void getProteinSpecialReport(String userId, String reportDate, OnGetProteinSpecialReportCallback callback) {

        // Keeps no callback map, so every call sends a new request. Report type 17 goes out with a
        // task that carries the user id, callback and date itself.
        requestSpecialReport(17, userId, reportDate, new ProteinReportRequestTask(this, userId, callback, reportDate));
    }

    /**
     * Like the bone parser, it fills a few headline fields first and the descriptive ones after
     * the trend. No token is read for protein.
     */
    final ProteinSpecialReport parseProteinReport(JSONObject obj) {
        ProteinSpecialReport proteinSpecialReport = new ProteinSpecialReport();
        proteinSpecialReport.setUserId(obj.optInt("user_id", 0));
        proteinSpecialReport.setProteinType(obj.optInt("protein_type", 0));
        proteinSpecialReport.setProteinValue((float) obj.optDouble("protein_value", 0));
        proteinSpecialReport.setColorValue(obj.optInt("color_value", 0));
        proteinSpecialReport.setColorValuePer((float) obj.optDouble("color_value_per", 0));

        try {
            //trend
            JSONArray proteinTrend = new JSONArray(obj.getString("protein_trend"));
            ArrayList<ProteinInfo> proteinInfoList = new ArrayList<>();
            for (int n = 0; n < proteinTrend.length(); n++) {
                JSONObject jo = proteinTrend.getJSONObject(n);
                ProteinInfo proteinInfo = new ProteinInfo();
                proteinInfo.setProteinValue((float) jo.optDouble("protein_value", 0));
                proteinInfo.setRangeDesc(jo.optString("range_desc", ""));
                proteinInfo.setColorValue(jo.optInt("color_value", 0));
                proteinInfo.setColorValuePer((float) jo.optDouble("color_value_per", 0));
                proteinInfo.setShortDesc(jo.optString("short_desc", ""));
                proteinInfo.setDeviceId(jo.optInt("device_id", 0));
                proteinInfo.setInsertDt(DateUtils.formatedateToLong(jo.optString("insert_dt", "")));

                proteinInfoList.add(proteinInfo);
            }
            proteinSpecialReport.setProteinTrend(proteinInfoList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set after the catch, so recommend_food and the descriptions survive a failed
        // protein_trend parse.
        proteinSpecialReport.setRecommendFood(obj.optString("recommend_food", ""));
        proteinSpecialReport.setDiagnosticDesc(obj.optString("diagnostic_desc", ""));
        proteinSpecialReport.setRangeDesc(obj.optString("range_desc", ""));
        proteinSpecialReport.setInsertDt(obj.optString("insert_dt", ""));
        proteinSpecialReport.setStatDt(obj.optString("stat_dt", ""));

        return proteinSpecialReport;
    }


    //-----------------------------request-------------------------------------

    public interface OnGetSpecialReportCallback {
        /**
         * The shared callback that requestSpecialReport passes on. Each metric's request task is
         * used as this type, receiving a state code, the user id and the raw JSON.
         */
        void onGetSpecialReportStateChanged(int state, String userId, JSONObject json);
    }

    /**
     * Every network method goes through here with its report type and request task. The request is
     * built from local profile data only and sent without waiting.
     */
    final void requestSpecialReport(int reportType, String userId, String reportDate, OnGetSpecialReportCallback callback) {
        // The business card is looked up for the logged-in account's uid, not for userId. A report
        // requested for another user id still carries the logged-in user's gender and birth year.
        BusinessCard bc = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());

        String yearstring = "";
        byte sex = 0;
        if (bc != null) {
            // A negative gender is clamped to 0. With no stored card, sex stays 0 and the year
            // text stays empty.
            sex = bc.getGender() < 0 ? 0 : bc.getGender();
            yearstring = DateUtils.formateBirthdayForRequst(bc.getBirthday());
        }

        // The province name is trimmed of a known suffix before being sent; it is empty when none
        // is stored.
        String areaName = getProvinceName();
        // userId fills two argument positions of getSpecialReport, and the callback is wrapped in
        // an adapter together with this manager.
        HWPSpecialReportManager.getSpecialReport(userId, reportType, userId, yearstring, areaName, sex, reportDate, new SpecialReportRequestCallbackAdapter(this, callback));
    }

    //从缓存中获取省信息
    private String getProvinceName() {
        // Reads the cached province name from preferences, with an empty string when none is
        // stored.
        String provinceName = HealthPreferences.getStringValue("provincename", "");
        // An empty stored name skips the suffix lookup and returns "" at once.
        if (!"".equals(provinceName)) {
            // Suffixes come from the province_suffix string array resource, checked in array
            // order.
            final String[] provincesSuffixs = HApplication.getInstance().getResources().getStringArray(R.array.province_suffix);

            for (int i = 0; i < provincesSuffixs.length; i++) {
                // Only the first suffix in array order that appears in the name is handled, but
                // replace removes every occurrence of it. For example, with the name "AB" and "B"
                // listed, the result is "A"; when several suffixes match, array order decides
                // which one is removed.
                if (provinceName.contains(provincesSuffixs[i])) {
                    provinceName = provinceName.replace(provincesSuffixs[i], "");
                    break;
                }
            }
            return provinceName;
        }
        else {
            return "";
        }
    }

    /**
     * Packages a report's raw JSON for caching under the given report type. The full text is kept
     * so it can be parsed again later; the user id, token and time are copied out for lookup.
     */
    final ReportsCache buildReportsCache(int reportType, JSONObject json) {
        ReportsCache cache = new ReportsCache();
        cache.setUserId(json.optInt("user_id", 0));
        cache.setReportType(reportType);
        // Stores the whole object as text, including every trend array, not only the fields the
        // parsers use.
        cache.setJson(json.toString());
        // The token defaults to an empty string when absent.
        cache.setToken(json.optString("token", ""));
        // insert_dt is read as a long here, while the parsers read it as text; a value that cannot
        // be read as a number yields the default 0.
        cache.setInsertDt(json.optLong("insert_dt", 0));

        return cache;
    }

    /**
     * DB Task
     */
    HealthDBHelper healthDbHelper;



}
