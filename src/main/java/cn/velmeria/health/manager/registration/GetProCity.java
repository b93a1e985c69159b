/*
 * Fetches the province and city list, sending only the common fields the task base adds, and maps
 * a code-0 reply's "list" array to ProCity objects for the listener.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.registration.ProCity;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProCity extends BaseHwpRequester<List<ProCity>> {

    public GetProCity(OnResultListener<List<ProCity>> listener) {
        super(listener);
    }

    @Override
    public List<ProCity> onDumpData(JSONObject jsonObject) throws JSONException {

        return JsonHelper.toList(jsonObject.getJSONArray("list"), ProCity.class);
    }

    @Override
    public int getOptType() {
        return 3011;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/common/procity";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // Returning the object unchanged leaves the request holding only the fields getJsonObject
        // put in before this call.
        return json;
    }
}
