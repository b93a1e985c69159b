/*
 * Handles the answer to a sent evaluation; all UI work goes through runOnUiThread, so the callback
 * can arrive on any thread.
 */
package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.VideoDoctorManager;

/** The answer to the evaluation sent from VideoDoctorEvaluateUI: stored closes the screen. */
class AddCommentCallback implements VideoDoctorManager.OnResultListener {
    private final VideoDoctorEvaluateUI ui;

    AddCommentCallback(VideoDoctorEvaluateUI ui) {
        this.ui = ui;
    }

    @Override
    public void onResult(final int resultCode) {
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ui.dismissIndeterminateProgressDialog();
                // Code 0 is success: a toast, then the screen closes; any other code shows a
                // failure toast and leaves the screen open to try again.
                if (resultCode == 0) {
                    ui.showToast(R.string.service_evaluate_advice_success);
                    ui.finish();
                } else {
                    ui.showToast(R.string.request_failed);
                }
            }
        });
    }
}
