/*
 * Reads the signed-in user's post-failed rows on a pool thread. Then, on the UI thread, it parses
 * each row's JSON and calls the matching upload method of the save manager with the row's device
 * and time. The uploads are started one after another and not awaited, and each gets a null
 * callback, so no outcome is reported here.
 */
package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.PostFailedMeasureResult;
import cn.velmeria.health.manager.account.PesLoginManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends again every reading of the signed-in user that is still in the post-failed table; each
 * upload that succeeds removes its reading from there.
 */
class UploadAllPostFailedTask extends AsyncTask<Void, Void, ArrayList<PostFailedMeasureResult>> {

    private final MesureDataSaveManager manager;

    UploadAllPostFailedTask(MesureDataSaveManager manager) {
        this.manager = manager;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected ArrayList<PostFailedMeasureResult> doInBackground(Void... params) {
        int uid = PesLoginManager.getInstance().getUid();
        // The user is read when the task runs, not when it is created.
        return manager.dbHelper.getDbPostFailedMeasureResult().getPostFailedMeasureResultsByUserId(uid, 0);
    }

    @Override
    protected void onPostExecute(ArrayList<PostFailedMeasureResult> results) {
        // An empty list starts no uploads.
        for (PostFailedMeasureResult r : results) {
            try {
                // If a row's JSON fails to parse, that row is logged and skipped, and the
                // remaining rows are still sent.
                upload(r, new JSONObject(r.getJsonData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void upload(PostFailedMeasureResult r, JSONObject o) {
        // The stored time is sent for every type, so a bracelet reading goes out again under its
        // upload time when it had one.
        long dt = r.getMeasureDt();
        int device = r.getDeviceId();
        // Types with no case below are not sent.
        switch (r.getMeasureType()) {
            case 1:
            // Types 1 and 4 both go out as blood pressure with heart rate.
            case 4:
                manager.uploadBPAndHRMeasureResult(o.optInt("sys"), o.optInt("dia"), o.optInt("medication"), o.optInt("heart_rate"), device, dt, null);
                break;
            case 2:
                manager.uploadHeightMeasureResult(o.optInt("height"), device, dt, null);
                break;
            case 3:
                // The opt calls turn missing keys into 0. For example, {"weight":62.5} sends
                // weight 62.5 and every other value as 0.
                manager.uploadWeightMeasureResult((float) o.optDouble("weight", 0), (float) o.optDouble("bone", 0), o.optInt("water"),
                        o.optInt("visceral"), (float) o.optDouble("protein", 0), o.optInt("fat"), o.optInt("muscle"), device, dt, null);
                break;
            // Unlike the other types, glucose passes medication before user state.
            case 5:
                // Same argument order as the result screen's upload.
                manager.uploadBGMeasureResult((float) o.optDouble("sugar", 0), o.optInt("medication"), o.optInt("user_state"), device, dt, null);
                break;
            case 11:
                // The step segments come from the row's own column, not from the JSON.
                manager.uploadSCMeasureResult(o.optInt("steps"), r.getStepData(), device, dt, null);
                break;
            case 12:
                // A sleep start or end that toJson left out comes back as "".
                manager.uploadSleepMeasureResult((float) o.optDouble("sleep_time", 0), (float) o.optDouble("deep_sleep_time", 0),
                        o.optString("sleep_start", ""), o.optString("sleep_end", ""), device, dt, null);
                break;
            default:
                break;
        }
    }
}
