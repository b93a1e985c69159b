/*
 * Stores the rated step count record after a successful upload and hands it, or null, to the
 * caller on the UI thread. Unlike the sibling tasks, the record comes from a static builder that
 * takes steps, calorie and distance along with the reply.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.StepCountInfo;

import org.json.JSONObject;

/** The answer to a step count upload (list "11"). */
class UploadSCMeasureResultTask extends UploadMeasureResultTask {

    private final int steps;
    private final float calorie;
    private final float distance;
    private final MesureDataSaveManager.IOnSaveSCMesureResultCallback callback;
    private StepCountInfo info;

    UploadSCMeasureResultTask(MesureDataSaveManager manager, int steps, float calorie, float distance, long measureDt,
                              MesureDataSaveManager.IOnSaveSCMesureResultCallback callback) {
        super(manager, measureDt);
        this.steps = steps;
        this.calorie = calorie;
        this.distance = distance;
        this.callback = callback;
    }

    @Override
    int recordType() {
        return 11;
    }

    @Override
    void onUploaded(JSONObject json) {
        // Stays null when the builder returns null, so the callback then gets code 0 with no
        // record.
        info = MesureDataSaveManager.buildStepCountInfo(steps, calorie, distance, json);
        if (info != null) {
            manager.dbHelper.getDbStepCount().addStepCountToDB(info);
        }
    }

    @Override
    void notifyCaller(int code) {
        if (callback != null) {
            callback.onSaveSCMesureResultStateChanged(code, info);
        }
    }
}
