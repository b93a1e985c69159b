/*
 * Copies a finished reading into a post-failed row on a pool thread, then tells the caller on the
 * UI thread that the row is stored. The row holds the user, the type, the time, the device, the
 * caller value, any bracelet step segments, and a JSON of the reading's values built by toJson.
 * UploadAllPostFailedTask later reads that JSON back with the same keys to repeat the upload, so a
 * key renamed in one place must be renamed in the other.
 */
package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.HeightMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.PostFailedMeasureResult;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a finished reading in the post-failed table before it is uploaded, so that a reading whose
 * upload fails is sent again later (UploadAllPostFailedTask); a successful upload removes it.
 */
class SaveMeasureResultTask extends AsyncTask<Void, Void, Void> {

    private final MesureDataSaveManager manager;
    private final MeasureResultBase result;
    private final int caller;
    private final MesureDataSaveManager.IOnSaveMeasureResultCallback callback;

    SaveMeasureResultTask(MesureDataSaveManager manager, MeasureResultBase result, int caller,
                          MesureDataSaveManager.IOnSaveMeasureResultCallback callback) {
        this.manager = manager;
        this.result = result;
        this.caller = caller;
        this.callback = callback;
    }

    /**
     * This runs on the shared thread pool rather than AsyncTask's serial default, so several saves
     * may run at the same time.
     */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        PostFailedMeasureResult failed = new PostFailedMeasureResult();
        failed.setUserId(PesLoginManager.getInstance().getUid());
        failed.setMeasureType(result.getRecoderType());
        // Synced bracelet steps are uploaded, and so kept, under the day's upload time.
        long uploadDt = result instanceof BraceletMeasureResult ? ((BraceletMeasureResult) result).getUploadDt() : 0;
        // An upload time of 0 means none was set, so the measure time is kept instead; any reading
        // that is not a bracelet reading always takes this path.
        failed.setMeasureDt(uploadDt != 0 ? uploadDt : result.getMeasureDt());
        failed.setDeviceId(result.getDeviceType());
        failed.setIsNewData(caller);
        if (result instanceof BraceletMeasureResult) {
            failed.setStepData(((BraceletMeasureResult) result).getStepSegmentDatas());
        }
        // toJson never throws; if it hits a JSON error, it returns whatever keys were put before
        // the error.
        failed.setJsonData(toJson(result).toString());
        manager.dbHelper.getDbPostFailedMeasureResult().addPostFailedMeasureResult(failed);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // With a null callback the row is still written; nobody is told.
        if (callback != null) {
            callback.onSaveMeasureResultStateChanged();
        }
    }

    /** The values an upload of this reading needs again (see UploadAllPostFailedTask). */
    static JSONObject toJson(MeasureResultBase result) {
        // These keys are the ones UploadAllPostFailedTask reads; a type not listed below, such as
        // the base class itself, gives an empty object.
        JSONObject o = new JSONObject();
        try {
            if (result instanceof BPMeasureResult) {
                BPMeasureResult r = (BPMeasureResult) result;
                o.put("sys", r.getSystolicPressure());
                o.put("dia", r.getDiastolicPressure());
                o.put("heart_rate", r.getHeartRate());
                o.put("medication", r.getMedicationState());
            } else if (result instanceof BGMeasureResult) {
                BGMeasureResult r = (BGMeasureResult) result;
                o.put("sugar", r.getBloodGlucose());
                o.put("user_state", r.getUserState());
                o.put("medication", r.getMedicationState());
            } else if (result instanceof HeightMeasureResult) {
                o.put("height", ((HeightMeasureResult) result).getHeight());
            } else if (result instanceof WeightMeasureResult) {
                WeightMeasureResult r = (WeightMeasureResult) result;
                o.put("weight", r.getWeight());
                o.put("bone", r.getBoneMass());
                o.put("water", r.getWaterRate());
                o.put("visceral", r.getVisceralFat());
                o.put("protein", r.getProtein());
                o.put("fat", r.getFatRate());
                o.put("muscle", r.getMuscleRate());
            } else if (result instanceof BraceletMeasureResult) {
                BraceletMeasureResult r = (BraceletMeasureResult) result;
                o.put("steps", r.getStepCount());
                o.put("sleep_time", r.getSleepTime());
                o.put("deep_sleep_time", r.getDeepSleepTime());
                // putOpt does nothing for a null value, so a missing sleep start or end leaves its
                // key out, and the uploader then reads "" for it.
                o.putOpt("sleep_start", r.getSleepStartDt());
                o.putOpt("sleep_end", r.getSleepEndDt());
            }
        } catch (JSONException e) {
            // put can throw for a NaN or infinite number; the object then keeps only the keys put
            // before that value.
            e.printStackTrace();
        }
        return o;
    }
}
