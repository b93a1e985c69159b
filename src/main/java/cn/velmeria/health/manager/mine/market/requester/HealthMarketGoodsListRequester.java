/*
 * Fetches one page of goods for a goods type. The type id, page number and page size given to the
 * constructor go into the request JSON. The whole response, not a nested object, is mapped to
 * HealthMarketGoodsListInfo.
 */
package cn.velmeria.health.manager.mine.market.requester;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.mine.market.model.HealthMarketGoodsListInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品分类列表
 */

public class HealthMarketGoodsListRequester extends BaseHwpRequester<HealthMarketGoodsListInfo> {
    private int currentPage;
    private int pageSize;
    private int typeId;

    /**
     * Arguments come in the order typeId, currentPage, pageSize. Swapping two of the ints still
     * compiles but requests the wrong page or type.
     */
    public HealthMarketGoodsListRequester(int typeId, int currentPage, int pageSize, OnResultListener<HealthMarketGoodsListInfo> listener) {
        super(listener);
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.typeId = typeId;
    }

    @Override
    public HealthMarketGoodsListInfo onDumpData(JSONObject response) throws JSONException {
        return JsonHelper.toObject(response, HealthMarketGoodsListInfo.class);
    }

    @Override
    public int getOptType() {
        return 8005;
    }

    @Override
    public String getUrlSuffix() {
        return "mall/goods_type_list";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The keys mix camelCase (currentPage, pageSize) with snake_case (type_id), so each must
        // stay spelled exactly as here.
        json.put("currentPage", currentPage);
        json.put("pageSize", pageSize);
        json.put("type_id", typeId);
        return json;
    }
}
