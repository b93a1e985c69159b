/*
 * Reduces the answer to a follow-up question to its code and message and posts both to the
 * caller's callback through HHandlerProxy.
 */
package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The answer to a follow-up question: the code (-1 when the server could not be reached) and the
 * server's message, on the UI thread.
 */
class AskAgainCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;
    private final int dpUserId;
    private final String dpUserName;
    private final DoctorManager.OnInquireCallback callback;

    AskAgainCallbackAdapter(DoctorManager manager, int dpUserId, String dpUserName, DoctorManager.OnInquireCallback callback) {
        this.manager = manager;
        this.dpUserId = dpUserId;
        this.dpUserName = dpUserName;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final int code = data == null ? -1 : data.optInt("code", -1);
        // The message is "" both for a null answer and for an answer without "msg", because
        // optString defaults to the empty string.
        final String msg = data == null ? "" : data.optString("msg");
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // With a null callback the code and message are dropped.
                if (callback != null) {
                    callback.OnInquireStateChanged(code, msg);
                }
            }
        });
    }
}
