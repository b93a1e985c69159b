/*
 * Saves finished health measurements and sends them to the server, and turns the server's replies
 * back into per-type result objects. Each public upload method picks a type code (1 blood
 * pressure, 4 heart rate, 5 blood sugar, 11 steps, 12 sleep, 2 height, 3 weight) and fills only
 * its own slots of one wide saveMeasureRecord call, leaving every other slot zero or empty.
 * saveMeasureRecord adds the user's gender and stored city name, then hands everything to
 * HWPMeasureRecordManager, with a per-kind task wrapped in SaveMeasureRecordCallbackAdapter. The
 * build methods read a reply whose "list" object is keyed by those same type codes as strings, and
 * turn each entry into an entity carrying the current login uid. Other public methods only start
 * background tasks, each given this manager; the shared dbHelper is used here only to delete
 * stored failed posts.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.StepSyncInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.StepCountUtils;
import cn.velmeria.hwp.manager.HWPMeasureRecordManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量完成后,数据保存类，同时将数据提交服务器
 */
public class MesureDataSaveManager {

    /** The result a finished save reports (see IOnSaveMeasureDataCallback). */
    public static final int RESULT_SUCCESS = 0;

    final String TAG = MesureDataSaveManager.class.getSimpleName();

    /**
     * Set once in the constructor from DBManager; in this class only deletePostFailedMeasureResult
     * reads it.
     */
    HealthDBHelper dbHelper;

    /**
     * volatile is needed for the double-checked locking below, so a thread that skips the lock
     * never sees a half-constructed instance.
     */
    private static volatile MesureDataSaveManager instance;

    /**
     * Lazily creates the shared manager: the outer check avoids locking once it exists, and the
     * inner check under the class lock stops two threads that both passed the outer check from
     * creating two managers.
     */
    public static MesureDataSaveManager getInstance(){

        if (instance == null){
			synchronized (MesureDataSaveManager.class) {
				if (instance == null){
					instance = new MesureDataSaveManager();
				}
			}
        }

        return instance;
    }

    /**
     * The constructor is public, so code that calls new gets a separate manager with its own
     * dbHelper lookup instead of the shared instance.
     */
    public MesureDataSaveManager(){

        dbHelper = DBManager.getInstance().getHealthDBHelper();
    }

    /**
     * 上传昨天的睡眠数据
     */
    public void uploadYestodaySleepData() {

        // Returns as soon as the task is started; nothing is reported back to the caller from
        // here.
        new UploadYesterdaySleepTask(this).execute();
    }

    /**
     * 保存下测量完成后的数据
     *
     * @param measureDataBase
     * @param caller
     * @param saveMesureResultCallback
     */
    public void saveMeasureResult(MeasureResultBase measureDataBase, int caller, IOnSaveMeasureResultCallback saveMesureResultCallback) {

        // Returns at once; the task holds the result, the caller code and the callback, so the
        // callback is the only sign that the save has finished.
        new SaveMeasureResultTask(this, measureDataBase, caller, saveMesureResultCallback).execute();
    }

    /**
     * 保存同步计步数据
     *
     * @param stepSyncInfo
     */
    public void saveStepSyncData(StepSyncInfo stepSyncInfo) {

        // Fire-and-forget like the other task launchers, and it takes no callback.
        new SaveStepSyncDataTask(this, stepSyncInfo).execute();
    }

    /**
     * 提交上次提交失败的数据
     */
    public void uploadAllPostFailedMeasureResults() {

        // Starts the retry in the background; the method itself neither waits for it nor learns
        // its outcome.
        new UploadAllPostFailedTask(this).execute();
    }

    /**
     * 删除指定测量记录
     *
     * @param type
     * @param caller
     * @param measureDt
     */
    final void deletePostFailedMeasureResult(int type, int caller, long measureDt) {

        // Removes only the stored failed post that matches all three of type, caller and measure
        // time; it is package-private, so only classes in this package can call it.
        dbHelper.getDbPostFailedMeasureResult().delPostFailedMeasureResult(type, caller, measureDt);
    }

    /**
     * 上传血压测量结果
     *
     * @param sysValue
     * @param diaValue
     * @param isMedication
     * @param caller
     * @param measureDt
     * @param saveBPMesureResultCallback
     */
    public void uploadBPMeasureResult(int sysValue, int diaValue, int isMedication, int caller, long measureDt, final IOnSaveBPMesureResultCallback saveBPMesureResultCallback) {

        // Heart rate is passed as 0, so the combined method appends no heart-rate code and the
        // type string is just "1".
        uploadBPAndHRMeasureResult(sysValue, diaValue, isMedication, 0, caller, measureDt, saveBPMesureResultCallback);
    }

    /**
     * 上传心率测量结果
     *
     * @param heartRate
     * @param caller
     * @param measureDt
     * @param saveBPMesureResultCallback
     */
    public void uploadHRMeasureResult(int heartRate, int caller, long measureDt, final IOnSaveBPMesureResultCallback saveBPMesureResultCallback) {

        // Pressure and medication flag are passed as 0; with sysValue 0 the code "1" is not
        // appended, so only the heart-rate part is added.
        uploadBPAndHRMeasureResult(0, 0, 0, heartRate, caller, measureDt, saveBPMesureResultCallback);
    }

    /**
     * 上传血压和心率测量结果
     *
     * @param sysValue
     * @param diaValue
     * @param isMedication
     * @param heartRate
     * @param caller
     * @param measureDt
     * @param saveBPMesureResultCallback
     */
    public void uploadBPAndHRMeasureResult(int sysValue, int diaValue, int isMedication, int heartRate, int caller, long measureDt, final IOnSaveBPMesureResultCallback saveBPMesureResultCallback) {

        // Builds the comma-joined list of type codes this record covers, for example sysValue 120
        // and heartRate 72 give "1,4", and both zero give no codes.
        StringBuffer typeStrBuffer = new StringBuffer();

        if (sysValue != 0) { typeStrBuffer.append(1); }

        if (heartRate != 0) { typeStrBuffer.append(",").append(4); }

        String typeStr = typeStrBuffer.toString();

        // The same type string goes in as both listId and label, caller fills the type slot, and
        // all slots for other kinds of reading are zeros or empty strings; the task keeps the raw
        // values and the callback for when the record manager replies.
        saveMeasureRecord(typeStr, caller, typeStr, measureDt, sysValue, diaValue, isMedication, heartRate, 0f, 0, 0, 0f, 0f, "", .0f, .0f, "", "", 0, .0f, .0f, .0f, .0f, .0f, .0f, .0f, .0f, new UploadBPMeasureResultTask(this, sysValue, diaValue, isMedication, measureDt, heartRate, saveBPMesureResultCallback));
    }

    /**
     * 构造血压信息
     *
     * @param sysValue
     * @param diaValue
     * @param isMedication
     * @param result
     * @return
     */
    BloodPressureInfo buildBloodPressureInfo(int sysValue, int diaValue, int isMedication, JSONObject result) {

        // Stays null when "list" or its "1" entry is missing, because getJSONObject throws
        // JSONException and the catch returns the unset variable.
        BloodPressureInfo bpInfo = null;

        // The uid comes from the login manager when the reply is built, not from the request that
        // was sent.
        int uid = PesLoginManager.getInstance().getUid();

        try {
            JSONObject listObj = result.getJSONObject("list");

            JSONObject bpListObj = listObj.getJSONObject("1");

            bpInfo = new BloodPressureInfo();
            bpInfo.setUserId(uid);
            bpInfo.setSysValue(sysValue);
            bpInfo.setDiaValue(diaValue);
            bpInfo.setIsMedication(isMedication);
            bpInfo.setType(1);
            bpInfo.setShortDesc(bpListObj.optString("desc"));
            // color_value is read as a string and parsed, with "0" when absent; a non-numeric
            // value throws NumberFormatException, which the JSONException catch below does not
            // stop.
            bpInfo.setColorValue(Integer.valueOf(bpListObj.optString("color_value","0")));
            bpInfo.setInsertDt(DateUtils.formatedateToLong(bpListObj.optString("insert_dt")));
            bpInfo.setRangeDesc(bpListObj.optString("range_desc"));
            // Parsed the same way as color_value, so an absent key gives 0 and non-numeric text
            // throws out of the method.
            bpInfo.setColorValuePer(Float.valueOf(bpListObj.optString("color_value_per","0")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bpInfo;
    }

    /**
     * 构造心率信息
     *
     * @param heartRateValue
     * @param result
     * @return
     */
    HeartRateInfo buildHeartRateInfo(int heartRateValue, JSONObject result) {

        // Follows the blood-pressure builder's shape but reads the "4" entry and returns null when
        // it or "list" is missing.
        HeartRateInfo info = null;
        int uid = PesLoginManager.getInstance().getUid();

        try {

            JSONObject listObj = result.getJSONObject("list");
            JSONObject obj = listObj.getJSONObject("4");

            info = new HeartRateInfo();
            info.setUserId(uid);
            info.setHeartRateValue(heartRateValue);
            info.setType(4);
            info.setRangeDesc(obj.optString("range_desc"));
            info.setShortDesc(obj.optString("desc"));
            info.setColorValue(Integer.valueOf(obj.optString("color_value","0")));
            // Unlike the blood-pressure builder, insert_dt is given a default of "0" here.
            info.setInsertDt(DateUtils.formatedateToLong(obj.optString("insert_dt","0")));
            info.setColorValuePer(Float.valueOf(obj.optString("color_value_per","0")));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return info;
    }

    /**
     * 上传血糖测量结果
     *
     * @param sugarValue
     * @param state
     * @param isMedication
     * @param caller
     * @param measureDt
     * @param saveBGMesureResultCallback
     */
    public void uploadBGMeasureResult(float sugarValue, int state, int isMedication, int caller, long measureDt, final IOnSaveBGMesureResultCallback saveBGMesureResultCallback) {

        // Type 5 is sent as a string in both the listId and label slots.
        int type = 5;

        // The state argument goes into the state slot and isMedication into the bloodSugarResult
        // slot; the task is given them in its own order.
        saveMeasureRecord(type + "", caller, type + "", measureDt, 0, 0, state, 0, sugarValue, isMedication, 0, 0f, 0f, "", .0f, .0f, "", "", 0, .0f, .0f, .0f, .0f, .0f, .0f, .0f, .0f, new UploadBGMeasureResultTask(this, sugarValue, isMedication, state, measureDt, saveBGMesureResultCallback));

    }

    /**
     * 构造血糖信息
     *
     * @param sugarValue
     * @param state
     * @param isMedication
     * @param result
     * @return
     */
    BloodSugarInfo buildBloodSugarInfo(float sugarValue, int state, int isMedication, JSONObject result) {

        // Null when "list" or its "5" entry is missing; the value is stored after passing through
        // retainRadixPoint with argument 1.
        BloodSugarInfo info = null;

        int uid = PesLoginManager.getInstance().getUid();
        try {
            JSONObject listObj = result.getJSONObject("list");
            JSONObject bgObj = listObj.getJSONObject("5");

            info = new BloodSugarInfo();
            info.setUserId(uid);
            info.setUserState(state);
            info.setType(5);
            info.setIsMedication(isMedication);
            info.setSugarValue((float) HealthDataPauseUtil.retainRadixPoint(1, sugarValue));
            info.setShortDesc(bgObj.optString("desc"));
            info.setRangeDesc(bgObj.optString("range_desc"));
            info.setColorValue(Integer.valueOf(bgObj.optString("color_value","0")));
            info.setInsertDt(DateUtils.formatedateToLong(bgObj.optString("insert_dt","0")));
            info.setColorValuePer(Float.valueOf(bgObj.optString("color_value_per","0")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 上传计步
     *
     * @param steps
     * @param noteStr
     * @param caller
     * @param measureDt
     * @param saveSCMesureResultCallback
     */
    public void uploadSCMeasureResult(int steps, String noteStr, int caller, long measureDt, final IOnSaveSCMesureResultCallback saveSCMesureResultCallback) {

        float calorie = StepCountUtils.getDistance(steps);
        float distance = StepCountUtils.getCalorie(steps);

        // Type 11; noteStr travels in the odometer slot of the record call.
        int type = 11;

        saveMeasureRecord(type + "", caller, type + "", measureDt, 0, 0, 0, 0, 0f, 0, steps, calorie, distance, noteStr, .0f, .0f, "", "", 0, .0f, .0f, .0f, .0f, .0f, .0f, .0f, .0f, new UploadSCMeasureResultTask(this, steps, distance, calorie, measureDt, saveSCMesureResultCallback));
    }

    /**
     * 构造计步信息
     *
     * @param steps
     * @param calorie
     * @param distance
     * @param result
     * @return
     */
    static StepCountInfo buildStepCountInfo(int steps, float calorie, float distance, JSONObject result) {

        // Static, unlike the other builders, so it needs no manager instance; it still reads the
        // uid from the login manager.
        StepCountInfo info = null;
        int uid = PesLoginManager.getInstance().getUid();

        try {

            JSONObject listObj = result.getJSONObject("list");

            JSONObject scListObj = listObj.getJSONObject("11");

            info = new StepCountInfo();

            info.setUserId(uid);
            info.setType(11);
            info.setStepValue(steps);
            // The cast truncates, so a calorie of 12.9 is stored as 12.
            info.setCalorie((int) calorie);
            info.setDistance(distance);
            info.setShortDesc(scListObj.optString("desc"));
            info.setRangeDesc(scListObj.optString("range_desc"));
            info.setColorValue(Integer.valueOf(scListObj.optString("color_value","0")));
            info.setInsertDt(DateUtils.formatedateToLong(scListObj.optString("insert_dt","0")));
            info.setColorValuePer(Float.valueOf(scListObj.optString("color_value_per","0")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 上传睡眠测量信息
     *
     * @param sleepTime
     * @param deepSleepTime
     * @param sleepStart
     * @param sleepEnd
     * @param caller
     * @param measureDt
     * @param saveSleepMesureResultCallback
     */
    public void uploadSleepMeasureResult(float sleepTime, float deepSleepTime, String sleepStart, String sleepEnd, int caller, long measureDt, final IOnSaveSleepMesureResultCallback saveSleepMesureResultCallback) {

        // Type 12; only the sleep slots are filled: both durations and the start and end strings.
        int type = 12;

        saveMeasureRecord(type + "", caller, type + "", measureDt, 0, 0, 0, 0, 0f, 0, 0, 0f, 0f, "", sleepTime, deepSleepTime, sleepStart, sleepEnd, 0, .0f, .0f, .0f, .0f, .0f, .0f, .0f, .0f, new UploadSleepMeasureResultTask(this, sleepTime, sleepStart, sleepEnd, measureDt, saveSleepMesureResultCallback));
    }

    /**
     * 构造睡眠信息
     *
     * @param sleepTime
     * @param sleepStart
     * @param sleepEnd
     * @param result
     * @return
     */
    SleepInfo buildSleepInfo(float sleepTime, String sleepStart, String sleepEnd, JSONObject result) {

        // Returns null when "list" or its "12" entry is missing.
        SleepInfo info = null;

        int uid = PesLoginManager.getInstance().getUid();

        try {

            JSONObject listObj = result.getJSONObject("list");

            JSONObject sleepObj = listObj.getJSONObject("12");

            info = new SleepInfo();
            info.setUserId(uid);
            info.setType(12);
            info.setDeepSleepTime((float) (sleepTime * 0.25));
            info.setShortDesc(sleepObj.optString("desc"));
            info.setRangeDesc(sleepObj.optString("range_desc"));
            info.setSleepTime(sleepTime);
            // color_value is read with optInt here, so a non-numeric value falls back to 0 instead
            // of throwing as it does in the builders that use Integer.valueOf.
            info.setColorValue(sleepObj.optInt("color_value", 0));
            info.setInsertDt(DateUtils.formatedateToLong(sleepObj.optString("insert_dt","0")));
            info.setColorValuePer(Float.valueOf(sleepObj.optString("color_value_per","0")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 上传身高测量结果
     *
     * @param height
     * @param caller
     * @param measureDt
     * @param saveHeightMesureResultCallback
     */
    public void uploadHeightMeasureResult(int height, int caller, long measureDt, final IOnSaveHeightMesureResultCallback saveHeightMesureResultCallback) {

        // Type 2; the height goes into the height slot, and every other slot is left zero or
        // empty.
        int type = 2;

        saveMeasureRecord(type + "", caller, type + "", measureDt, 0, 0, 0, 0, 0f, 0, 0, 0f, 0f, "", .0f, .0f, "", "", height, .0f, .0f, .0f, .0f, .0f, .0f, .0f, .0f, new UploadHeightMeasureResultTask(this, height, measureDt, saveHeightMesureResultCallback));

    }

    /**
     * 构造身高信息
     *
     * @param height
     * @param result
     * @return
     */
    final HeightInfo buildHeightInfo(int height, JSONObject result) {

        // Returns null when "list" or its "2" entry is missing; declared final, unlike the other
        // instance builders.
        HeightInfo info = null;

        int uid = PesLoginManager.getInstance().getUid();

        try {

            JSONObject resultObj = result.getJSONObject("list");
            JSONObject obj = resultObj.getJSONObject("2");

            info = new HeightInfo();
            info.setUserId(uid);
            info.setHeight(height);
            info.setType(2);
            info.setShortDesc(obj.optString("desc"));
            info.setRangeDesc(obj.optString("range_desc"));
            info.setColorValue(obj.optInt("color_value", 0));
            info.setInsertDt(DateUtils.formatedateToLong(obj.optString("insert_dt","0")));
            info.setColorValuePer(Float.valueOf(obj.optString("color_value_per","0")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Weight-only form: every body-composition figure is passed as 0 to the full overload.
     */
    public void uploadWeightMeasureResult(float weightValue, int caller, long measureDt, final IOnSaveWeightMesureResultCallback saveWeightMesureResultCallback) {

        uploadWeightMeasureResult(weightValue, .0f, .0f, .0f, .0f, .0f, .0f, caller, measureDt, saveWeightMesureResultCallback);
    }

    public void uploadWeightMeasureResult(float weightValue, float bmiValue, float fatRate, float muscleRate, float bmrValue, float waterRate, float boneRate, int caller, long measureDt, final IOnSaveWeightMesureResultCallback saveWeightMesureResultCallback) {

        int type = 3;

        // fatRate, waterRate and boneRate are divided by 100 in the arguments to saveMeasureRecord
        // (fatRate 23 becomes 0.23) but are handed to the task undivided.
        saveMeasureRecord(type+"", caller, type + "", measureDt, 0, 0, 0, 0, 0f, 0, 0, 0f, 0f, "", .0f, .0f, "", "", 0, 0, weightValue, bmiValue, fatRate / 100, muscleRate, bmrValue, waterRate / 100, boneRate / 100, new UploadWeightMeasureResultTask(this, weightValue, measureDt, bmiValue, fatRate, muscleRate, bmrValue, waterRate, boneRate, saveWeightMesureResultCallback));
    }

    /**
     * 构造体重信息
     *
     * @param weightValue
     * @param result
     * @return
     */
    WeightInfo buildWeightInfo(float weightValue, JSONObject result) {

        // Returns null when "list" or its "3" entry is missing.
        WeightInfo info = null;

        int uid = PesLoginManager.getInstance().getUid();

        try {

            JSONObject resultObj = result.getJSONObject("list");
            JSONObject obj = resultObj.getJSONObject("3");
            info = new WeightInfo();
            info.setUserId(uid);
            info.setType(3);
            info.setWeight((float) HealthDataPauseUtil.retainRadixPoint(1, weightValue));
            info.setShortDesc(obj.optString("desc"));
            info.setRangeDesc(obj.optString("range_desc"));
            info.setColorValue(obj.optInt("color_value", 0));
            info.setInsertDt(DateUtils.formatedateToLong(obj.optString("insert_dt","0")));
            // optDouble falls back to 0 when color_value_per is absent or not a number, so this
            // line cannot throw on bad text.
            info.setColorValuePer((float)obj.optDouble("color_value_per",0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 构造所有测量结果,生成对应的类型存入Map
     *
     * @param result
     * @return
     */
    Map<Integer, BaseMeasureResult> buildAllMeasureInfos(Map<Integer, BaseMeasureResult> infos, JSONObject result) {

        // Fills the caller's map in place and returns that same map, so entries already in it stay
        // unless overwritten by type code.
        int uid = PesLoginManager.getInstance().getUid();

        try {
            // Any missing section makes getJSONObject throw, which jumps to the catch; sections
            // already put stay in the map, later ones are skipped, and with no "list" the map
            // comes back untouched.
            JSONObject listObj = result.getJSONObject("list");

            //体重信息
            JSONObject weightArrObj = listObj.getJSONObject("3");
            // The weight entry is always added once its section exists, even when the weight reads
            // 0, unlike the sections below that are checked for a positive value.
            WeightInfo wInfo = new WeightInfo();
            wInfo.setUserId(uid);
            wInfo.setType(3);
            wInfo.setWeight(Float.parseFloat(weightArrObj.optString("weight","0")));
            wInfo.setShortDesc(weightArrObj.optString("desc"));
            wInfo.setRangeDesc(weightArrObj.optString("range_desc"));
            wInfo.setColorValue(weightArrObj.optInt("color_value", 0));
            wInfo.setInsertDt(DateUtils.formatedateToLong(weightArrObj.optString("insert_dt","0")));
            wInfo.setColorValuePer((float)weightArrObj.optDouble("color_value_per",0));
            infos.put(3, wInfo);

            //bmi信息
            JSONObject bmiArrObj = listObj.getJSONObject("10");

            // A missing key reads as "0" and leaves the entry out, here and in every check below.
            if (Float.parseFloat(bmiArrObj.optString("bmi","0")) > 0) {

                BMIInfo bminInfo = new BMIInfo();
                bminInfo.setUserId(uid);
                bminInfo.setType(10);
                bminInfo.setBmiValue(Float.parseFloat(bmiArrObj.optString("bmi")));
                bminInfo.setShortDesc(bmiArrObj.optString("desc"));
                bminInfo.setRangeDesc(bmiArrObj.optString("range_desc"));
                bminInfo.setColorValue(bmiArrObj.optInt("color_value", 0));
                bminInfo.setInsertDt(DateUtils.formatedateToLong(bmiArrObj.optString("insert_dt","0")));
                bminInfo.setColorValuePer((float)bmiArrObj.optDouble("color_value_per",0));
                infos.put(10, bminInfo);

            }

            JSONObject fatRateArrObj = listObj.getJSONObject("15");

            // The rate is scaled by 100 and rounded before the check, e.g. "0.25" gives 25 and is
            // kept, while "0.004" gives 0.4, rounds to 0 and is left out.
            if (Math.round(Float.parseFloat(fatRateArrObj.optString("fat_rate","0")) * 100) > 0) {

                FatRateInfo fatInfo = new FatRateInfo();
                fatInfo.setUserId(uid);
                fatInfo.setType(15);
                // The stored fat rate is the same scaled, rounded int used in the check, e.g. 25
                // for "0.25".
                fatInfo.setFatRate(Math.round(Float.parseFloat(fatRateArrObj.optString("fat_rate")) * 100));
                fatInfo.setShortDesc(fatRateArrObj.optString("desc"));
                fatInfo.setRangeDesc(fatRateArrObj.optString("range_desc"));
                fatInfo.setColorValue(fatRateArrObj.optInt("color_value", 0));
                fatInfo.setInsertDt(DateUtils.formatedateToLong(fatRateArrObj.optString("insert_dt","0")));
                fatInfo.setColorValuePer((float)fatRateArrObj.optDouble("color_value_per",0));
                infos.put(15, fatInfo);

            }

            JSONObject muscleRateArrObj = listObj.getJSONObject("14");

            // Same scaling as fat rate: the muscle entry is kept only when the rate times 100
            // rounds to at least 1.
            if (Math.round(Float.parseFloat(muscleRateArrObj.optString("muscle_rate","0")) * 100) > 0) {

                MuscleRateInfo muscleInfo = new MuscleRateInfo();
                muscleInfo.setUserId(uid);
                muscleInfo.setType(14);
                muscleInfo.setMuscleRate(Math.round(Float.parseFloat(muscleRateArrObj.optString("muscle_rate")) * 100));
                muscleInfo.setShortDesc(muscleRateArrObj.optString("desc"));
                muscleInfo.setRangeDesc(muscleRateArrObj.optString("range_desc"));
                muscleInfo.setColorValue(muscleRateArrObj.optInt("color_value", 0));
                muscleInfo.setInsertDt(DateUtils.formatedateToLong(muscleRateArrObj.optString("insert_dt","0")));
                muscleInfo.setColorValuePer((float)muscleRateArrObj.optDouble("color_value_per",0));

                infos.put(14, muscleInfo);
            }

            JSONObject bmrArrObj = listObj.getJSONObject("7");

            // bmr is parsed as an int, so a value with a decimal point such as "1520.5" throws
            // NumberFormatException, which the JSONException catch does not stop.
            if (Integer.parseInt(bmrArrObj.optString("bmr","0")) > 0) {

                BMRInfo bmrInfo = new BMRInfo();
                bmrInfo.setUserId(uid);
                bmrInfo.setType(7);
                bmrInfo.setBmr(Integer.parseInt(bmrArrObj.optString("bmr")));
                bmrInfo.setShortDesc(bmrArrObj.optString("desc"));
                bmrInfo.setRangeDesc(bmrArrObj.optString("range_desc"));
                bmrInfo.setColorValue(bmrArrObj.optInt("color_value", 0));
                bmrInfo.setInsertDt(DateUtils.formatedateToLong(bmrArrObj.optString("insert_dt","0")));
                bmrInfo.setColorValuePer((float)bmrArrObj.optDouble("color_value_per",0));
                infos.put(7, bmrInfo);
            }

            JSONObject waterArrObj = listObj.getJSONObject("8");

            // Water rate uses the same times-100 rounding test and the same stored value.
            if (Math.round(Float.parseFloat(waterArrObj.optString("water_rate","0")) * 100) > 0) {

                WaterInfo waInfo = new WaterInfo();
                waInfo.setUserId(uid);
                waInfo.setType(8);
                waInfo.setWaterRate(Math.round(Float.parseFloat(waterArrObj.optString("water_rate")) * 100));
                waInfo.setShortDesc(waterArrObj.optString("desc"));
                waInfo.setRangeDesc(waterArrObj.optString("range_desc"));
                waInfo.setColorValue(waterArrObj.optInt("color_value", 0));
                waInfo.setInsertDt(DateUtils.formatedateToLong(waterArrObj.optString("insert_dt","0")));
                waInfo.setColorValuePer((float)waterArrObj.optDouble("color_value_per",0));
                infos.put(8, waInfo);

            }

            JSONObject visceralFatArrObj = listObj.getJSONObject("9");

            // visceral_rate is parsed with Integer.parseInt, so it must be whole-number text or
            // the method throws.
            if (Integer.parseInt(visceralFatArrObj.optString("visceral_rate","0")) > 0) {

                VisceralFatInfo vfInfo = new VisceralFatInfo();
                vfInfo.setUserId(uid);
                vfInfo.setType(9);
                vfInfo.setVisceralFatRate(Integer.parseInt(visceralFatArrObj.optString("visceral_rate")));
                vfInfo.setShortDesc(visceralFatArrObj.optString("desc"));
                vfInfo.setRangeDesc(visceralFatArrObj.optString("range_desc"));
                vfInfo.setColorValue(visceralFatArrObj.optInt("color_value", 0));
                vfInfo.setInsertDt(DateUtils.formatedateToLong(visceralFatArrObj.optString("insert_dt","0")));
                vfInfo.setColorValuePer((float)visceralFatArrObj.optDouble("color_value_per",0));
                infos.put(9, vfInfo);
            }

            JSONObject boneArrObj = listObj.getJSONObject("16");

            // Bone and protein values are kept as parsed floats, unscaled, and are added only when
            // above 0.
            if (Float.parseFloat(boneArrObj.optString("bone_value","0")) > 0) {
                BoneInfo boneInfo = new BoneInfo();
                boneInfo.setUserId(uid);
                boneInfo.setType(16);
                boneInfo.setBoneValue(Float.parseFloat(boneArrObj.optString("bone_value")));
                boneInfo.setShortDesc(boneArrObj.optString("desc"));
                boneInfo.setRangeDesc(boneArrObj.optString("range_desc"));
                boneInfo.setColorValue(boneArrObj.optInt("color_value", 0));
                boneInfo.setInsertDt(DateUtils.formatedateToLong(boneArrObj.optString("insert_dt","0")));
                boneInfo.setColorValuePer((float)boneArrObj.optDouble("color_value_per",0));
                infos.put(16, boneInfo);
            }


            JSONObject proteinArrObj = listObj.getJSONObject("17");

            if (Float.parseFloat(proteinArrObj.optString("protein_value","0")) > 0) {
                ProteinInfo proteinInfo = new ProteinInfo();
                proteinInfo.setUserId(uid);
                proteinInfo.setType(17);
                proteinInfo.setProteinValue(Float.parseFloat(proteinArrObj.optString("protein_value")));
                proteinInfo.setShortDesc(proteinArrObj.optString("desc"));
                proteinInfo.setRangeDesc(proteinArrObj.optString("range_desc"));
                proteinInfo.setColorValue(proteinArrObj.optInt("color_value", 0));
                proteinInfo.setInsertDt(DateUtils.formatedateToLong(proteinArrObj.optString("insert_dt","0")));
                proteinInfo.setColorValuePer((float)proteinArrObj.optDouble("color_value_per",0));
                infos.put(17, proteinInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infos;
    }

    /**
     * 保存测量记录
     *
     * @param listId
     * @param type
     * @param label
     * @param recordDate
     * @param systolicPressure
     * @param diastolicPressure
     * @param state
     * @param pulse
     * @param bloodSugar
     * @param bloodSugarResult
     * @param step
     * @param distance
     * @param calories
     * @param odometer
     * @param sleepTime
     * @param deepSleepTime
     * @param sleepStart
     * @param sleepEnd
     * @param callback
     */
    private void saveMeasureRecord(String listId,
                                   int type,
                                   String label,
                                   long recordDate,
                                   int systolicPressure,
                                   int diastolicPressure,
                                   int state,
                                   int pulse,
                                   float bloodSugar,
                                   int bloodSugarResult,
                                   int step,
                                   float distance,
                                   float calories,
                                   String odometer,
                                   float sleepTime, float deepSleepTime, String sleepStart, String sleepEnd,
                                   int height,
                                   float weight,
                                   float bmi,
                                   float fatRate,
                                   float muscleRate,
                                   float bmr,
                                   float waterRate,
                                   float boneRate,
                                   float proteinRate,
                                   HWPMeasureRecordManager.HWPOnSaveMeasureResultCallback callback) {

        // Looks up the locally stored card for the current uid; with no card the gender sent stays
        // 0.
        BusinessCard businessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
        byte sex = 0;

        if (businessCard != null) {
            // A negative gender is clamped, so -1 is sent as 0.
            sex = businessCard.getGender() < 0 ? 0 : businessCard.getGender();
        }

        // Reads the saved "cityname" preference and sends it in the province slot, using the
        // default given here when nothing is stored.
        String province = HealthPreferences.getStringValue("cityname", "");

        // recordDate is sent twice, once in each of DateUtils' two formats, and the caller's
        // callback is wrapped together with this manager in SaveMeasureRecordCallbackAdapter.
        HWPMeasureRecordManager.getMesureDataSave(listId, type, label,
                DateUtils.millisecondToStandardDate(recordDate), DateUtils.millisecondToDate(recordDate),
                systolicPressure, diastolicPressure, state, pulse, bloodSugar, bloodSugarResult, step, distance, calories, odometer,
                sleepTime, deepSleepTime, sleepStart, sleepEnd, height, weight, bmi, fatRate, muscleRate, bmr, waterRate, boneRate, proteinRate, sex, province,
                new SaveMeasureRecordCallbackAdapter(this,callback));

    }

    /**
     * 保存测量数据接口回调
     */
    public interface IOnSaveMeasureResultCallback {

        /**
         * Takes no arguments, so implementers learn only that the save's state changed, not the
         * outcome or any data.
         */
        void onSaveMeasureResultStateChanged();
    }

    /**
     * 身高保存测量数据回调
     */
    public interface IOnSaveHeightMesureResultCallback {

        void onSaveHeightMesureResultStateChanged(int state, HeightInfo heightInfo);

    }

    /**
     * 血压保存数据回调
     */
    public interface IOnSaveBPMesureResultCallback {
        /**
         * Both entities are delivered in one call, since a single record can cover blood pressure
         * and heart rate together.
         */
        void onSaveBPMesureResultStateChanged(int state, BloodPressureInfo bpi, HeartRateInfo hri);
    }

    /**
     * 体重、体成分保存数据回调
     */
    public interface IOnSaveWeightMesureResultCallback {
        void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo);
        /**
         * The second overload carries every body-composition entity at once; an implementer has to
         * provide both forms.
         */
        void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo, BMIInfo bmiInfo,
                                                  FatRateInfo FatRateInfo, MuscleRateInfo muscleRateInfo, BMRInfo bmrInfo, WaterInfo waterInfo,
                                                  VisceralFatInfo visceralFatInfo, BoneInfo boneInfo, ProteinInfo proteinInfo);
    }

    /**
     * 血糖保存数据回调
     */
    public interface IOnSaveBGMesureResultCallback {
        void onSaveBGMesureResultStateChanged(int state, BloodSugarInfo bsi);
    }

    /**
     * 步数保存数据回调
     */
    public interface IOnSaveSCMesureResultCallback {
        void onSaveSCMesureResultStateChanged(int state, StepCountInfo sci);
    }

    /**
     * 睡眠保存数据回调
     */
    public interface IOnSaveSleepMesureResultCallback {

        void onSaveSleepMesureResultStateChanged(int state, SleepInfo si);
    }

}
