package cn.velmeria.health.ui.videoDoctor;

import android.text.TextUtils;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;

/**
 * The answer to joining the doctor's queue from VideoDoctorListUI: the server's message (the place in the
 * queue) is shown, or the failure.
 */
class ListAddTaskCallback implements VideoDoctorManager.OnTaskResult {
    private final VideoDoctorListUI ui;
    private final VideoDoctorInfo doctorInfo;

    ListAddTaskCallback(VideoDoctorListUI ui, VideoDoctorInfo doctorInfo) {
        this.ui = ui;
        this.doctorInfo = doctorInfo;
    }

    @Override
    public void onResult(final int resultCode, final String message, final int taskStatus) {
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.dismissIndeterminateProgressDialog();
                if (!TextUtils.isEmpty(message)) {
                    ui.showToast(message);
                } else if (resultCode != 0) {
                    ui.showToast(R.string.request_failed);
                }
            }
        });
    }
}
