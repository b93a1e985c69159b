/*
 * Fetches one hospital's detail by id and maps the answer's "hospital" object onto
 * HospitalDetailInfo; the request carries only hospital_id.
 */
package cn.velmeria.health.manager.registration.hospital;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.registration.hospital.model.HospitalDetailInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hospital's home page: its base information, profile pages and modules.
 */
class GetHospitalDetail extends BaseHwpRequester<HospitalDetailInfo> {

    private final String hospitalId;

    /**
     * The listener is taken raw, as HospitalManager passes it on, so its result type is not
     * checked at compile time; the annotation silences the warning from handing it to the typed
     * base.
     */
    @SuppressWarnings("unchecked")
    GetHospitalDetail(String hospitalId, OnResultListener listener) {
        super(listener);
        this.hospitalId = hospitalId;
    }

    @Override
    public HospitalDetailInfo onDumpData(JSONObject json) throws JSONException {
        // Only the nested "hospital" object is mapped; if the answer lacks it, getJSONObject
        // throws JSONException.
        return JsonHelper.toObject(json.getJSONObject("hospital"), HospitalDetailInfo.class);
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("hospital_id", hospitalId);
        return json;
    }

    @Override
    public int getOptType() {
        return 3021;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/hospital/detail";
    }
}
