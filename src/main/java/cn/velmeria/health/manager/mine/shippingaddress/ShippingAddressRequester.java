/*
 * Fetches the user's shipping address list: nothing is added to the outgoing JSON, and the reply's
 * "list" array becomes a list of ShippingAddressInfo through JsonHelper.
 */
package cn.velmeria.health.manager.mine.shippingaddress;

import android.support.annotation.NonNull;

import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressRequester extends BaseHwpRequester<List<ShippingAddressInfo>> {

    public ShippingAddressRequester(OnResultListener<List<ShippingAddressInfo>> listener) {
        super(listener);
    }

    @Override
    public List<ShippingAddressInfo> onDumpData(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException if the reply has no "list" key.
        return JsonHelper.toList(json.getJSONArray("list"), ShippingAddressInfo.class);
    }

    @Override
    public String getUrlSuffix() {
        // Gives only a path suffix instead of overriding getServerUrl as the single-address
        // requester does.
        return "mall/user/addr_list";
    }

    @Override
    public int getOptType() {
        return 8002;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }
}
