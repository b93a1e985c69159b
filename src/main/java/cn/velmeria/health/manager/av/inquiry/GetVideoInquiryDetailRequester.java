/*
 * Asks the server for the detail of one video inquiry. The id given at construction is written
 * into the request body as inquiry_id, and the reply's info object is read back as a
 * VideoInquiryInfo.
 */
package cn.velmeria.health.manager.av.inquiry;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.inquiry.VideoInquiryInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's video inquiries by its id (op 6016); an unknown inquiry answers code 1.
 */
public class GetVideoInquiryDetailRequester extends InquiryBaseRequester<VideoInquiryInfo> {
    private final String inquiryId;

    public GetVideoInquiryDetailRequester(String inquiryId, OnResultListener<VideoInquiryInfo> listener) {
        super(listener);
        this.inquiryId = inquiryId;
    }

    @Override
    public int getOptType() {
        return 6016;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // With a null id, org.json's put removes the key instead of storing null, so the request
        // goes out without inquiry_id.
        json.put("inquiry_id", inquiryId);
        return json;
    }

    @Override
    public VideoInquiryInfo onDumpData(JSONObject jsonRoot) throws JSONException {
        return JsonHelper.toObject(jsonRoot.getJSONObject("info"), VideoInquiryInfo.class);
    }
}
