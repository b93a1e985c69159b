package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.DateUtils;

/**
 * After a bracelet sync that completed yesterday's sleep: sends the sleep kept for yesterday and
 * drops the sync segments that are no longer needed.
 */
class UploadYesterdaySleepTask extends AsyncTask<Void, Void, SleepInfo> {

    private final MesureDataSaveManager manager;

    UploadYesterdaySleepTask(MesureDataSaveManager manager) {
        this.manager = manager;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected SleepInfo doInBackground(Void... params) {
        int uid = PesLoginManager.getInstance().getUid();
        SleepInfo info = manager.dbHelper.getDbSleep().getSleepInfoByInsertDt(uid, DateUtils.getYesterdayTimesmorning());
        manager.dbHelper.getDbSleepSync().deleteOldSleepSyncInfo(uid);
        return info;
    }

    @Override
    protected void onPostExecute(SleepInfo info) {
        if (info != null && info.getSleepTime() > 0) {
            manager.uploadSleepMeasureResult(info.getSleepTime(), info.getDeepSleepTime(), "", "", 5, info.getInsertDt(), null);
        }
    }
}
