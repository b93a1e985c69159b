/*
 * Fetches the examination reports of one family member at one hospital. The two int ids go into
 * the body, and the list array of the answer is mapped to ExaminationInfo objects through
 * JsonHelper.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.ExaminationInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The examination reports of a family member at a hospital, after the member's SMS verify
 * code was checked (CheckExaminationVerifyCodeRequest).
 */
public class GetExaminationInfoRequest extends BaseHwpRequester<List<ExaminationInfo>> {
    private final int patientId;
    private final int hospitalId;

    public GetExaminationInfoRequest(OnResultListener<List<ExaminationInfo>> listener, int patientId, int hospitalId) {
        super(listener);
        this.patientId = patientId;
        this.hospitalId = hospitalId;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/examination/list";
    }

    @Override
    public List<ExaminationInfo> onDumpData(JSONObject json) throws JSONException {
        // A missing list throws JSONException. An empty array gives an empty list.
        return JsonHelper.toList(json.getJSONArray("list"), ExaminationInfo.class);
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // patientId and hospitalId are sent as JSON numbers, not strings. They are the same two
        // ids that the verify-code requests for this member use.
        jsonObject.put("patient_id", patientId);
        jsonObject.put("hospital_id", hospitalId);
        return jsonObject;
    }
}
