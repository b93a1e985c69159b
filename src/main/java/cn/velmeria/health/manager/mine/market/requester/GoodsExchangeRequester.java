/*
 * Places an exchange order for a goods item, sending the goods id, goods type, seq id and integral
 * value given to the constructor. Unlike the detail requesters, it maps the whole response body to
 * GoodsExchangeResultInfo rather than a nested "info" object. It applies the same mapping to error
 * responses as well.
 */
package cn.velmeria.health.manager.mine.market.requester;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.mine.market.model.GoodsExchangeResultInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品兑换
 */

public class GoodsExchangeRequester extends BaseHwpRequester<GoodsExchangeResultInfo> {
    private String goodsId;
    private int goodsType;
    private String seqId;
    private int integral;

    public GoodsExchangeRequester(String goodsId, int goodsType, String seqId, int integral, OnResultListener<GoodsExchangeResultInfo> listener) {
        super(listener);
        this.goodsId = goodsId;
        this.goodsType = goodsType;
        this.seqId = seqId;
        this.integral = integral;
    }

    @Override
    public String getUrlSuffix() {
        return "mall/do_order";
    }

    @Override
    public GoodsExchangeResultInfo onDumpData(JSONObject response) throws JSONException {
        return JsonHelper.toObject(response, GoodsExchangeResultInfo.class);
    }

    @Override
    public GoodsExchangeResultInfo onDumpErrorData(JSONObject response) throws JSONException {
        // Parses the error body exactly as onDumpData parses a success body, so the listener can
        // still read whatever result fields a failed exchange carries.
        return JsonHelper.toObject(response, GoodsExchangeResultInfo.class);
    }

    @Override
    public int getOptType() {
        return 8007;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // All four values are put into the json handed in, and that same object is returned.
        json.put("goods_id", goodsId);
        json.put("goods_type", goodsType);
        json.put("seq_id", seqId);
        json.put("integral", integral);
        return json;
    }
}
