/*
 * The doctor id, page size and page number are fixed at construction and sent as doc_id, page_size
 * and page. The reply's list array is turned into CommentInfo objects by JsonHelper.
 */
package cn.velmeria.health.manager.av.doctor;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a doctor's evaluations, newest first (op 6010: doc_id, page_size, page -> "list").
 */
public class GZDoctorEvaluateRequester extends InquiryBaseRequester<List<CommentInfo>> {
    /**
     * A null docId is left out of the body, because org.json's put removes keys set to null.
     */
    private final String docId;
    private final int pageSize;
    private final int page;

    public GZDoctorEvaluateRequester(String docId, int pageSize, int page, OnResultListener<List<CommentInfo>> listener) {
        super(listener);
        this.docId = docId;
        this.pageSize = pageSize;
        this.page = page;
    }

    @Override
    public int getOptType() {
        return 6010;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("doc_id", docId);
        json.put("page_size", pageSize);
        json.put("page", page);
        return json;
    }

    @Override
    public List<CommentInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        // optJSONArray returns null for a missing or non-array list, and that null is passed on to
        // JsonHelper.toList instead of throwing here.
        return JsonHelper.toList(jsonRoot.optJSONArray("list"), CommentInfo.class);
    }
}
