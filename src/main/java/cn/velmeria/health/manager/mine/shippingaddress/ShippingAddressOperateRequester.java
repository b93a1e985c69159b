/*
 * Sends one shipping address together with an operation type and reads the saved address back from
 * the reply. The constructor stores both inputs. onGetJsonObject copies every address field plus
 * the operation type into the outgoing JSON. onDumpData maps the reply's "info" object to a
 * ShippingAddressInfo through JsonHelper. The same class builds the request for each operation, so
 * operateType is the only value that separates one operation from another.
 */
package cn.velmeria.health.manager.mine.shippingaddress;

import android.support.annotation.NonNull;

import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressOperateRequester extends BaseHwpRequester<ShippingAddressInfo> {

    /**
     * Read only in onGetJsonObject, so it must be non-null by then or the first getter call
     * throws.
     */
    private ShippingAddressInfo addressInfo;
    @ShippingAddressManager.AddressOperateType
    private int                 operateType;

    public ShippingAddressOperateRequester(ShippingAddressInfo addressInfo, @ShippingAddressManager.AddressOperateType int operateType, OnResultListener<ShippingAddressInfo> listener) {
        super(listener);
        this.addressInfo = addressInfo;
        this.operateType = operateType;
    }

    @Override
    public ShippingAddressInfo onDumpData(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when the reply has no "info" key, so such a reply
        // fails instead of giving a null address.
        return JsonHelper.toObject(json.getJSONObject("info"), ShippingAddressInfo.class);
    }

    @Override
    public int getOptType() {
        return 8001;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getRegistrationBaseUrl("mall/user/addr");
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("consignee", addressInfo.getShipName());
        jsonObject.put("phone_num", addressInfo.getPhoneNumber());
        jsonObject.put("provinces", addressInfo.getProvinces());
        jsonObject.put("city", addressInfo.getCity());
        jsonObject.put("area", addressInfo.getArea());
        jsonObject.put("user_addr", addressInfo.getStreet());
        jsonObject.put("is_default", addressInfo.getIsDefault());
        jsonObject.put("seq_id", addressInfo.getId());
        jsonObject.put("ope_type", operateType);
        return jsonObject;
    }
}
