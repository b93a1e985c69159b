package cn.velmeria.health.manager.registration;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has an SMS verify code sent to the phone the hospital holds for the family member's
 * examination reports: -102 when the hospital has no report of the member, -986 when it holds no
 * phone for the member. The data is the server's message.
 */
public class GetExaminationVerifyCodeRequest extends BaseHwpRequester<String> {
    private final int patientId;
    private final int hospitalId;

    public GetExaminationVerifyCodeRequest(OnResultListener<String> listener, int patientId, int hospitalId) {
        super(listener);
        this.patientId = patientId;
        this.hospitalId = hospitalId;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/examination/verify_code/send";
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        return json.optString("msg");
    }

    @Override
    public String onDumpErrorData(JSONObject json) throws JSONException {
        return json.optString("msg");
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("patient_id", patientId);
        jsonObject.put("hospital_id", hospitalId);
        return jsonObject;
    }
}
