/*
 * Sends op 6009 with the base request body unchanged, and turns the answer's "tag_list" array into
 * TagViewInfo objects for the listener.
 */
package cn.velmeria.health.manager.health39;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.videodoctor.doctorevaluate.TagViewInfo;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tags a patient can pick when evaluating a doctor (op 6009, "tag_list").
 */
public class EvaluateTagRequester extends InquiryBaseRequester<List<TagViewInfo>> {

    public EvaluateTagRequester(OnResultListener<List<TagViewInfo>> listener) {
        super(listener);
    }

    @Override
    public int getOptType() {
        return 6009;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The request adds no fields of its own, so the JSON the base class built goes out as it
        // is.
        return json;
    }

    @Override
    public List<TagViewInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        // When "tag_list" is missing or is not an array, optJSONArray hands JsonHelper.toList a
        // null array.
        return JsonHelper.toList(jsonRoot.optJSONArray("tag_list"), TagViewInfo.class);
    }
}
