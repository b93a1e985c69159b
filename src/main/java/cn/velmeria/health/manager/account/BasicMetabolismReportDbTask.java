package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the account server to send an SMS code to the phone; the result is the code's id.
 */
class BasicMetabolismReportDbTask extends PesRequest {
    private final OnResultListener<Integer> callback;
    private final String phone;
    private final int type;

    BasicMetabolismReportDbTask(PgksInterface pgks, String requestName, String replyName,
                                OnResultListener<Integer> callback, String phone, int type) {
        super(null, requestName, replyName);
        this.callback = callback;
        this.phone = phone;
        this.type = type;
    }

    @Override
    void putParams(JSONObject json) throws JSONException {
        json.put("phone", phone);
        json.put("type", type);
    }

    @Override
    void onReply(int result, JSONObject reply) {
        callback.onResult(result, result == 0 ? reply.optInt("code_id") : null);
    }
}
