/*
 * Fetches the shifts of a no-queue doctor under a plan code. The constructor stores the five
 * strings, onGetJsonObject sends them as hospital_id, hdept_id, expert_id, pro_code and
 * extend_msg, and onDumpData maps the list array of the answer to NoQueueShiftCaseList objects.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.registration.NoQueueShiftCaseList;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the shifts of a no-queue doctor under a plan code, for the days the plan covers.
 */
public class GetNoQueueShiftCaseList extends BaseHwpRequester<List<NoQueueShiftCaseList>> {

    private final String hospitalId;
    private final String hdeptId;
    private final String expertId;
    private final String proCode;
    private final String extendMsg;

    /**
     * The five string parameters share one type, so their order (hospitalId, hdeptId, expertId,
     * proCode, extendMsg) is checked only by position. GetQueueShiftCaseList takes an overlapping
     * set in a different order.
     */
    public GetNoQueueShiftCaseList(String hospitalId, String hdeptId, String expertId, String proCode,
                                   String extendMsg, OnResultListener<List<NoQueueShiftCaseList>> listener) {
        super(listener);
        this.hospitalId = hospitalId;
        this.hdeptId = hdeptId;
        this.expertId = expertId;
        this.proCode = proCode;
        this.extendMsg = extendMsg;
    }

    @Override
    public List<NoQueueShiftCaseList> onDumpData(JSONObject jsonObject) throws JSONException {
        // The answer must hold list or JSONException is thrown. An empty array gives an empty
        // list.
        return JsonHelper.toList(jsonObject.getJSONArray("list"), NoQueueShiftCaseList.class);
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("hospital_id", hospitalId);
        json.put("hdept_id", hdeptId);
        json.put("expert_id", expertId);
        json.put("pro_code", proCode);
        json.put("extend_msg", extendMsg);
        return json;
    }

    @Override
    public int getOptType() {
        return 3018;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/shift/noqueue";
    }
}
