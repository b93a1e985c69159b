package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account-service request of PgksInterface whose success carries the account: its id, the
 * session id (login auth key), the login password the server gave (when it made one), the auth
 * token's valid time and the server to stay on; a failure hands the server's code, or -1.
 */
class PgksAccountReply extends PgksRequester<JSONObject> {

    PgksAccountReply(String suffix, Map<String, Object> params, final PgksInterface.OnReceiveAccountListener listener) {
        super(suffix, params, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject json) {
                if (code == 0) {
                    listener.onReceiveAccountSuccess(json.optInt("uid"), json.optString("login_auth_key"),
                            json.optString("login_pwd"), json.optInt("auth_token_valid_time"),
                            (short) json.optInt("pes_ip"));
                } else {
                    listener.onReceiveAccountFailed(code);
                }
            }
        });
    }

    @Override
    public JSONObject onDumpData(JSONObject json) throws JSONException {
        // uid is required; getInt throws when it is missing, which reports -1.
        json.getInt("uid");
        return json;
    }
}
