/*
 * Reads the registration server's clock. No parameters are sent, and the timestamp value of the
 * answer is returned as a String. Callers that need a number must parse it themselves.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the registration server's clock: the answer is its time in seconds, as text.
 */
public class GetServerTimestamp extends BaseHwpRequester<String> {

    public GetServerTimestamp(OnResultListener<String> listener) {
        super(listener);
    }

    @Override
    public String onDumpData(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when timestamp is missing, so a clock answer without it
        // counts as a parse failure.
        return jsonObject.getString("timestamp");
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The body goes back unchanged, since the call takes no parameters.
        return json;
    }

    @Override
    public int getOptType() {
        return 3019;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/common/timestamp";
    }
}
