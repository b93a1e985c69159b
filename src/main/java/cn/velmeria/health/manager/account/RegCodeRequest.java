package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to send an SMS code to the phone for the action type (PES "regCode"); the
 * callback gets 0 and the code's id, or the server's code (-1 when unanswered) and null.
 */
class RegCodeRequest extends PesRequest {
    private final PgksInterface pgks;
    private final OnResultListener<Integer> callback;
    private final String phone;
    private final int type;

    RegCodeRequest(PgksInterface pgks, String requestName, String replyName,
                                OnResultListener<Integer> callback, String phone, int type) {
        super(null, requestName, replyName);
        this.pgks = pgks;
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
        if (callback == null) {
            return;
        }
        if (result == 0) {
            callback.onResult(0, reply.optInt("code_id"));
        } else {
            callback.onResult(result, null);
        }
    }
}
