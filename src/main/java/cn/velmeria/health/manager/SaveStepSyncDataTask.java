/*
 * Writes one day's bracelet step sync on a pool thread. It looks the day up by user and sync time,
 * then updates the row it finds or adds a new one, so saving the same day again replaces its
 * values.
 */
package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.StepSyncInfo;

/**
 * Keeps one day's bracelet step sync: a day already kept is updated, a new one added.
 */
class SaveStepSyncDataTask extends AsyncTask<Void, Void, Void> {

    private final MesureDataSaveManager manager;
    private final StepSyncInfo info;

    SaveStepSyncDataTask(MesureDataSaveManager manager, StepSyncInfo info) {
        this.manager = manager;
        this.info = info;
    }

    /**
     * The pool executor keeps this from queuing behind other AsyncTasks on the serial default.
     */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (manager.dbHelper.getDbStepSync().getStepSyncInfo(info.getUserId(), info.getSyncDt()) != null) {
            manager.dbHelper.getDbStepSync().updateStepSyncInfoBySyncDt(info);
        } else {
            manager.dbHelper.getDbStepSync().addStepSyncInfo(info);
        }
        return null;
    }
}
