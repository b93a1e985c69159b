package cn.velmeria.health.manager.doctor;

import android.os.AsyncTask;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * Reads the signed-in user's latest question from the local question table and hands it (or null)
 * to the callback on the UI thread.
 */
class MyLatestTipTask extends AsyncTask<Void, Void, QuestionInfo> {
    private final DoctorManager manager;
    private final DoctorManager.OnGetQuestionCallback callback;

    MyLatestTipTask(DoctorManager manager, DoctorManager.OnGetQuestionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    protected QuestionInfo doInBackground(Void... params) {
        return DBManager.getInstance().getHealthDBHelper().getDbQuestion().getMyLatestTopicFromDb(PesLoginManager.getInstance().getUid());
    }

    @Override
    protected void onPostExecute(QuestionInfo result) {
        if (callback != null) {
            callback.onGetQuestionStateChanged(result);
        }
    }
}
