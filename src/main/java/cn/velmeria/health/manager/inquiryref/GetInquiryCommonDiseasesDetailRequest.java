/*
 * Sends op 6012 with one disease id and maps the reply's "detail" object onto an
 * InquiryCommonDiseasesDetailInfo. The id is a String, the same type as
 * InquiryCommonDiseasesInfo.DiseasesType.getDiseaseId().
 */
package cn.velmeria.health.manager.inquiryref;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.inquiryref.model.InquiryCommonDiseasesDetailInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One common disease's reference page (op 6012).
 */
public class GetInquiryCommonDiseasesDetailRequest extends InquiryBaseRequester<InquiryCommonDiseasesDetailInfo> {
    /**
     * Sent as "disease_id".
     */
    private final String diseaseId;

    public GetInquiryCommonDiseasesDetailRequest(String diseaseId, OnResultListener<InquiryCommonDiseasesDetailInfo> listener) {
        super(listener);
        this.diseaseId = diseaseId;
    }

    @Override
    public int getOptType() {
        return 6012;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // In org.json, putting a null value removes the key, so a null diseaseId sends a body with
        // no "disease_id" at all.
        json.put("disease_id", diseaseId);
        return json;
    }

    @Override
    public InquiryCommonDiseasesDetailInfo onDumpData(JSONObject jsonRoot) throws JSONException {
        // Throws JSONException when the reply has no "detail" object.
        return JsonHelper.toObject(jsonRoot.getJSONObject("detail"), InquiryCommonDiseasesDetailInfo.class);
    }
}
