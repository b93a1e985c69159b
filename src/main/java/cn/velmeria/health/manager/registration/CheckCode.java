/*
 * Submits an SMS code for a phone number. The code goes into the URL path, so code 1234 gives
 * common/sms/1234, while the phone and code_type 1 go in the body. The reply's message string is
 * the result.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCode extends BaseHwpRequester<String> {
    private String code;
    private String phone;
    private OnResultListener listener;

    public CheckCode(String phone,String code, OnResultListener listener) {
        super(listener);
        this.code = code;
        this.listener =listener;
        this.phone=phone;
    }

    @Override
    public String getUrlSuffix() {
        return "common/sms/"+code;
    }

    @Override
    public String onDumpData(JSONObject jsonObject) throws JSONException {
        // getString throws a JSONException when message is absent.
        return jsonObject.getString("message");
    }

    @Override
    public int getOptType() {
        return 3013;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("user_tel",phone);
        jsonObject.put("code_type",1);
        return jsonObject;
    }
}
