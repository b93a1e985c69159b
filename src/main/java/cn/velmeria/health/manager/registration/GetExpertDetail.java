/*
 * Fetches the detail of one registration doctor by hospital, department and doctor id, and returns
 * the hospital, department and doctor together in one ExpertDetail. onGetJsonObject sends the
 * three ids, and onDumpData maps each of the three sub-objects of the answer on its own.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertDetail;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one registration doctor, with its hospital and department, from the registration server.
 */
public class GetExpertDetail extends BaseHwpRequester<ExpertDetail> {
    private final String hospitalId;
    private final String departmentId;
    private final String expertId;

    public GetExpertDetail(String hospitalId, String departmentId, String expertId,
                           OnResultListener<ExpertDetail> listener) {
        super(listener);
        this.hospitalId = hospitalId;
        this.departmentId = departmentId;
        this.expertId = expertId;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/expert/detail";
    }

    @Override
    public int getOptType() {
        return 3020;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("hospital_id", hospitalId);
        // departmentId goes out under the key hdept_id.
        json.put("hdept_id", departmentId);
        json.put("expert_id", expertId);
        return json;
    }

    @Override
    public ExpertDetail onDumpData(JSONObject json) throws JSONException {
        // The three parts are read with different strictness. hospital_info is required and throws
        // JSONException if it is missing. A missing dept_info is mapped from an empty JSONObject,
        // so the DepartmentInfo is built from no values rather than being null. A missing
        // expert_info gives a null ExpertInfo, so callers must check it.
        JSONObject expert = json.optJSONObject("expert_info");
        return new ExpertDetail(
                JsonHelper.toObject(json.getJSONObject("hospital_info"), HospitalInfo.class),
                JsonHelper.toObject(json.optJSONObject("dept_info") == null ? new JSONObject() : json.getJSONObject("dept_info"), DepartmentInfo.class),
                expert == null ? null : JsonHelper.toObject(expert, ExpertInfo.class));
    }
}
