/*
 * Fetches patient records from registration/patient/list. PatientManager starts it for both the
 * first load and later pages, each time wrapping the caller's callback. The reply's list array is
 * converted to PatientInfo objects through JsonHelper.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPatientInfoList extends BaseHwpRequester<List<PatientInfo>> {
    private int pageSize;
    private int pageIndex;

    public GetPatientInfoList(OnResultListener<List<PatientInfo>> listener, int pageIndex, int pageSize) {
        super(listener);
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/patient/list";
    }

    @Override
    public List<PatientInfo> onDumpData(JSONObject jsonObject) throws JSONException {
        // getJSONArray throws a JSONException when list is missing from the reply.
        return JsonHelper.toList(jsonObject.getJSONArray("list"), PatientInfo.class);
    }

    @Override
    public int getOptType() {
        return 3016;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }
}
