/*
 * Sends one add, update, set-default or delete of a patient record, with the operation as type and
 * the record's fields in the body. It returns the id from the reply.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlPatientInfo extends BaseHwpRequester<Integer> {
    /**
     * Holds one of PatientManager's TYPE_ values, such as 3 for delete. Every operation uses the
     * same URL, and only this field differs between them.
     */
    private int type;
    private PatientInfo patientInfo;

    public ControlPatientInfo(OnResultListener<Integer> listener, int type, PatientInfo patientInfo) {
        super(listener);
        this.type = type;
        this.patientInfo = patientInfo;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/patient/info";
    }

    @Override
    public Integer onDumpData(JSONObject jsonObject) throws JSONException {
        // optInt yields 0 instead of throwing when id is missing or not numeric.
        return jsonObject.optInt("id");
    }

    @Override
    public int getOptType() {
        return 3015;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("type", type);
        jsonObject.put("patient_name", patientInfo.getName());
        jsonObject.put("patient_id_no", patientInfo.getIdCard());
        jsonObject.put("patient_addr", patientInfo.getAddress());
        jsonObject.put("patient_phone", patientInfo.getPhone());
        jsonObject.put("is_default", patientInfo.getIsDefault());
        jsonObject.put("is_default", patientInfo.getIsDefault());
        // record_id is sent for every type, including add, where it carries whatever id the new
        // PatientInfo holds.
        jsonObject.put("record_id", patientInfo.getId());
        return jsonObject;
    }
}
