/*
 * Parses the reply into a TimeGroupResponse on the delivering thread, then posts the outcome to
 * the main looper, so the callback always runs on the main thread. Each outcome sets one argument
 * and leaves the other null: an exception on failure, or the time groups on success.
 */
package cn.velmeria.health.manager;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.entity.VideoDoctorTimeGroupInfo;
import cn.velmeria.health.model.HttpResult;
import cn.velmeria.health.util.json.JsonField;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * Passes the answer to joining a video doctor's queue for a patient (op 2308) on the main thread:
 * the places the server gave (time_groups), or the failure with the server's message.
 */
class TimeGroupTaskCallback implements HWPCallback {
    /**
     * One static handler, bound to the main looper, serves every instance.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final VideoDoctorManager.VDTimeGroupInfosCallback callback;

    TimeGroupTaskCallback(VideoDoctorManager.VDTimeGroupInfosCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final TimeGroupResponse response = data == null ? null : JsonHelper.toObject(data, TimeGroupResponse.class);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    // A missing or unparsed reply gives an exception without a message, which
                    // callers can tell apart from a server refusal that carries its message.
                    callback.onVideoDoctorTimeJsonCallBack(new Exception(), null);
                } else if (response.getCode() != 0) {
                    // Any non-zero code counts as failure, and the server's message becomes the
                    // exception's message.
                    callback.onVideoDoctorTimeJsonCallBack(new Exception(response.getMsg()), null);
                } else {
                    callback.onVideoDoctorTimeJsonCallBack(null, response.timeGroups);
                }
            }
        });
    }

    public static class TimeGroupResponse extends HttpResult {
        /**
         * This maps the reply key time_groups onto the array; the code and message fields come
         * from HttpResult.
         */
        @JsonField("time_groups")
        VideoDoctorTimeGroupInfo[] timeGroups;
    }
}
