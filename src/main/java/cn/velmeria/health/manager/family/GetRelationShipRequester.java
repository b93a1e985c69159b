/*
 * Adds nothing to the request object for user/relation_list. JsonHelper turns the answer's "list"
 * array into RelationInfo objects.
 */
package cn.velmeria.health.manager.family;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.family.RelationInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the family relations a member can be given (registration server "user/relation_list").
 */
public class GetRelationShipRequester extends BaseHwpRequester<List<RelationInfo>> {

    public GetRelationShipRequester(OnResultListener<List<RelationInfo>> listener) {
        super(listener);
    }

    @Override
    public List<RelationInfo> onDumpData(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when the answer has no "list" array, so a missing list
        // is an error, not an empty result.
        return JsonHelper.toList(json.getJSONArray("list"), RelationInfo.class);
    }

    @Override
    public String getUrlSuffix() {
        return "user/relation_list";
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // No parameters are added; the object goes back exactly as the base class passed it in.
        return jsonObject;
    }
}
