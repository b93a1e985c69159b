package cn.velmeria.health.manager.doctor;

import java.util.List;

/**
 * Runs on the UI thread: ends the timeout of the pending advance request and tells every callback
 * that waits for it the result (0 success, -1 failure or timeout).
 */
class AdvanceQuestionNotifyRunnable implements Runnable {
    private final DoctorManager manager;
    private final int errorCode;

    AdvanceQuestionNotifyRunnable(DoctorManager manager, int errorCode) {
        this.manager = manager;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        int tid = manager.pendingQuestionId;
        manager.timeoutHelper.cancel(tid);
        List<DoctorManager.OnAdvanceQuestionCallback> callbacks = manager.advanceCallbacks.remove(tid);
        if (callbacks == null) {
            return;
        }
        for (DoctorManager.OnAdvanceQuestionCallback callback : callbacks) {
            if (callback != null) {
                callback.onAdvanceQuestionStateChanged(errorCode);
            }
        }
    }
}
