/*
 * Asks the common area_list endpoint for the cities of one service type and maps the answer's list
 * onto SelectCityInfo objects. The type given to the constructor is the only request field.
 */
package cn.velmeria.health.manager.request;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.area.SelectCityInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cities a service is offered in ("common/area_list"); the type names the service (101 the
 * inquiry doctors, 401 the hospitals).
 */
public class GetAreaListRequester extends BaseHwpRequester<List<SelectCityInfo>> {
    private final int type;

    public GetAreaListRequester(int type, OnResultListener<List<SelectCityInfo>> listener) {
        super(listener);
        this.type = type;
    }

    @Override
    public String getUrlSuffix() {
        return "common/area_list";
    }

    @Override
    public int getOptType() {
        // Returns 0, as NewVersionRequester does, while the registration requesters use distinct
        // values in the 3000s.
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("type", type);
        return json;
    }

    @Override
    public List<SelectCityInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        // A missing "list" array throws JSONException; no total is read, so the result is a plain
        // list.
        return JsonHelper.toList(jsonRoot.getJSONArray("list"), SelectCityInfo.class);
    }
}
