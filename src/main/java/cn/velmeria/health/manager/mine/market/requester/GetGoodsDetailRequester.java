/*
 * Fetches the details of one goods item. onGetJsonObject adds the goods_id to the request JSON,
 * and onDumpData turns the response's "info" object into a GoodsDetail for the listener passed to
 * the constructor.
 */
package cn.velmeria.health.manager.mine.market.requester;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.mine.market.model.GoodsDetail;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品详情
 */

public class GetGoodsDetailRequester extends BaseHwpRequester<GoodsDetail> {
    private String goodsId;

    public GetGoodsDetailRequester(String goodsId, OnResultListener<GoodsDetail> listener) {
        super(listener);
       this.goodsId=goodsId;
    }

    @Override
    public GoodsDetail onDumpData(JSONObject response) throws JSONException {
        // Only the nested "info" object is parsed; getJSONObject throws JSONException when that
        // key is missing or is not an object.
        return JsonHelper.toObject(response.getJSONObject("info"),GoodsDetail.class);
    }

    @Override
    public String getUrlSuffix() {
        return "mall/goods_info";
    }

    @Override
    public int getOptType() {
        return 8006;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("goods_id",goodsId);
        return json;
    }
}
