/*
 * Sends the tag type chosen at construction as tag_type, and turns the reply's tag_list array into
 * TagViewInfo objects through JsonHelper.
 */
package cn.velmeria.health.manager.av.doctor;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.videodoctor.doctorevaluate.TagViewInfo;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The disease tags that the inquiry doctor list can be filtered by (op 6001, "tag_list").
 */
public class GZDoctorTagRequester extends InquiryBaseRequester<List<TagViewInfo>> {
    /**
     * Fixed at construction; the only value this request sends, so each tag type needs its own
     * requester.
     */
    private final int tagType;

    public GZDoctorTagRequester(int tagType, OnResultListener<List<TagViewInfo>> listener) {
        super(listener);
        this.tagType = tagType;
    }

    @Override
    public int getOptType() {
        return 6001;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("tag_type", tagType);
        return json;
    }

    @Override
    public List<TagViewInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        // optJSONArray returns null for a missing or non-array tag_list, and that null is passed
        // to JsonHelper.toList instead of throwing here.
        return JsonHelper.toList(jsonRoot.optJSONArray("tag_list"), TagViewInfo.class);
    }
}
