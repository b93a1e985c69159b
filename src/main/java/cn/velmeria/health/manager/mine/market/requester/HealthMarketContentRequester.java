/*
 * Requests the mall goods entries from mall/goods_list without parameters. It converts the
 * response's "list" array into HealthMarketContentInfo objects for the constructor's listener.
 */
package cn.velmeria.health.manager.mine.market.requester;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.mine.market.model.HealthMarketContentInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthMarketContentRequester extends BaseHwpRequester<List<HealthMarketContentInfo>> {


    public HealthMarketContentRequester(OnResultListener<List<HealthMarketContentInfo>> listener) {
        super(listener);
    }

    @Override
    public List<HealthMarketContentInfo> onDumpData(JSONObject response) throws JSONException {
        // A response whose "list" key is missing or is not an array makes getJSONArray throw
        // JSONException.
        return JsonHelper.toList(response.getJSONArray("list"), HealthMarketContentInfo.class);
    }

    @Override
    public int getOptType() {
        return 8004;
    }

    @Override
    public String getUrlSuffix() {
        return "mall/goods_list";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // No fields are added; the json passed in goes out as it came.
        return json;
    }
}
