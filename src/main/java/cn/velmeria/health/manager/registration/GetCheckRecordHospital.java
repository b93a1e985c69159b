/*
 * Fetches the list of hospitals that offer report search. The request sends no parameters of its
 * own, and the list array of the answer is mapped to CheckRecordHospital objects.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.CheckRecordHospital;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hospitals whose reports can be searched; -102 when there is none.
 */
public class GetCheckRecordHospital extends BaseHwpRequester<List<CheckRecordHospital>> {

    public GetCheckRecordHospital(OnResultListener<List<CheckRecordHospital>> listener) {
        super(listener);
    }

    @Override
    public String getUrlSuffix() {
        return "registration/check/hospital/list";
    }

    @Override
    public List<CheckRecordHospital> onDumpData(JSONObject json) throws JSONException {
        // An answer without list throws JSONException here. An empty array gives an empty list,
        // not an error.
        return JsonHelper.toList(json.getJSONArray("list"), CheckRecordHospital.class);
    }

    @Override
    public int getOptType() {
        return 0;
    }

    /**
     * The body the base requester passes in goes back unchanged, since this call needs no extra
     * keys.
     */
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }
}
