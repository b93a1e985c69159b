/*
 * Builds the op 6015 request from a department id and a sort id and turns the reply's "list" array
 * into GZDoctor entries. The two ids are fixed at construction and written into every body this
 * requester produces.
 */
package cn.velmeria.health.manager.inquiryref;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.doctor.GZDoctor;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The inquiry doctors of a department in the chosen order (op 6015); a department with none
 * answers code -102.
 */
public class GetHotDepartmentDoctorListRequester extends InquiryBaseRequester<List<GZDoctor>> {
    /**
     * Sent as "dept_id"; an int, like the ids in HotDepartmentRuleInfo.ItemInfo.
     */
    private final int deptId;
    /**
     * Sent as "sort_id".
     */
    private final int sortId;

    public GetHotDepartmentDoctorListRequester(int deptId, int sortId, OnResultListener<List<GZDoctor>> listener) {
        super(listener);
        this.deptId = deptId;
        this.sortId = sortId;
    }

    @Override
    public int getOptType() {
        return 6015;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // Both ids go out as JSON numbers, not strings.
        json.put("dept_id", deptId);
        json.put("sort_id", sortId);
        return json;
    }

    @Override
    public List<GZDoctor> onDumpData(JSONObject jsonRoot) throws JSONException {
        // Throws JSONException when the reply has no "list" array.
        return JsonHelper.toList(jsonRoot.getJSONArray("list"), GZDoctor.class);
    }
}
