package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the account service (a registration-server suffix); the params go into the json
 * body as given.
 */
abstract class PgksRequester<Data> extends BaseHwpRequester<Data> {
    /** op_type of the account service requests; the suffix names the action. */
    static final int OP_TYPE_PGKS = 1001;

    private final String suffix;
    private final Map<String, Object> params;

    PgksRequester(String suffix, Map<String, Object> params, OnResultListener<Data> listener) {
        super(listener);
        this.suffix = suffix;
        this.params = params;
    }

    @Override
    public String getUrlSuffix() {
        return suffix;
    }

    @Override
    public int getOptType() {
        return OP_TYPE_PGKS;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            jsonObject.put(e.getKey(), e.getValue());
        }
        return jsonObject;
    }
}

/**
 * An account-service request whose success carries the PES login data.
 */
class PgksAccountRequester extends PgksRequester<JSONObject> {

    PgksAccountRequester(String suffix, Map<String, Object> params, final PGKSInterface.OnReceiveAccountListener listener) {
        super(suffix, params, new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject json) {
                if (code == 0) {
                    listener.onReceiveAccountSuccess(json.optInt("uid"), json.optString("login_auth_key"),
                            json.optString("pes_address"), json.optLong("pes_ip"), json.optInt("pes_port"));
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
