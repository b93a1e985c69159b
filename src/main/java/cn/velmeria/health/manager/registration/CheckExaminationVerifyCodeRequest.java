package cn.velmeria.health.manager.registration;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the SMS verify code sent for the family member's examination reports: -995 when the
 * code has timed out, -996 when it is wrong, -986 when the hospital holds no phone for the member.
 * The data is the server's message.
 */
public class CheckExaminationVerifyCodeRequest extends BaseHwpRequester<String> {
    private final int patientId;
    private final int hospitalId;
    private final String verifyCode;

    public CheckExaminationVerifyCodeRequest(OnResultListener<String> listener, int patientId, int hospitalId, String verifyCode) {
        super(listener);
        this.patientId = patientId;
        this.hospitalId = hospitalId;
        this.verifyCode = verifyCode;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/examination/verify_code/check";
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
        jsonObject.put("verify_code", verifyCode);
        return jsonObject;
    }
}
