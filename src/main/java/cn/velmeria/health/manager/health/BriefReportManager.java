/*
 * Fetches a user's brief health report (score, general report and latest-measured entries) either
 * from the network or from the local database, turns the JSON into entity objects and stores what
 * it receives. On the network path, getBriefReportFromNet records one pending callback per tag key
 * and, for a key not yet pending, sends a request whose reply reaches BriefReportNetCallback. That
 * handler removes the callback, parses report_data, notifies the caller and starts
 * BriefReportToDBTask to save the score, the latest-measured list and the raw report JSON. On the
 * local path, GeneralReportFromDbTask chooses a token from the in-memory generalReports map or
 * from the database caches, sends a network-refresh message when those caches are missing or
 * disagree, and then loads the report, score and items stored under that token. All paths go
 * through one lazily created singleton that holds the pending-callback map, the database helper
 * and the generalReports map.
 */
package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.OMMap;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.hwp.manager.HWPBriefReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance; its nested tasks are inner classes, so they
 * reach dbHelper, generalReports and the parse methods through this one instance.
 */
public class BriefReportManager {
    private final String tag;
    /**
     * volatile is needed for the double-checked locking in getInstance: it makes sure a thread
     * that sees a non-null value also sees a fully constructed object.
     */
    private static volatile BriefReportManager  instance;
    /**
     * Pending network callbacks keyed by the tagKey given to getBriefReportFromNet;
     * BriefReportNetCallback removes an entry when the matching response arrives. The field is
     * package-private so that the static nested callback class can read and remove entries through
     * its manager reference.
     */
    OMMap<String, OnGetBriefReportCallback> callbacks;
    /**
     * Captured once, when the singleton is constructed, and used by every parse and task method
     * for all database reads and writes.
     */
    HealthDBHelper dbHelper;
    /**
     * In-memory report cache read by GeneralReportFromDbTask with the key REQUST_NORMAL_REPORT
     * followed by the uid; a missing entry or a null value sends that task to the database caches
     * instead.
     */
    Map<String,GeneralReportInfo> generalReports;
    private BriefReportManager(){
        this.tag= BriefReportManager.class.getSimpleName();
        this.callbacks = new OMMap<>();
        // The helper DBManager returns at first construction is kept for the whole lifetime of the
        // singleton, so DBManager has to be able to supply it by then.
        dbHelper= DBManager.getInstance().getHealthDBHelper();
        generalReports=new HashMap<String,GeneralReportInfo>();
    }
    /**
     * The first null check skips the lock on the common path. The second check inside the
     * synchronized block stops two threads that both saw null from each building an instance.
     */
    public static BriefReportManager getInstance(){
        if(instance == null){
            synchronized (BriefReportManager.class){
                if(instance == null){
                    instance = new BriefReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从数据库中获取到数据后在回调中返回给调用者
     * @param reportType
     * @param callback
     */
    public void getBriefReportFromDb(final int reportType,OnGetBriefReportCallback callback){
        // Returns at once; the database reads run in BriefReportFromDbTask on the AsyncTask
        // background thread, and execute is expected to be called from the main thread.
        new BriefReportFromDbTask(this,reportType,callback).execute();
    }

    /**
     *获取简易版本综合报告
     */
    public void getGeneralReportFromDb(final OnGetBriefReportCallback callback){
        // Returns at once. GeneralReportFromDbTask later hands the caller
        // HEALTH_BRIEF_REPORT_LOAD_ID from onPostExecute on the main thread, with whatever report,
        // score and items it could load, any of which may be null.
        new GeneralReportFromDbTask(this,callback).execute();
    }

    /**
     * 从网络中获取综合报告(包括评分,最新测量的，简单综合健康报告)
     * @param tagKey
     * @param token
     * @param reportType
     * @param callback
     */
    public void getBriefReportFromNet(String tagKey,String token,final int reportType,final OnGetBriefReportCallback callback){
        // Collapses duplicate requests. If a request for tagKey is already pending, the callback
        // is only stored under that key again and no second network call is made, so that callback
        // receives the single response.
        if(callbacks.containsKey(tagKey)){
            callbacks.put(tagKey,callback);
        }else{
            // The callback must be registered before the request goes out, because the response
            // handler looks it up by the id it receives; that id has to equal tagKey for the
            // caller to be notified.
            callbacks.put(tagKey,callback);
            UserPropertyManger upm = UserPropertyManger.getInstance();
            BusinessCard bc = upm.getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
            // Defaults used when no business card is stored locally for the logged-in uid: gender
            // 0 and an empty birthday.
            byte sex = 0;
            String birthday = "";
            if(bc != null){
                // A negative gender from the card is clamped to 0 before it is sent, so the
                // request never carries a value below zero.
                sex = bc.getGender() < 0 ? 0 : bc.getGender();
                // The card's birthday is reformatted by DateUtils into the form the request uses.
                birthday = DateUtils.formateBirthdayForRequst(bc.getBirthday());
            }
            // The response is delivered to a new BriefReportNetCallback that holds this manager,
            // so it can find the pending callback and parse the reply.
            HWPBriefReportManager.getBriefReport(tagKey, birthday, sex, token, reportType,new BriefReportNetCallback(this));
        }
    }


    /**
     * 解析综合报告
     * @param jsonObject
     * @return
     */
    private GeneralReportInfo parseGeneralReport(JSONObject jsonObject){
        // Builds a GeneralReportInfo from a report_data object. Every scalar is read with an opt
        // method, so a missing field becomes 0, 0.0 or "" and never throws.
        GeneralReportInfo generalReportInfo = new GeneralReportInfo();
        generalReportInfo.setUserId(jsonObject.optInt("user_id",0));
        generalReportInfo.setHeight(jsonObject.optInt("height",0));
        generalReportInfo.setWeight((float) jsonObject.optDouble("weight",0.0));
        generalReportInfo.setBoneMass((float) jsonObject.optDouble("bone_mass",0.0));
        generalReportInfo.setWaterRate((float) jsonObject.optDouble("water_rate",0.0));
        generalReportInfo.setVisceralFat((float) jsonObject.optDouble("visceral_fat",0.0));
        generalReportInfo.setFatRate((float) jsonObject.optDouble("fat_rate",0.0));
        generalReportInfo.setMuscleRate((float) jsonObject.optDouble("muscle_rate",0.0));
        generalReportInfo.setBmiNum(jsonObject.optInt("bmi_num",0));
        // bmr_num and systolic_value are read as doubles and then cast, which truncates toward
        // zero: 1450.9 becomes 1450, and 119.6 becomes 119.
        generalReportInfo.setBmrNum((int) jsonObject.optDouble("bmr_num",0.0));

        generalReportInfo.setSystolicValue((int) jsonObject.optDouble("systolic_value",0.0));
        generalReportInfo.setDiastolicValue(jsonObject.optInt("diastolic_value",0));
        generalReportInfo.setHeartRate(jsonObject.optInt("heart_rate",0));
        generalReportInfo.setBloodSugar((float) jsonObject.optDouble("blood_sugar",0.0));
        generalReportInfo.setSleepTime(jsonObject.optInt("sleep_time",0));
        generalReportInfo.setDeepSleepTime(jsonObject.optInt("deep_sleep_time",0));
        generalReportInfo.setCalorie(jsonObject.optInt("calorie",0));
        generalReportInfo.setStepNum(jsonObject.optInt("step_num",0));
        generalReportInfo.setTemperature((float) jsonObject.optDouble("temperature",0.0));
        generalReportInfo.setStatDt(jsonObject.optString("stat_dt",""));
        generalReportInfo.setScoreValue((float) jsonObject.optDouble("score_value",0.0));
        generalReportInfo.setBodyAge(jsonObject.optInt("body_age",0));
        generalReportInfo.setHealthScore(jsonObject.optString("health_score",""));
        generalReportInfo.setHealthDesc(jsonObject.optString("health_desc",""));
        generalReportInfo.setHealthTrend(jsonObject.optString("health_trend",""));
        generalReportInfo.setBeatValue((float) jsonObject.optDouble("beat_value",0.0));
        generalReportInfo.setSameBehaviorDesc(jsonObject.optString("same_behavior_desc",""));
        generalReportInfo.setIllnessDesc(jsonObject.optString("illness_desc",""));
        generalReportInfo.setInsertDt(jsonObject.optString("insert_dt",""));

        // report_type is optional. getJSONArray throws if it is absent or not an array, and getInt
        // throws on a non-integer element; in both cases the exception is caught, setReportType is
        // skipped and the other parsed fields are still returned.
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("report_type");
            ArrayList<Integer> reportType = new ArrayList<Integer>();
            for(int i=0;i<jsonArray.length();i++){
                reportType.add(jsonArray.getInt(i));
            }
            generalReportInfo.setReportType(reportType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return generalReportInfo;
    }

    /**
     * 解析评分
     * @param jsonObject
     * @return
     */
    final HealthScoreInfo parseHealthScore(JSONObject jsonObject){
        // Builds the HealthScoreInfo from a report_data object. optLong truncates a fractional
        // score_value, so 85.6 is stored as 85, and a missing value becomes 0.
        HealthScoreInfo healthScoreInfo = new HealthScoreInfo();
        healthScoreInfo.setUserId(jsonObject.optInt("user_id",0));
        healthScoreInfo.setHealthScore(jsonObject.optLong("score_value",0L));
        String strHealthScore = jsonObject.optString("health_score","");
        // health_score is a string that HealthDataPauseUtil splits into sub-scores. Only a result
        // of exactly three values is applied, in the order sign, sport, habit; otherwise those
        // three scores keep the defaults of a new HealthScoreInfo.
        int[] inthealthScore = HealthDataPauseUtil.getHealthTrianglePoints(strHealthScore);
        if(inthealthScore != null && inthealthScore.length == 3){
            healthScoreInfo.setSignScore(inthealthScore[0]);
            healthScoreInfo.setSportScore(inthealthScore[1]);
            healthScoreInfo.setHabitScore(inthealthScore[2]);
        }

        healthScoreInfo.setSuggest(jsonObject.optString("score_desc",""));
        String strDate = jsonObject.optString("insert_dt","");
        // insert_dt arrives as a date string and is turned into a long by DateUtils before it is
        // stored.
        healthScoreInfo.setInsertDt(DateUtils.formatedateToLong(strDate));
        return healthScoreInfo;
    }

    /**
     *解析最新测量的健康数据
     * @param jsonObject
     * @return
     */
    final ArrayList<BriefReportItem> parseLatestMeasured(JSONObject jsonObject){
        // Turns each element of latest_measured into at most one BriefReportItem. The metrics are
        // tested in a fixed order (blood pressure, height, weight, heart rate, blood sugar, BMR,
        // water, visceral fat, BMI, steps, sleep, muscle, fat, bone, protein) and the first
        // nonzero one wins. An element whose tested values are all zero produces nothing. The
        // chosen metric is written to its own table and then read back, and the item is built from
        // that read-back row.
        ArrayList<BriefReportItem> briefReportItemArrayList = new ArrayList<BriefReportItem>();
        try {
            // A missing or non-array latest_measured yields an empty list, without touching the
            // database.
            JSONArray jsonArray = jsonObject.optJSONArray("latest_measured");
            if(jsonArray == null){
                return briefReportItemArrayList;
            }
            // user_id comes from the enclosing object and is stamped on every record written from
            // this array.
            int user_id = jsonObject.optInt("user_id",0);
            for(int i=0;i<jsonArray.length();i++){
                // getJSONObject throws for an element that is not an object. That ends the loop,
                // and the catch below returns the items gathered so far; rows already written to
                // the database stay written.
                JSONObject latestMeasuredItem = jsonArray.getJSONObject(i);
                if(latestMeasuredItem == null){
                    continue;
                }
                //血压
                int systolicValue = latestMeasuredItem.optInt("systolic_value",0);
                // A blood-pressure entry is recognised by a nonzero systolic_value; diastolic and
                // the other fields are then taken from the same element.
                if(systolicValue != 0){
                    BloodPressureInfo bloodPressureInfo = new BloodPressureInfo();
                    bloodPressureInfo.setUserId(user_id);
                    bloodPressureInfo.setSysValue(systolicValue);
                    bloodPressureInfo.setDiaValue(latestMeasuredItem.optInt("diastolic_value", 0));
                    bloodPressureInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per", 0.0));
                    bloodPressureInfo.setColorValue(latestMeasuredItem.optInt("color_value", 0));
                    bloodPressureInfo.setRangeDesc(latestMeasuredItem.optString("range_desc", ""));
                    bloodPressureInfo.setShortDesc(latestMeasuredItem.optString("short_desc", ""));
                    bloodPressureInfo.setIsMedication(latestMeasuredItem.optInt("is_medication", 0));
                    bloodPressureInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt", "")));
                    // The row is inserted and then the user's latest blood-pressure row is read
                    // back. The item therefore shows whatever getLatestBloodPressureInfo returns,
                    // not necessarily the object just parsed.
                    dbHelper.getDbBloodPressure().addBloodPressureToDB(bloodPressureInfo);
                    bloodPressureInfo = dbHelper.getDbBloodPressure().getLatestBloodPressureInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(1);
                    // The item value joins both pressures with a slash, for example systolic 120
                    // and diastolic 80 give "120/80".
                    briefReportItem.setValue(bloodPressureInfo.getSysValue()+"/"+bloodPressureInfo.getDiaValue());
                    briefReportItem.setColor(bloodPressureInfo.getColorValue());
                    briefReportItem.setRangeDesc(bloodPressureInfo.getRangeDesc());
                    briefReportItem.setSuggestion(bloodPressureInfo.getShortDesc());
                    briefReportItem.setInsertDt(bloodPressureInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    // Each branch ends with continue, so one element never produces two items even
                    // if it carries fields for several metrics.
                    continue;
                }

                //身高
                int height = latestMeasuredItem.optInt("height",0);
                // Type code 2; the height is stored as given, with no rounding or scaling.
                if(height != 0){
                    HeightInfo heightInfo = new HeightInfo();
                    heightInfo.setUserId(user_id);
                    heightInfo.setHeight(height);
                    heightInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per", 0.0));
                    heightInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    heightInfo.setRangeDesc(latestMeasuredItem.optString("range_desc", ""));
                    heightInfo.setShortDesc(latestMeasuredItem.optString("short_desc", ""));
                    heightInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt", "")));
                    dbHelper.getDbHeight().addHeightInfoToDB(heightInfo);
                    heightInfo = dbHelper.getDbHeight().getLastHeightInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(2);
                    briefReportItem.setValue(heightInfo.getHeight() + "");
                    briefReportItem.setColor(heightInfo.getColorValue());
                    briefReportItem.setRangeDesc(heightInfo.getRangeDesc());
                    briefReportItem.setSuggestion(heightInfo.getShortDesc());
                    briefReportItem.setInsertDt(heightInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //体重
                double weight = latestMeasuredItem.optDouble("weight",0.0);
                // Type code 3. The weight is kept to one decimal place by retainRadixPoint before
                // it is stored.
                if(weight != 0){
                    WeightInfo weightInfo = new WeightInfo();
                    weightInfo.setUserId(user_id);
                    weightInfo.setWeight((float) HealthDataPauseUtil.retainRadixPoint(1, weight));
                    // Bone mass, water rate, visceral fat and fat rate are stored on the weight
                    // row as raw strings, and visceral fat is read from the key visceral_rate.
                    weightInfo.setBoneMass(latestMeasuredItem.optString("bone_mass",""));
                    weightInfo.setWaterRate(latestMeasuredItem.optString("water_rate",""));
                    weightInfo.setVisceralFat(latestMeasuredItem.optString("visceral_rate",""));
                    weightInfo.setFatRate(latestMeasuredItem.optString("fat_rate", ""));
                    weightInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per", 0.0));
                    weightInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    weightInfo.setRangeDesc(latestMeasuredItem.optString("range_desc", ""));
                    weightInfo.setShortDesc(latestMeasuredItem.optString("short_desc", ""));
                    weightInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt", "")));
                    dbHelper.getDbWeight().addWeightInfoToDB(weightInfo);
                    weightInfo = dbHelper.getDbWeight().getLastWeightInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(3);
                    briefReportItem.setValue(weightInfo.getWeight()+"");
                    briefReportItem.setColor(weightInfo.getColorValue());
                    briefReportItem.setRangeDesc(weightInfo.getRangeDesc());
                    briefReportItem.setSuggestion(weightInfo.getShortDesc());
                    briefReportItem.setInsertDt(weightInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //心率
                int heartRateValue = latestMeasuredItem.optInt("heart_rate_value",0);
                // Heart rate uses type code 4 and is recognised by a nonzero heart_rate_value.
                if(heartRateValue != 0){
                    HeartRateInfo heartRateInfo = new HeartRateInfo();
                    heartRateInfo.setUserId(user_id);
                    heartRateInfo.setHeartRateValue(heartRateValue);
                    heartRateInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    heartRateInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    heartRateInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    heartRateInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    heartRateInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbHeartRate().addHeartRateToDB(heartRateInfo);
                    heartRateInfo = dbHelper.getDbHeartRate().getLatestHeartRateInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(4);
                    briefReportItem.setValue(heartRateInfo.getHeartRateValue()+"");
                    briefReportItem.setColor(heartRateInfo.getColorValue());
                    briefReportItem.setRangeDesc(heartRateInfo.getRangeDesc());
                    briefReportItem.setSuggestion(heartRateInfo.getShortDesc());
                    briefReportItem.setInsertDt(heartRateInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //血糖
                double bloodSugar = latestMeasuredItem.optDouble("blood_sugar",0);
                // Type code 5. Like weight, the sugar value is kept to one decimal place, and
                // user_state and is_medication are stored with it.
                if(bloodSugar != 0){
                    BloodSugarInfo bloodSugarInfo= new BloodSugarInfo();
                    bloodSugarInfo.setUserId(user_id);
                    bloodSugarInfo.setSugarValue((float)HealthDataPauseUtil.retainRadixPoint(1,bloodSugar));
                    bloodSugarInfo.setUserState(latestMeasuredItem.optInt("user_state",0));
                    bloodSugarInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    bloodSugarInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    bloodSugarInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    bloodSugarInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    bloodSugarInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    bloodSugarInfo.setIsMedication(latestMeasuredItem.optInt("is_medication",0));
                    dbHelper.getDbBloodSugar().addBloodsugarToDB(bloodSugarInfo);
                    bloodSugarInfo = dbHelper.getDbBloodSugar().getLatestBloodSugarInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(5);
                    briefReportItem.setValue(bloodSugarInfo.getSugarValue()+"");
                    briefReportItem.setColor(bloodSugarInfo.getColorValue());
                    briefReportItem.setRangeDesc(bloodSugarInfo.getRangeDesc());
                    briefReportItem.setSuggestion(bloodSugarInfo.getShortDesc());
                    briefReportItem.setInsertDt(bloodSugarInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //基础代谢
                float bmr = HealthDataPauseUtil.formatDoubleToInteger(latestMeasuredItem.optDouble("bmr",0));
                if(bmr != 0){
                    BMRInfo bmrInfo = new BMRInfo();
                    bmrInfo.setUserId(user_id);
                    bmrInfo.setBmr(HealthDataPauseUtil.formatDoubleToInteger(bmr));
                    bmrInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    bmrInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    bmrInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    bmrInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    bmrInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbBMR().addBmrInfoToDB(bmrInfo);
                    bmrInfo = dbHelper.getDbBMR().getLastBmrInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    // The type codes this method produces are 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12,
                    // 14, 15, 16 and 17; codes 6 and 13 are never assigned here.
                    briefReportItem.setType(7);
                    briefReportItem.setValue(bmrInfo.getBmr()+"");
                    briefReportItem.setColor(bmrInfo.getColorValue());
                    briefReportItem.setRangeDesc(bmrInfo.getRangeDesc());
                    briefReportItem.setSuggestion(bmrInfo.getShortDesc());
                    briefReportItem.setInsertDt(bmrInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //水含量
                int waterRate = HealthDataPauseUtil.formatDoubleToInteger(latestMeasuredItem.optDouble("water_rate",0)*100);
                if(waterRate != 0){
                    WaterInfo waterInfo = new WaterInfo();
                    waterInfo.setUserId(user_id);
                    waterInfo.setWaterRate(waterRate);
                    waterInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    waterInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    waterInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    waterInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    waterInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbWaterRate().addWaterInfoToDB(waterInfo);
                    waterInfo = dbHelper.getDbWaterRate().getLastWaterInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(8);
                    briefReportItem.setValue(waterInfo.getWaterRate()+"");
                    briefReportItem.setColor(waterInfo.getColorValue());
                    briefReportItem.setRangeDesc(waterInfo.getRangeDesc());
                    briefReportItem.setSuggestion(waterInfo.getShortDesc());
                    briefReportItem.setInsertDt(waterInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //体内暗脂肪
                int visceralFatRate  = HealthDataPauseUtil.formatDoubleToInteger(latestMeasuredItem.optDouble("visceral_rate",0));
                if(visceralFatRate != 0){
                    VisceralFatInfo visceralFatInfo = new VisceralFatInfo();
                    visceralFatInfo.setUserId(user_id);
                    visceralFatInfo.setVisceralFatRate(visceralFatRate);
                    visceralFatInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    visceralFatInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    visceralFatInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    visceralFatInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    visceralFatInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt", "")));
                    dbHelper.getDbVisceralFatRate().addVisceralFatInfoToDB(visceralFatInfo);
                    visceralFatInfo = dbHelper.getDbVisceralFatRate().getLastVisceralFatInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(9);
                    briefReportItem.setValue(visceralFatInfo.getVisceralFatRate()+"");
                    briefReportItem.setColor(visceralFatInfo.getColorValue());
                    briefReportItem.setRangeDesc(visceralFatInfo.getRangeDesc());
                    briefReportItem.setSuggestion(visceralFatInfo.getShortDesc());
                    briefReportItem.setInsertDt(visceralFatInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //BMI
                double strBMIValue = latestMeasuredItem.optDouble("bmi",0);
                // Type code 10. The BMI is kept to one decimal place before it is stored.
                if(strBMIValue != 0){
                    BMIInfo bmiInfoDB = new BMIInfo();
                    bmiInfoDB.setUserId(user_id);
                    bmiInfoDB.setBmiValue((float)HealthDataPauseUtil.retainRadixPoint(1,strBMIValue));
                    bmiInfoDB.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    bmiInfoDB.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    bmiInfoDB.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    bmiInfoDB.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    bmiInfoDB.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbBMI().addBMIToDB(bmiInfoDB);
                    bmiInfoDB = dbHelper.getDbBMI().getLastBMIInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(10);
                    briefReportItem.setValue(bmiInfoDB.getBmiValue()+"");
                    briefReportItem.setColor(bmiInfoDB.getColorValue());
                    briefReportItem.setRangeDesc(bmiInfoDB.getRangeDesc());
                    briefReportItem.setSuggestion(bmiInfoDB.getShortDesc());
                    briefReportItem.setInsertDt(bmiInfoDB.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //步数
                int step_num = latestMeasuredItem.optInt("step_num",0);
                // Type code 11. Step entries are the only ones that also store upload_dt,
                // converted to a long like insert_dt.
                if(step_num != 0){
                    StepCountInfo stepCountInfoDB = new StepCountInfo();
                    stepCountInfoDB.setUserId(user_id);
                    stepCountInfoDB.setStepValue(step_num);
                    stepCountInfoDB.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    stepCountInfoDB.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    stepCountInfoDB.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    stepCountInfoDB.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    stepCountInfoDB.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    stepCountInfoDB.setUploadDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("upload_dt","")));
                    dbHelper.getDbStepCount().addStepCountToDB(stepCountInfoDB);
                    stepCountInfoDB = dbHelper.getDbStepCount().getLatestStepCountInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(11);
                    briefReportItem.setValue(stepCountInfoDB.getStepValue()+"");
                    briefReportItem.setColor(stepCountInfoDB.getColorValue());
                    briefReportItem.setRangeDesc(stepCountInfoDB.getRangeDesc());
                    briefReportItem.setSuggestion(stepCountInfoDB.getShortDesc());
                    briefReportItem.setInsertDt(stepCountInfoDB.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //睡眠
                float sleepTime = (float)latestMeasuredItem.optDouble("sleep_time",0);
                // Type code 12. Sleep time and deep-sleep time stay floats without rounding;
                // sleep_begin and sleep_end are stored as ints, 0 when absent.
                if(sleepTime != 0){
                    SleepInfo sleepInfoDB =new SleepInfo();
                    sleepInfoDB.setUserId(user_id);
                    sleepInfoDB.setSleepTime(sleepTime);
                    sleepInfoDB.setDeepSleepTime((float)latestMeasuredItem.optDouble("deep_sleep_time",0));
                    sleepInfoDB.setSleepBegin(latestMeasuredItem.optInt("sleep_begin",0));
                    sleepInfoDB.setSleepEnd(latestMeasuredItem.optInt("sleep_end",0));
                    sleepInfoDB.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    sleepInfoDB.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    sleepInfoDB.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    sleepInfoDB.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    sleepInfoDB.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbSleep().addSleepInfoToDb(sleepInfoDB);
                    sleepInfoDB = dbHelper.getDbSleep().getLastSleepInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(12);
                    briefReportItem.setValue(sleepInfoDB.getSleepTime()+"");
                    briefReportItem.setColor(sleepInfoDB.getColorValue());
                    briefReportItem.setRangeDesc(sleepInfoDB.getRangeDesc());
                    briefReportItem.setSuggestion(sleepInfoDB.getShortDesc());
                    briefReportItem.setInsertDt(sleepInfoDB.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //肌肉率
                int muscleRate = HealthDataPauseUtil.formatDoubleToInteger(latestMeasuredItem.optDouble("muscle_rate",0)*100);
                if(muscleRate != 0){
                    MuscleRateInfo muscleRateInfo =new MuscleRateInfo();
                    muscleRateInfo.setUserId(user_id);
                    muscleRateInfo.setMuscleRate(muscleRate);
                    muscleRateInfo.setColorValuePer((float)latestMeasuredItem.optDouble("color_value_per",0));
                    muscleRateInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    muscleRateInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    muscleRateInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    muscleRateInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbMuscleRate().addMuscleRateInfoToDB(muscleRateInfo);
                    muscleRateInfo = dbHelper.getDbMuscleRate().getLastMuscleRateInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(14);
                    briefReportItem.setValue(muscleRateInfo.getMuscleRate()+"");
                    briefReportItem.setColor(muscleRateInfo.getColorValue());
                    briefReportItem.setRangeDesc(muscleRateInfo.getRangeDesc());
                    briefReportItem.setSuggestion(muscleRateInfo.getShortDesc());
                    briefReportItem.setInsertDt(muscleRateInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //脂肪率
                int fatRate = HealthDataPauseUtil.formatDoubleToInteger(latestMeasuredItem.optDouble("fat_rate",0)*100);
                if(fatRate != 0){
                    FatRateInfo fatRateInfo = new FatRateInfo();
                    fatRateInfo.setUserId(user_id);
                    fatRateInfo.setFatRate(fatRate);
                    fatRateInfo.setColorValuePer((float) latestMeasuredItem.optDouble("color_value_per",0.0));
                    fatRateInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    fatRateInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    fatRateInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    fatRateInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbFatRate().addFatRateInfoToDB(fatRateInfo);
                    fatRateInfo = dbHelper.getDbFatRate().getLastFatRateInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(15);
                    briefReportItem.setValue(fatRateInfo.getFatRate()+"");
                    briefReportItem.setColor(fatRateInfo.getColorValue());
                    briefReportItem.setRangeDesc(fatRateInfo.getRangeDesc());
                    briefReportItem.setSuggestion(fatRateInfo.getShortDesc());
                    briefReportItem.setInsertDt(fatRateInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //骨量
                float boneValue = (float)latestMeasuredItem.optDouble("bone_value",0);
                if(boneValue != 0){
                    BoneInfo boneInfo = new BoneInfo();
                    boneInfo.setUserId(user_id);
                    boneInfo.setBoneValue(boneValue);
                    boneInfo.setColorValuePer((float)latestMeasuredItem.optDouble("color_value_per",0));
                    boneInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    boneInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    boneInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    boneInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbBone().addBoneInfoToDB(boneInfo);
                    boneInfo =  dbHelper.getDbBone().getLatestBoneInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(16);
                    briefReportItem.setValue(boneInfo.getBoneValue()+"");
                    briefReportItem.setColor(boneInfo.getColorValue());
                    briefReportItem.setRangeDesc(boneInfo.getRangeDesc());
                    briefReportItem.setSuggestion(boneInfo.getShortDesc());
                    briefReportItem.setInsertDt(boneInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                    continue;
                }

                //蛋白质值
                float proteinValue = (float)latestMeasuredItem.optDouble("protein_value",0);
                // Type code 17. Protein is the last metric tested, so this branch needs no
                // continue.
                if(proteinValue != 0){
                    ProteinInfo proteinInfo = new ProteinInfo();
                    proteinInfo.setUserId(user_id);
                    proteinInfo.setProteinValue(proteinValue);
                    proteinInfo.setColorValuePer((float)latestMeasuredItem.optDouble("color_value_per",0));
                    proteinInfo.setColorValue(latestMeasuredItem.optInt("color_value",0));
                    proteinInfo.setRangeDesc(latestMeasuredItem.optString("range_desc",""));
                    proteinInfo.setShortDesc(latestMeasuredItem.optString("short_desc",""));
                    proteinInfo.setInsertDt(DateUtils.formatedateToLong(latestMeasuredItem.optString("insert_dt","")));
                    dbHelper.getDbProtein().addProteinInfoToDB(proteinInfo);
                    proteinInfo =  dbHelper.getDbProtein().getLatestProteinInfo(user_id);
                    BriefReportItem briefReportItem = new BriefReportItem();
                    briefReportItem.setType(17);
                    briefReportItem.setValue(proteinInfo.getProteinValue()+"");
                    briefReportItem.setColor(proteinInfo.getColorValue());
                    briefReportItem.setRangeDesc(proteinInfo.getRangeDesc());
                    briefReportItem.setSuggestion(proteinInfo.getShortDesc());
                    briefReportItem.setInsertDt(proteinInfo.getInsertDt());
                    briefReportItemArrayList.add(briefReportItem);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is handled here; parsing stops and the items gathered so far are
            // returned.
            e.printStackTrace();
        }
        return briefReportItemArrayList;
    }

    /**
     *根据Json 创建Cache 对象
     */
    final ReportsCache buildReportsCache(int reportType,JSONObject jsonObject){
        // Builds the cache row for one report. It keeps the whole object as JSON text, so the
        // report can later be parsed again by parseGeneralReport.
        ReportsCache reportsCache = new ReportsCache();
        reportsCache.setUserId(jsonObject.optInt("user_id", 0));
        reportsCache.setReportType(reportType);
        reportsCache.setJson(jsonObject.toString());
        // The token stored here is the value GeneralReportFromDbTask later compares with the
        // health-score token and uses to look this row up.
        reportsCache.setToken(jsonObject.optString("token", ""));
        // insert_dt is taken as a number here, whereas parseHealthScore reads it as a date string;
        // a value that is not numeric gives the fallback 0.
        reportsCache.setInsertDt(jsonObject.optLong("insert_dt",0));
        return reportsCache;
    }

    /**
     * 保存综合报告并发送消息显示
     * @param strComplication
     */
    private void setGeneralReportComplication(String strComplication){
        // The text is compared with the value saved under general_report_complication. When it is
        // unchanged, nothing is written and no message is sent, so the UI is only notified when
        // the text really changes.
        String storedComplication = HealthPreferences.getStringValue("general_report_complication", "");
        if(storedComplication.equals(strComplication)){
            return;
        }
        //保存到缓存中
        HealthPreferences.setStringValue("general_report_complication",strComplication);
        // The new text is saved before the message is sent, so a receiver that reads the
        // preference gets the new value.
        MessageSender.sendEmptyMessage(8);
    }


    //--------------------------------内部类----------------------------------------//
    /**
     * 从本地取综合报告、评分和最新测量的数据
     */
    class GeneralReportFromDbTask extends AsyncTask<Void,Void,ArrayList<BriefReportItem>>{
        /**
         * Kept so the nested GeneralReportDBTask can be built with the same manager and callback.
         */
        private BriefReportManager briefReportManager;
        private OnGetBriefReportCallback callback;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes values written in the
         * background step visible to the main-thread callback.
         */
        HealthScoreInfo healthScoreInfo;
        GeneralReportInfo generalReportInfo;

        public GeneralReportFromDbTask(BriefReportManager briefReportManager,OnGetBriefReportCallback callback){
            this.briefReportManager = briefReportManager;
            this.callback = callback;
        }
        @Override
        protected ArrayList<BriefReportItem> doInBackground(Void... voids) {
            // The uid is read when the task runs, not when it was started.
            int user_id = PesLoginManager.getInstance().getUid();
            //如果当前generalReports中有，则直接拿当前有的。否则从数据库中取出toke值与数据库最新一条的值相比较，如一致则直接使用，否则重新向服务器申请

            String token = "";
            // The empty string forces string concatenation, so the key is the report-type digits
            // followed by the uid digits rather than their numeric sum.
            generalReportInfo = generalReports.get(RadioLevel.REQUST_NORMAL_REPORT+""+user_id);
            if(generalReportInfo == null){
                ReportsCache reportsCacheDB = dbHelper.getDbReportsCache().getLastReportsCache(user_id, RadioLevel.REQUST_NORMAL_REPORT);
                HealthScoreInfo healthScoreInfoDB = dbHelper.getDbHealthScore().getLastHealthScore();
                //缓存和数据库中都为空，则直接从网络获取
                if(reportsCacheDB == null && healthScoreInfoDB == null){
                    MessageSender.send(HealthUIInterface.HEALTH_APPLY_BRIEFREPORT_NET,RadioLevel.REQUST_NORMAL_TOKEN_REPORT);
                    return null;
                }
                // When both exist and their tokens match, that token is used with no refresh. When
                // they differ, a refresh is requested but the score's token is still used, so the
                // caller sees local data first.
                if(reportsCacheDB != null && healthScoreInfoDB != null){
                    if(reportsCacheDB.getToken().equals(healthScoreInfoDB.getToken())){
                        token = healthScoreInfoDB.getToken();
                    }else{
                        MessageSender.send(HealthUIInterface.HEALTH_APPLY_BRIEFREPORT_NET,RadioLevel.REQUST_NORMAL_TOKEN_REPORT);
                        token =  healthScoreInfoDB.getToken();
                    }
                }else{
                    // With only one of the two present, its token is used and a network refresh is
                    // also requested.
                    if(reportsCacheDB != null){
                        token = reportsCacheDB.getToken();
                    }else{
                        token = healthScoreInfoDB.getToken();
                    }
                    MessageSender.send(HealthUIInterface.HEALTH_APPLY_BRIEFREPORT_NET,RadioLevel.REQUST_NORMAL_TOKEN_REPORT);
                }
            }else{
                // An in-memory report supplies the token directly, skipping the database
                // comparison and sending no refresh request.
                token=generalReportInfo.getToken();
            }

            String strJsonGeneralReport = "";
            try {
                // Any failure here, such as no cached row for the token or invalid JSON, ends in
                // the catch below and returns null. generalReportInfo may then still hold the
                // value found earlier.
                strJsonGeneralReport = dbHelper.getDbReportsCache().getReportsCache(user_id, token, RadioLevel.REQUST_NORMAL_REPORT);
                generalReportInfo = parseGeneralReport(new JSONObject(strJsonGeneralReport));
                healthScoreInfo = dbHelper.getDbHealthScore().getHealthScore(user_id,token);
                // The nested task goes to THREAD_POOL_EXECUTOR and is waited on with get(). On the
                // default serial executor it would queue behind this still-running task and get()
                // would never return. Its result reaches the caller only through this return
                // value.
                GeneralReportDBTask generalReportDBTask = new GeneralReportDBTask(briefReportManager,token,callback);
                return generalReportDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            }catch (Exception e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BriefReportItem> briefReportItemArrayList) {
            // A null list or one with four or fewer entries leaves the stored complication text
            // unchanged.
            if(briefReportItemArrayList != null && briefReportItemArrayList.size() > 4){
                // The fifth entry's suggestion is the text stored as the complication.
                String strContent = briefReportItemArrayList.get(4).getSuggestion();
                setGeneralReportComplication(strContent);
            }
            // The caller is notified with HEALTH_BRIEF_REPORT_LOAD_ID even when loading failed, in
            // which case the list and possibly the report and score are null.
            if(callback != null){
                callback.onGetBriefReportStateChanged(HealthUIInterface.HEALTH_BRIEF_REPORT_LOAD_ID,generalReportInfo,healthScoreInfo,briefReportItemArrayList);
            }
        }
    }

    /**
     * 从数据库获取综合报告
     */
    class GeneralReportDBTask extends AsyncTask<Void,Void,ArrayList<BriefReportItem>>{
        /**
         * Token whose latest-measured rows doInBackground reads; it is set only by the
         * constructor.
         */
        String token;
        HealthScoreInfo healthScoreInfo;
        GeneralReportInfo generalReportInfo;
        ArrayList<BriefReportItem> briefReportItemArrayList;
        private BriefReportManager briefReportManager;
        private OnGetBriefReportCallback callback;
        public GeneralReportDBTask(BriefReportManager briefReportManager,String token,OnGetBriefReportCallback callback){
            this.token =token;
            this.briefReportManager = briefReportManager;
            this.callback = callback;
        }
        @Override
        protected ArrayList<BriefReportItem> doInBackground(Void... voids) {
            int user_id = PesLoginManager.getInstance().getUid();
            // Reads the latest-measured items saved under this token for the uid current at run
            // time; the list is the result that GeneralReportFromDbTask obtains through get().
            briefReportItemArrayList = dbHelper.getDbLatestMeasured().getLatestMeasured(user_id, this.token);
            return briefReportItemArrayList;
        }
        @Override
        protected void onPostExecute(ArrayList<BriefReportItem> briefReportItemArrayList) {

        }
    }



    //--------------------------------接口实现-----------------------------------------//
    /**
     * 网络返回之后执行此类
     */
    private static class BriefReportNetCallback implements HWPStatueCallBack{
        /**
         * The class is static, so it holds the manager explicitly to reach callbacks, the parse
         * methods and generalReports.
         */
        private BriefReportManager briefReportManager;
        public BriefReportNetCallback(BriefReportManager briefReportManager){
            this.briefReportManager = briefReportManager;
        }

        @Override
        public void HWPCallBack(String selfID,int statCode,String mainDatas) {
            // Declared outside the try so that both catch blocks can still notify the caller after
            // the map entry has been removed.
            OnGetBriefReportCallback callbackTemp = null;
            try {
                //取出当前回调
                callbackTemp = briefReportManager.callbacks.get(selfID);
                //移除
                briefReportManager.callbacks.remove(selfID);
                // The callback was taken out of the map before parsing. The tagKey is therefore
                // free for a new request even when parsing throws or errno is nonzero. A nonzero
                // errno never calls the caller back; a parse failure calls it back with nulls.
                JSONObject briefReportInfos = new JSONObject(mainDatas);
                // optInt defaults to 0, so a response without errno is treated as success.
                int errno = briefReportInfos.optInt("errno");
                if(errno != 0){
                    return;
                }

                // A missing report_data gives null here, and parseHealthScore then throws. The
                // generic catch turns that into a callback with nulls.
                JSONObject jsonDatas = briefReportInfos.optJSONObject("report_data");
                //取出评分,最新测量
                HealthScoreInfo healthScoreInfo = briefReportManager.parseHealthScore(jsonDatas);
                // Parsing the latest-measured list already writes each metric row to its table,
                // before the caller is notified.
                ArrayList<BriefReportItem> briefReportItemArrayListTemp = briefReportManager.parseLatestMeasured(jsonDatas);

                if(callbackTemp != null){
                    // The local copy is cleared before the call, so if the caller's handler
                    // throws, the catch blocks do not notify the same caller a second time with
                    // nulls.
                    OnGetBriefReportCallback delivered = callbackTemp;
                    callbackTemp = null;
                    // This notice carries the general report, the score and the latest-measured
                    // entries.
                    delivered.onGetBriefReportStateChanged(HealthUIInterface.HEALTH_BRIEF_REPORT_DATA_CHANGED, briefReportManager.parseGeneralReport(jsonDatas),healthScoreInfo,briefReportItemArrayListTemp);
                }

                // Fetched before saving so that the user's key in generalReports can be written
                // below.
                BusinessCard bc = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
                //异步存储评分、最新测量
                QueryBriefReportDBCallback queryBriefReportDBCallback = new QueryBriefReportDBCallback();
                // With uid 0, nothing is persisted and generalReports is not touched, although the
                // caller has already been notified.
                if(PesLoginManager.getInstance().getUid() != 0){
                    // The qualified new creates the inner task on this manager, since a static
                    // nested class has no enclosing instance of its own. The raw response text is
                    // passed along so the task can store report_data itself.
                    briefReportManager.new BriefReportToDBTask(briefReportManager,queryBriefReportDBCallback,healthScoreInfo,briefReportItemArrayListTemp,mainDatas).execute();

                    if(bc != null){
                        // Stores null under the user's key, so no in-memory report is kept for
                        // this user after a network response.
                        briefReportManager.generalReports.put(String.valueOf(bc.getUserId())+RadioLevel.REQUST_NORMAL_REPORT,null);
                    }
                }


            } catch (JSONException e) {
                // On invalid response JSON, a caller still held is told DATA_CHANGED with all
                // three values null.
                e.printStackTrace();
                if(callbackTemp != null){
                    callbackTemp.onGetBriefReportStateChanged(HealthUIInterface.HEALTH_BRIEF_REPORT_DATA_CHANGED, null, null, null);
                }
            }catch(Exception e){
                // Any other failure, including the null report_data case, is reported the same
                // way, as long as the caller has not already been notified.
                e.printStackTrace();
                if(callbackTemp != null){
                    callbackTemp.onGetBriefReportStateChanged(HealthUIInterface.HEALTH_BRIEF_REPORT_DATA_CHANGED, null, null, null);
                }
            }

        }
    }


    /**
     * Looks up the cached report of the given type with an empty token, then reads the score and
     * latest-measured rows under the token found in that report.
     */
    class BriefReportFromDbTask extends AsyncTask<Void,Void,ArrayList<BriefReportItem>>{
        private BriefReportManager briefReportManager;
        private int reportType;
        private OnGetBriefReportCallback callback;

        public BriefReportFromDbTask(BriefReportManager briefReportManager,int reportType,OnGetBriefReportCallback callback){
            this.briefReportManager = briefReportManager;
            this.reportType = reportType;
            this.callback = callback;
        }
        @Override
        protected ArrayList<BriefReportItem> doInBackground(Void... voids) {
            int user_id = PesLoginManager.getInstance().getUid();
            String token = "";
            // This lookup runs outside the try, so only the parsing and the later reads below are
            // covered by the catch.
            String strJsonGeneralReport = dbHelper.getDbReportsCache().getReportsCache(user_id,token,reportType);
            try {
                GeneralReportInfo generalReportInfo = parseGeneralReport(new JSONObject(strJsonGeneralReport));
                token=generalReportInfo.getToken();
                HealthScoreInfo healthScoreInfo = dbHelper.getDbHealthScore().getHealthScore(user_id,token);

                dbHelper.getDbLatestMeasured().getLatestMeasured(user_id,token);
            }catch (Exception e){

            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BriefReportItem> briefReportItemArrayList) {

        }
    }

    /**
     * 数据库执行初始化之后的回调
     */
    private static class QueryBriefReportDBCallback implements HmSQLTaskCallback{
        /**
         * Handed to addHealthScoreToDB by BriefReportToDBTask; neither of its methods acts on the
         * result it receives.
         */
        @Override
        public void doInitCallBack(Boolean success) {

        }

        @Override
        public void doQueryCallBack(Boolean success, Object queryResult) {

        }
    };


    /**
     *更新数据并发送消息
     */
    class BriefReportToDBTask extends AsyncTask<Void,Void,Void>{
        /**
         * Raw network response text; report_data is taken out of it again in doInBackground.
         */
        String json;
        HealthScoreInfo healthScoreInfoTemp;
        ArrayList<BriefReportItem>  briefReportItemArrayListTemp;
        private BriefReportManager briefReportManager;
        private HmSQLTaskCallback queryBriefReportDBCallback;

        public BriefReportToDBTask( BriefReportManager briefReportManager,HmSQLTaskCallback queryBriefReportDBCallback,HealthScoreInfo healthScoreInfoTemp, ArrayList<BriefReportItem>  briefReportItemArrayListTemp, String json){
            this.json = json;
            this.healthScoreInfoTemp = healthScoreInfoTemp;
            this.briefReportItemArrayListTemp = briefReportItemArrayListTemp;
            this.briefReportManager = briefReportManager;
            this.queryBriefReportDBCallback = queryBriefReportDBCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The uid is read at run time and used as the owner of the saved latest-measured list.
            int user_id = PesLoginManager.getInstance().getUid();

            //保存综合健康分数
            dbHelper.getDbHealthScore().addHealthScoreToDB(healthScoreInfoTemp, queryBriefReportDBCallback);

            //保存最新测量
            dbHelper.getDbLatestMeasured().addLatestMeasuredToDB(user_id,briefReportItemArrayListTemp);

            //保存综合报告
            try {
                // Saved in order: score, then latest-measured list, then report cache.
                // getJSONObject throws if report_data is missing; that is caught, so the first two
                // saves remain and only the cache row is skipped.
                dbHelper.getDbReportsCache().addReportsCacheToDB(briefReportManager.buildReportsCache(RadioLevel.REQUST_NORMAL_REPORT, new JSONObject(json).getJSONObject("report_data")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Void result; nothing is reported back once saving has finished.
            return null;
        }
    }

    /**
     * Receives HEALTH_BRIEF_REPORT_LOAD_ID from the local path, on the main thread, or
     * HEALTH_BRIEF_REPORT_DATA_CHANGED from the network path, on the thread that delivers the
     * response. On failure, any of the report, score and item list may be null.
     */
    public interface OnGetBriefReportCallback {
        void onGetBriefReportStateChanged(int state, GeneralReportInfo generalReport, HealthScoreInfo score,
                ArrayList<BriefReportItem> items);
    }

}
