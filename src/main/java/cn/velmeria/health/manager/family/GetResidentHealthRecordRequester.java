/*
 * Sends person code, ID card and patient id to user/resident_health_record. The answer's "info"
 * object is converted into a ResidentHealthRecordInfo.
 */
package cn.velmeria.health.manager.family;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.family.ResidentHealthRecordInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the registration server which sections of a family member's resident health archive exist
 * (by the member's person code and patient id).
 */
public class GetResidentHealthRecordRequester extends BaseHwpRequester<ResidentHealthRecordInfo> {
    private final String personCode;
    private final String idCard;
    private final String patientId;

    /**
     * All three identifiers are kept as given, null included; none is checked here.
     */
    public GetResidentHealthRecordRequester(String personCode, String idCard, String patientId,
                                            OnResultListener<ResidentHealthRecordInfo> listener) {
        super(listener);
        this.personCode = personCode;
        this.idCard = idCard;
        this.patientId = patientId;
    }

    @Override
    public ResidentHealthRecordInfo onDumpData(JSONObject json) throws JSONException {
        // getJSONObject throws when "info" is missing or not an object. The answer's top level is
        // never converted itself.
        return JsonHelper.toObject(json.getJSONObject("info"), ResidentHealthRecordInfo.class);
    }

    @Override
    public String getUrlSuffix() {
        return "user/resident_health_record";
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // Unlike the timeline request, this one sends the ID card along with the person code and
        // patient id.
        jsonObject.put("person_code", personCode);
        jsonObject.put("id_card", idCard);
        jsonObject.put("patient_id", patientId);
        return jsonObject;
    }
}
