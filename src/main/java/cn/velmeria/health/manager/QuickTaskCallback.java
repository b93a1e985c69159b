/*
 * Forwards the result code and the doctor unchanged from the task-level listener type to the
 * manager's listener type, without checking the code.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.old.task.OnResultListener;

/** Passes the doctor that a quick inquiry (op 2010) found to the listener. */
class QuickTaskCallback implements OnResultListener<VideoDoctorInfo> {
    private final VideoDoctorManager manager;
    private final VideoDoctorManager.OnQuickTaskResult listener;

    QuickTaskCallback(VideoDoctorManager manager, VideoDoctorManager.OnQuickTaskResult listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResult(int resultCode, VideoDoctorInfo doctorInfo) {
        // The listener must not be null, since it is called without a check.
        listener.onResult(resultCode, doctorInfo);
    }
}
