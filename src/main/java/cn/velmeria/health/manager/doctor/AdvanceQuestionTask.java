package cn.velmeria.health.manager.doctor;

import android.os.AsyncTask;

/**
 * The push server has accepted the advance of question pid: the reward for it is sent and the
 * waiting callbacks are told the advance succeeded (0).
 */
class AdvanceQuestionTask extends AsyncTask<Void, Void, Void> {
    private final DoctorManager manager;
    private final int pid;

    AdvanceQuestionTask(DoctorManager manager, int pid) {
        this.manager = manager;
        this.pid = pid;
    }

    @Override
    protected Void doInBackground(Void... params) {
        manager.sendRewardBanner(pid, 1);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        manager.notifyAdvanceState(0);
    }
}
