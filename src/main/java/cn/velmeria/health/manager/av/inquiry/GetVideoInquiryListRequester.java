/*
 * Asks the server for one page of video and audio inquiries. The page number given at construction
 * goes into the request body as page, and the reply's list array is turned into
 * VideoInquiryDetailInfo items.
 */
package cn.velmeria.health.manager.av.inquiry;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.inquiry.VideoInquiryDetailInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the user's video and audio inquiries, newest first (op 6008).
 */
public class GetVideoInquiryListRequester extends InquiryBaseRequester<List<VideoInquiryDetailInfo>> {
    private final int page;

    public GetVideoInquiryListRequester(int page, OnResultListener<List<VideoInquiryDetailInfo>> listener) {
        super(listener);
        this.page = page;
    }

    @Override
    public int getOptType() {
        return 6008;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("page", page);
        return json;
    }

    @Override
    public List<VideoInquiryDetailInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        // getJSONArray throws JSONException when the reply has no list array, so a missing list
        // fails the parse rather than yielding an empty list.
        return JsonHelper.toList(jsonRoot.getJSONArray("list"), VideoInquiryDetailInfo.class);
    }
}
