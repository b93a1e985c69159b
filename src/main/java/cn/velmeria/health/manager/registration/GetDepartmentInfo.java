/*
 * Asks the server for the departments of one hospital: the hospital id goes into the request JSON,
 * and a code-0 reply's "department" array is turned into DepartmentInfo objects for the listener.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDepartmentInfo extends BaseHwpRequester<List<DepartmentInfo>> {

    private String hospitalId;

    public GetDepartmentInfo(OnResultListener<List<DepartmentInfo>> listener, String hospitalId) {
        super(listener);
        this.hospitalId = hospitalId;
    }

    @Override
    public List<DepartmentInfo> onDumpData(JSONObject jsonObject) throws JSONException {

        // A missing "department" key makes getJSONArray throw, so the listener gets -1 and null
        // rather than an empty list.
        return JsonHelper.toList(jsonObject.getJSONArray("department"), DepartmentInfo.class);
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("hospitalId", hospitalId);

        return json;
    }

    @Override
    public int getOptType() {
        return 3003;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/department/info";
    }
}
