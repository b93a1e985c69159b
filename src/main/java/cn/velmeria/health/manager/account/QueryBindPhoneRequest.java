package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the PES server which phone number is bound to the signed-in account; the result is the
 * number ("" when none). The request code is sent along and not otherwise used.
 */
class QueryBindPhoneRequest extends PesRequest {
    private final OnResultListener<String> callback;
    private final int requestCode;

    QueryBindPhoneRequest(PesLoginManager manager, String requestName, String replyName,
                      OnResultListener<String> callback, int requestCode) {
        super(manager, requestName, replyName);
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    void putParams(JSONObject json) throws JSONException {
        json.put("request_code", requestCode);
    }

    @Override
    void onReply(int result, JSONObject reply) {
        callback.onResult(result, result == 0 ? reply.optString("phone") : null);
    }
}
