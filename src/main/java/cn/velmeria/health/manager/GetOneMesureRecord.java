/*
 * Reads the latest stored health measurement of each kind, or all BMI records, through background
 * tasks and reports it to a caller's callback. getInstance returns a shared instance and, on every
 * call, copies the current uid from PesLoginManager into a static field. Each getLast method
 * creates a fresh task holding this instance and the callback and executes it, so results arrive
 * later through the callback rather than as a return value. The database helper is taken from
 * DBManager once, when the instance is built.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.account.PesLoginManager;

import java.util.ArrayList;

public class GetOneMesureRecord {
    /**
     * Captured once at construction; the instance keeps this helper reference for its whole life,
     * even if DBManager later returns a different one.
     */
    HealthDBHelper dbHelper = DBManager.getInstance().getHealthDBHelper();
    private static volatile GetOneMesureRecord instance;
    /**
     * Static and written only in getInstance, so it holds the login seen at the most recent
     * getInstance call, not the one seen when the instance was created.
     */
    static int uid;

    private GetOneMesureRecord() {
    }

    public static GetOneMesureRecord getInstance() {
        // Runs before the null check, so every call refreshes uid, including calls made after the
        // instance exists.
        uid = PesLoginManager.getInstance().getUid();
        if (instance == null) {
            synchronized (GetOneMesureRecord.class) {
                if (instance == null) {
                    instance = new GetOneMesureRecord();
                }
            }
        }
        return instance;
    }

    public void getLastOneBloodPressureFromDB(OnGetOneBloodPressureInfoCallback callback) {
        // A new task is created on each call, so overlapping calls each run their own task with
        // their own callback.
        LastBloodPressureTask task = new LastBloodPressureTask(this, callback);
        task.execute();
    }

    public void getLastOneBloodSugarFromDB(OnGetOneBloodSugarInfoCallback callback) {
        LastBloodSugarTask task = new LastBloodSugarTask(this, callback);
        task.execute();
    }


    public void getLastOneHeartRateFromDB(OnGetOneHeartRateInfoCallback callback) {

        LastHeartRateTask task = new LastHeartRateTask(this, callback);
        task.execute();
    }

    public void getLastOneStepCountFromDB(OnGetOneStepCountInfoCallback callback) {
        LastStepCountTask task = new LastStepCountTask(this, callback);
        task.execute();
    }


    public void getLastOneSleepFromDB(OnGetOneSleepInfoCallback callback) {
        LastSleepTask task = new LastSleepTask(this, callback);
        task.execute();

    }

    public void getLastOneHeightFromDB(OnGetOneHeightInfoCallback callback) {
        LastHeightTask task = new LastHeightTask(this, callback);
        task.execute();
    }

    public void getLastOneWeightFromDB(OnGetOneWeightInfoCallback callback) {
        LastWeightTask task=new LastWeightTask(this,callback);
        task.execute();
    }

    public void getLastOneBMIFromDB(OnGetOneBMIInfoCallback callback){
        LastBMITask task=new LastBMITask(this,callback);
        task.execute();
    }

    /**
     * The only method here that delivers a list; its callback receives every BMI record instead of
     * only the latest one.
     */
    public void getLastAllBMIFromDB(OnGetAllBMIInfoCallback callback){
        AllBMIsTask allBMIsTask = new AllBMIsTask(this,callback);
        allBMIsTask.execute();
    }

    public interface OnGetOneBloodSugarInfoCallback {
        void onGetOneBloodSugarInfoStateChaged(int state, BloodSugarInfo bloodSugarInfo);
    }

    public interface OnGetOneBloodPressureInfoCallback {
        void onGetOneBloodPressureInfoStateChnaged(int state, BloodPressureInfo bloodPressureInfo);
    }


    public interface OnGetOneHeartRateInfoCallback {
        void onGetOneHeartRateInfoSateChange(int state, HeartRateInfo heartRateInfo);
    }

    public interface OnGetOneStepCountInfoCallback {
        void onGetOneStepCountInfoStateChange(int state, StepCountInfo info);
    }

    public interface OnGetOneSleepInfoCallback {
        void onGetOneSleepInfoStateChange(int state, SleepInfo info);
    }

    public interface OnGetOneHeightInfoCallback {
        void onGetOneHeightInfoStateChnaged(int state, HeightInfo info);
    }


    public interface OnGetOneWeightInfoCallback {
        void onGetOneWeightInfoStateChaged(int state, WeightInfo info);
    }

    public interface OnGetOneBMIInfoCallback{
        void onGetOneBMIInfoStateChange(int status,BMIInfo info);
    }

    public interface OnGetAllBMIInfoCallback{
        void onGetAllBMIInfoStateChange(int status,ArrayList<BMIInfo> infoList);
    }
}
