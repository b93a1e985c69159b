/*
 * Requests one page of a department's doctors at a hospital, optionally for a date, and turns the
 * answer into a ListData of ExpertInfo. The constructor fixes the four query values,
 * onGetJsonObject copies them into the request JSON, and onDumpData reads the answer's total and
 * list.
 */
package cn.velmeria.health.manager.registration.hospital;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a department's doctors, each with its week of places (extend_infos).
 */
class GetExpertList extends BaseHwpRequester<ListData<ExpertInfo>> {

    private final int page;
    private final String hospitalId;
    private final String departmentId;
    private final String date;

    GetExpertList(int page, String hospitalId, String departmentId, String date,
                  OnResultListener<ListData<ExpertInfo>> listener) {
        super(listener);
        this.page = page;
        this.hospitalId = hospitalId;
        this.departmentId = departmentId;
        this.date = date;
    }

    /**
     * Both keys are read strictly, so an answer without "total" or "list" throws JSONException
     * here instead of yielding an empty page.
     */
    @Override
    public ListData<ExpertInfo> onDumpData(JSONObject json) throws JSONException {
        return new ListData<>(json.getInt("total"), JsonHelper.toList(json.getJSONArray("list"), ExpertInfo.class));
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("page", page);
        json.put("hospital_id", hospitalId);
        // The department id goes out under hdept_id, not department_id.
        json.put("hdept_id", departmentId);
        json.put("date", date);
        return json;
    }

    @Override
    public int getOptType() {
        return 3004;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/expert/list";
    }
}
