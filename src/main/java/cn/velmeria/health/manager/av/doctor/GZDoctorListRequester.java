/*
 * The page, tag id and area code are fixed at construction and sent as page, tag_id and ad_code.
 * The whole reply object is mapped onto GZDoctorInfo.
 */
package cn.velmeria.health.manager.av.doctor;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.doctor.GZDoctorInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the inquiry doctors of an area, optionally of one disease tag (op 6002).
 */
public class GZDoctorListRequester extends InquiryBaseRequester<GZDoctorInfo> {
    private final int page;
    /**
     * Nullable: org.json's put drops a null tagId or adCode from the body instead of sending an
     * empty value.
     */
    private final String tagId;
    private final String adCode;

    public GZDoctorListRequester(int page, String tagId, String adCode, OnResultListener<GZDoctorInfo> listener) {
        super(listener);
        this.page = page;
        this.tagId = tagId;
        this.adCode = adCode;
    }

    @Override
    public int getOptType() {
        return 6002;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("page", page);
        json.put("tag_id", tagId);
        json.put("ad_code", adCode);
        return json;
    }

    @Override
    public GZDoctorInfo onDumpData(JSONObject jsonRoot) throws JSONException {
        // Maps the reply root itself rather than a nested object, so GZDoctorInfo reads its fields
        // from top-level keys.
        return JsonHelper.toObject(jsonRoot, GZDoctorInfo.class);
    }
}
