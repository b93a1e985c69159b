package cn.velmeria.health.manager.doctor;

import android.os.AsyncTask;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * Reads the signed-in user's question with the given tid from the local question table and hands
 * it (or null) to the callback on the UI thread.
 */
class QuestionByTidTask extends AsyncTask<Void, Void, QuestionInfo> {
    private final DoctorManager manager;
    private final int tid;
    private final DoctorManager.OnGetQuestionCallback callback;

    QuestionByTidTask(DoctorManager manager, int tid, DoctorManager.OnGetQuestionCallback callback) {
        this.manager = manager;
        this.tid = tid;
        this.callback = callback;
    }

    @Override
    protected QuestionInfo doInBackground(Void... params) {
        return DBManager.getInstance().getHealthDBHelper().getDbQuestion().getQuestionInfoByTid(PesLoginManager.getInstance().getUid(), tid);
    }

    @Override
    protected void onPostExecute(QuestionInfo result) {
        if (callback != null) {
            callback.onGetQuestionStateChanged(result);
        }
    }
}
