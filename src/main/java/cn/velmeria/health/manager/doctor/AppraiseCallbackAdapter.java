/*
 * Reduces the server's appraisal answer to its code and hands it to the caller's callback on the
 * UI thread through HHandlerProxy.
 */
package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The answer to an appraisal: the code (-1 when the server could not be reached), on the UI thread.
 */
class AppraiseCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;
    private final int qid;
    private final int score;
    private final String best;
    private final String tag;
    private final DoctorManager.OnAppraiseCallback callback;

    AppraiseCallbackAdapter(DoctorManager manager, int qid, int score, String best, String tag, DoctorManager.OnAppraiseCallback callback) {
        this.manager = manager;
        this.qid = qid;
        this.score = score;
        this.best = best;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        // A null answer or a missing "code" gives -1. The value is final so that the Runnable can
        // capture it.
        final int code = data == null ? -1 : data.optInt("code", -1);
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // With a null callback the result is dropped.
                if (callback != null) {
                    callback.OnAppraiseStateChanged(code);
                }
            }
        });
    }
}
