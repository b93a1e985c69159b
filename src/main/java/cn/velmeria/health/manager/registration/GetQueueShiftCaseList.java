/*
 * Fetches the numbered slots of a queue doctor for one day under a plan code. The constructor
 * stores six strings, onGetJsonObject sends them all, and onDumpData maps the list array of the
 * answer to QueueShiftCaseList objects.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the numbered slots of a queue doctor on one day (date yyyy-MM-dd), under the plan code of
 * that day.
 */
public class GetQueueShiftCaseList extends BaseHwpRequester<List<QueueShiftCaseList>> {

    private final String date;
    private final String hospitalId;
    private final String proCode;
    private final String expertId;
    private final String hdeptId;
    private final String extendMsg;

    /**
     * Argument order is date, hospitalId, proCode, expertId, hdeptId, extendMsg. This differs from
     * the order of the body keys and from GetNoQueueShiftCaseList, and all six are Strings, so a
     * swap still compiles.
     */
    public GetQueueShiftCaseList(String date, String hospitalId, String proCode, String expertId, String hdeptId,
                                 String extendMsg, OnResultListener<List<QueueShiftCaseList>> listener) {
        super(listener);
        this.date = date;
        this.hospitalId = hospitalId;
        this.proCode = proCode;
        this.expertId = expertId;
        this.hdeptId = hdeptId;
        this.extendMsg = extendMsg;
    }

    @Override
    public List<QueueShiftCaseList> onDumpData(JSONObject jsonObject) throws JSONException {
        // list is required. A missing list throws JSONException, while an empty array gives an
        // empty list.
        return JsonHelper.toList(jsonObject.getJSONArray("list"), QueueShiftCaseList.class);
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // date is sent as given, with no format check. For example "2019-03-05" is sent, but
        // "20190305" would be sent unchanged as well, even though GetShiftCaseList uses that form.
        json.put("date", date);
        json.put("hospital_id", hospitalId);
        json.put("pro_code", proCode);
        json.put("expert_id", expertId);
        json.put("hdept_id", hdeptId);
        json.put("extend_msg", extendMsg);
        return json;
    }

    @Override
    public int getOptType() {
        return 3017;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/shift/queue";
    }
}
