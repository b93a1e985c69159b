/*
 * Looks up one report by its number at a hospital, sending the number together with the patient's
 * ID card and name. onGetJsonObject writes these four strings into the body, and onDumpData maps
 * the info object of the answer to a CheckInfo.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.CheckInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a check or test report by its number at a hospital for the patient (ID card and
 * name must match the report's); the report sits at info.
 */
public class GetCheckRecordInfo extends BaseHwpRequester<CheckInfo> {
    private final String checkNo;
    private final String hospitalId;
    private final String idCard;
    private final String patientName;

    public GetCheckRecordInfo(OnResultListener<CheckInfo> listener, String checkNo, String hospitalId, String idCard, String patientName) {
        super(listener);
        this.checkNo = checkNo;
        this.hospitalId = hospitalId;
        this.idCard = idCard;
        this.patientName = patientName;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/check/report/info";
    }

    @Override
    public CheckInfo onDumpData(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when info is absent, so a success answer that has no
        // report becomes a parse failure rather than a null result.
        return JsonHelper.toObject(json.getJSONObject("info"), CheckInfo.class);
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // The constructor takes these four strings in this order (checkNo, hospitalId, idCard,
        // patientName), and all four share one type, so a caller who swaps two of them still
        // compiles but sends wrong keys. Any null among them is left out of the body.
        jsonObject.put("check_no", checkNo);
        jsonObject.put("hospital_id", hospitalId);
        jsonObject.put("id_card", idCard);
        jsonObject.put("patient_name", patientName);
        return jsonObject;
    }
}
