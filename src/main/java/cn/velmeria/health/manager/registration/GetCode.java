/*
 * Requests an SMS code for a phone number by sending the phone and code_type 1 to common/sms, and
 * returns the reply's message text. CheckCode uses the same code_type and path prefix to submit
 * the code back.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCode extends BaseHwpRequester<String> {
    private String phone;

    public GetCode(String phone, OnResultListener<String> listener) {
        super(listener);
        this.phone = phone;
    }

    @Override
    public String getUrlSuffix() {
        return "common/sms";
    }

    @Override
    public String onDumpData(JSONObject jsonObject) throws JSONException {
        // Throws a JSONException when message is missing.
        return jsonObject.getString("message");
    }

    @Override
    public int getOptType() {
        return 3012;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("user_tel",phone);
        jsonObject.put("code_type",1);
        return jsonObject;
    }
}
