/*
 * Requests the mall banner entries with no extra parameters. It maps the response's "list" array
 * to HealthMarketBannerInfo objects for the listener given to the constructor.
 */
package cn.velmeria.health.manager.mine.market.requester;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.mine.market.model.HealthMarketBannerInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthMarketBannerRequester extends BaseHwpRequester<List<HealthMarketBannerInfo>> {


    public HealthMarketBannerRequester(OnResultListener<List<HealthMarketBannerInfo>> listener) {
        super(listener);
    }

    @Override
    public List<HealthMarketBannerInfo> onDumpData(JSONObject response) throws JSONException {
        // getJSONArray throws JSONException when "list" is absent or is not an array, so such a
        // response fails to parse instead of producing a list.
        return JsonHelper.toList(response.getJSONArray("list"), HealthMarketBannerInfo.class);
    }

    @Override
    public int getOptType() {
        return 8003;
    }

    @Override
    public String getUrlSuffix() {
        return "mall/adv_list";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // This request needs no parameters, so the incoming json is returned unchanged.
        return json;
    }
}
