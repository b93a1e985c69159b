/*
 * Fetches a doctor's walk-in shifts across a date range. The constructor stores six strings,
 * onGetJsonObject sends them (departmentId as hdept_id), and onDumpData maps the list array of the
 * answer to ShiftCaseList objects.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a doctor's walk-in shifts between two dates (yyyyMMdd, both included).
 */
public class GetShiftCaseList extends BaseHwpRequester<List<ShiftCaseList>> {

    private final String hospitalId;
    private final String departmentId;
    private final String expertId;
    private final String beginDay;
    private final String endDay;
    private final String extendMsg;

    /**
     * beginDay and endDay are passed through as given. For example, "20190301" to "20190307"
     * covers seven days, both ends included. The two dates are not checked for format or order
     * here.
     */
    public GetShiftCaseList(String hospitalId, String departmentId, String expertId, String beginDay,
                            String endDay, String extendMsg, OnResultListener<List<ShiftCaseList>> listener) {
        super(listener);
        this.hospitalId = hospitalId;
        this.departmentId = departmentId;
        this.expertId = expertId;
        this.beginDay = beginDay;
        this.endDay = endDay;
        this.extendMsg = extendMsg;
    }

    @Override
    public List<ShiftCaseList> onDumpData(JSONObject jsonObject) throws JSONException {
        // list must be present or JSONException is thrown. No shifts in the range shows up as an
        // empty array, which maps to an empty list.
        return JsonHelper.toList(jsonObject.getJSONArray("list"), ShiftCaseList.class);
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("hospital_id", hospitalId);
        // The field is named departmentId, but it goes out under the key hdept_id, the same key
        // the other shift requests use.
        json.put("hdept_id", departmentId);
        json.put("expert_id", expertId);
        json.put("begin_day", beginDay);
        json.put("end_day", endDay);
        json.put("extend_msg", extendMsg);
        return json;
    }

    @Override
    public int getOptType() {
        return 3005;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/shift/list";
    }
}
