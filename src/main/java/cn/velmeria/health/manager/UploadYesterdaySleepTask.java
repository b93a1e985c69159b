package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.SleepSyncInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.DateUtils;

/**
 * After a bracelet sync that completed yesterday's sleep: sums the half-hours the bracelet synced
 * for last night (yesterday 12:00 to today 12:00, the only store of that sleep) and sends them as
 * one sleep reading of that night, in hours (deep sleep a quarter, as by hand).
 */
class UploadYesterdaySleepTask extends AsyncTask<Void, Void, Float> {

    private final MesureDataSaveManager manager;
    private final long nightStart = DateUtils.getYesterdayTime(12);

    UploadYesterdaySleepTask(MesureDataSaveManager manager) {
        this.manager = manager;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Float doInBackground(Void... params) {
        int uid = PesLoginManager.getInstance().getUid();
        int minutes = 0;
        for (SleepSyncInfo info : manager.dbHelper.getDbSleepSync().getSleepSyncInfos(uid, nightStart, DateUtils.getTodayTime(12))) {
            minutes += info.getSleepTime();
        }
        return Math.round(minutes / 6f) / 10f;
    }

    @Override
    protected void onPostExecute(Float hours) {
        if (hours > 0) {
            manager.uploadSleepMeasureResult(hours, hours * 0.25f, "", "", 5, nightStart, null);
        }
    }
}
