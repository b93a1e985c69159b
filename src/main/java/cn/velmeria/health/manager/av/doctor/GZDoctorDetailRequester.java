/*
 * Builds the op 6003 body from four identifiers fixed at construction. The short constructor
 * supplies only docId, and the long one can also supply the registration doctor, department and
 * hospital. onDumpData reads the reply's doctor object into GZDoctorDetail.
 */
package cn.velmeria.health.manager.av.doctor;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One inquiry doctor's detail (op 6003): by the doctor's id, or by the registration doctor with
 * the department and hospital it belongs to.
 */
public class GZDoctorDetailRequester extends InquiryBaseRequester<GZDoctorDetail> {
    private final String docId;
    private final String regDoctorId;
    private final String departmentId;
    private final String hospitalId;

    public GZDoctorDetailRequester(OnResultListener<GZDoctorDetail> listener, String docId) {
        // Passes null for the three registration identifiers.
        this(listener, docId, null, null, null);
    }

    public GZDoctorDetailRequester(OnResultListener<GZDoctorDetail> listener, String docId, String regDoctorId, String departmentId,
            String hospitalId) {
        super(listener);
        this.docId = docId;
        this.regDoctorId = regDoctorId;
        this.departmentId = departmentId;
        this.hospitalId = hospitalId;
    }

    @Override
    public int getOptType() {
        return 6003;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // org.json's put removes a key whose value is null, so only the identifiers given are
        // sent. For example, the registration lookup in GZDoctorManager passes a null docId, so
        // doc_id is left out.
        json.put("doc_id", docId);
        json.put("reg_doctor_id", regDoctorId);
        json.put("department_id", departmentId);
        json.put("hospital_id", hospitalId);
        return json;
    }

    @Override
    public GZDoctorDetail onDumpData(JSONObject jsonRoot) throws JSONException {
        // getJSONObject throws JSONException when the reply lacks a doctor object.
        return JsonHelper.toObject(jsonRoot.getJSONObject("doctor"), GZDoctorDetail.class);
    }
}
