/*
 * Builds the op 6011 request, which adds no fields of its own, and turns the reply's "list" array
 * into one CommonDiseasesListInfo per department group.
 */
package cn.velmeria.health.manager.inquiryref;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.inquiryref.model.CommonDiseasesListInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common diseases of the inquiry tab, grouped by department (op 6011).
 */
public class GetCommonDiseasesListDataRequester extends InquiryBaseRequester<List<CommonDiseasesListInfo>> {

    public GetCommonDiseasesListDataRequester(OnResultListener<List<CommonDiseasesListInfo>> listener) {
        super(listener);
    }

    @Override
    public int getOptType() {
        return 6011;
    }

    /**
     * Returns the passed object unchanged, so the request carries only what the base requester
     * puts in it.
     */
    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        return json;
    }

    /**
     * getJSONArray throws JSONException when "list" is absent or is not an array, so a reply
     * without it fails here and is not read as an empty list.
     */
    @Override
    public List<CommonDiseasesListInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        return JsonHelper.toList(jsonRoot.getJSONArray("list"), CommonDiseasesListInfo.class);
    }
}
