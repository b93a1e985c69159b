/*
 * Converts the reply into a TaskResponse and gives its code, message and order to the listener.
 * This happens on the thread that delivered the reply; there is no switch to the UI thread.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/** Passes the answer to joining or leaving a video doctor's queue (op 2308): message and place. */
class TaskCallback implements HWPCallback {
    private final VideoDoctorManager manager;
    private final VideoDoctorManager.OnTaskResult listener;

    TaskCallback(VideoDoctorManager manager, VideoDoctorManager.OnTaskResult listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        VideoDoctorManager.TaskResponse response = data == null ? null
                : JsonHelper.toObject(data, VideoDoctorManager.TaskResponse.class);
        // A null reply, or a null from the conversion, is reported as code -1 with no message and
        // order 0.
        if (response == null) {
            // The listener is called without a null check, so it must be non-null.
            listener.onResult(-1, null, 0);
        } else {
            listener.onResult(response.getCode(), response.message, response.order);
        }
    }
}
