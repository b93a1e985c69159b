/*
 * The doctor uid and page number are fixed at construction and sent as doctor_uid and page. The
 * whole reply object is mapped onto RelatedInquiryInfo by JsonHelper.
 */
package cn.velmeria.health.manager.av.doctor;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.doctor.RelatedInquiryInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a doctor's finished picture-and-text inquiries that others may read (op 6004).
 */
public class GZDoctorRelatedInquiryListRequester extends InquiryBaseRequester<RelatedInquiryInfo> {
    /**
     * Sent as a string; a null value is dropped from the body by org.json's put.
     */
    private final String doctorUid;
    private final int page;

    public GZDoctorRelatedInquiryListRequester(String doctorUid, int page, OnResultListener<RelatedInquiryInfo> listener) {
        super(listener);
        this.doctorUid = doctorUid;
        this.page = page;
    }

    @Override
    public int getOptType() {
        return 6004;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("doctor_uid", doctorUid);
        json.put("page", page);
        return json;
    }

    @Override
    public RelatedInquiryInfo onDumpData(JSONObject jsonRoot) throws JSONException {
        // Maps the reply root, so RelatedInquiryInfo reads its fields from the reply's top-level
        // keys.
        return JsonHelper.toObject(jsonRoot, RelatedInquiryInfo.class);
    }
}
