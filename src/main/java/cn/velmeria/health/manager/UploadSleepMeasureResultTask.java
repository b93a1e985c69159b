/*
 * Stores the rated sleep record after a successful upload and hands it, or null, to the caller on
 * the UI thread. The start and end strings go to the builder unchanged.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.SleepInfo;

import org.json.JSONObject;

/** The answer to a sleep upload (list "12"). */
class UploadSleepMeasureResultTask extends UploadMeasureResultTask {

    private final float sleepTime;
    private final String sleepStart;
    private final String sleepEnd;
    private final MesureDataSaveManager.IOnSaveSleepMesureResultCallback callback;
    private SleepInfo info;

    UploadSleepMeasureResultTask(MesureDataSaveManager manager, float sleepTime, String sleepStart, String sleepEnd, long measureDt,
                                 MesureDataSaveManager.IOnSaveSleepMesureResultCallback callback) {
        super(manager, measureDt);
        this.sleepTime = sleepTime;
        this.sleepStart = sleepStart;
        this.sleepEnd = sleepEnd;
        this.callback = callback;
    }

    @Override
    int recordType() {
        return 12;
    }

    @Override
    void onUploaded(JSONObject json) {
        // Stays null on a failed upload, because the base class skips onUploaded unless the code
        // is 0. A null from the builder likewise stores nothing.
        info = manager.buildSleepInfo(sleepTime, sleepStart, sleepEnd, json);
        if (info != null) {
            manager.dbHelper.getDbSleep().addSleepInfoToDb(info);
        }
    }

    @Override
    void notifyCaller(int code) {
        if (callback != null) {
            callback.onSaveSleepMesureResultStateChanged(code, info);
        }
    }
}
