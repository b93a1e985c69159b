/*
 * Sends the page number fixed at construction as page, and maps the reply's list array onto
 * TxImgInquiryInfo objects through JsonHelper.
 */
package cn.velmeria.health.manager.av.inquiry;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the user's picture-and-text inquiries, newest first (op 6007).
 */
public class GetTxImgInquiryListRequester extends InquiryBaseRequester<List<TxImgInquiryInfo>> {
    /**
     * Immutable, so fetching another page needs a new requester.
     */
    private final int page;

    public GetTxImgInquiryListRequester(int page, OnResultListener<List<TxImgInquiryInfo>> listener) {
        super(listener);
        this.page = page;
    }

    @Override
    public int getOptType() {
        return 6007;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("page", page);
        return json;
    }

    @Override
    public List<TxImgInquiryInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        // getJSONArray throws JSONException when list is missing, while the tag and evaluation
        // requesters use optJSONArray and pass null on instead.
        return JsonHelper.toList(jsonRoot.getJSONArray("list"), TxImgInquiryInfo.class);
    }
}
