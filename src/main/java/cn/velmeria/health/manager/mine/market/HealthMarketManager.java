/*
 * Gives the market screens one entry point for locally cached data and for server calls. The cache
 * methods store banners, content modules and per-category goods lists in CacheManager under fixed
 * string keys, so a read finds only what a save with the same key stored. Each fetch method starts
 * one requester and wraps the caller's listener. The content, banner, goods-list and detail
 * wrappers reduce every non-success outcome to (code, null). The exchange wrapper instead applies
 * side effects first, telling order listeners and updating the user's integral, and then forwards
 * the raw result.
 */
package cn.velmeria.health.manager.mine.market;

import android.support.annotation.NonNull;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.manager.mine.market.model.GoodsDetail;
import cn.velmeria.health.manager.mine.market.model.GoodsExchangeResultInfo;
import cn.velmeria.health.manager.mine.market.model.HealthMarketBannerInfo;
import cn.velmeria.health.manager.mine.market.model.HealthMarketContentInfo;
import cn.velmeria.health.manager.mine.market.model.HealthMarketGoodsListInfo;
import cn.velmeria.health.manager.mine.market.requester.GetGoodsDetailRequester;
import cn.velmeria.health.manager.mine.market.requester.GoodsExchangeRequester;
import cn.velmeria.health.manager.mine.market.requester.HealthMarketBannerRequester;
import cn.velmeria.health.manager.mine.market.requester.HealthMarketContentRequester;
import cn.velmeria.health.manager.mine.market.requester.HealthMarketGoodsListRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

public class HealthMarketManager extends BaseManager {

    /**
     * Neither field is assigned in this class, and onManagerCreate leaves both alone. Every cache
     * method dereferences cacheManager and doGoodsExchange dereferences userOrderManager, so both
     * must be filled in before those calls.
     */
    @HApplication.Manager
    private UserOrderManager userOrderManager;
    @HApplication.Manager
    private CacheManager cacheManager;

    @Override
    public void onManagerCreate(HApplication application) {

    }

    public List<HealthMarketBannerInfo> getBannerFromCache() {
        return cacheManager.getList("key_market_banner_list", HealthMarketBannerInfo.class);
    }

    public void saveBannerToCache(List<HealthMarketBannerInfo> bannerList) {
        cacheManager.putList("key_market_banner_list", bannerList);
    }

    public List<HealthMarketContentInfo> getContentFromCache() {
        return cacheManager.getList("key_market_goods_module_list", HealthMarketContentInfo.class);
    }

    public void saveContentToCache(List<HealthMarketContentInfo> contentInfoList) {
        cacheManager.putList("key_market_goods_module_list", contentInfoList);
    }

    /**
     * The key is the prefix followed by the decimal typeId, so typeId 12 reads
     * "key_market_goods_list_info12" and each category has its own entry. The key must match the
     * one saveGoodsListToCache builds.
     */
    public HealthMarketGoodsListInfo getGoodsListFromCache(int typeId) {
        return cacheManager.getObject("key_market_goods_list_info" + typeId, HealthMarketGoodsListInfo.class);
    }

    /**
     * goodsListInfo must be non-null because its getTypeId supplies the key. The stored object is
     * found again only through getGoodsListFromCache with that same typeId.
     */
    public void saveGoodsListToCache(HealthMarketGoodsListInfo goodsListInfo) {
        cacheManager.putObject("key_market_goods_list_info" + goodsListInfo.getTypeId(), goodsListInfo);
    }

    public void getMarketContentGoodsList(@NonNull OnResultListener<List<HealthMarketContentInfo>> listener) {

        new HealthMarketContentRequester(new OnResultListener<List<HealthMarketContentInfo>>() {
            @Override
            public void onResult(int code, List<HealthMarketContentInfo> result) {
                onContentListResult(code, result);
            }

            public void onContentListResult(int code, List<HealthMarketContentInfo> contentInfoList) {
                // A code of 0 with a null list falls into the else branch, so the caller gets code
                // 0 and null. Callers must test the result for null, not just the code.
                if (code == 0 && null != contentInfoList) {
                    listener.onResult(0, contentInfoList);
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();

    }

    public void getMarketBannerInfoList(@NonNull OnResultListener<List<HealthMarketBannerInfo>> listener) {

        new HealthMarketBannerRequester(new OnResultListener<List<HealthMarketBannerInfo>>() {
            @Override
            public void onResult(int code, List<HealthMarketBannerInfo> result) {
                onBannerListResult(code, result);
            }

            public void onBannerListResult(int code, List<HealthMarketBannerInfo> bannerList) {
                if (code == 0 && null != bannerList) {
                    listener.onResult(0, bannerList);
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();

    }

    public void getMarketGoodsListInfo(int typeId, int currentPage, @NonNull OnResultListener<HealthMarketGoodsListInfo> listener) {
        // The page size is fixed at 10, so currentPage selects which block of 10 goods the
        // requester asks for within typeId.
        new HealthMarketGoodsListRequester(typeId, currentPage, 10, new OnResultListener<HealthMarketGoodsListInfo>() {
            @Override
            public void onResult(int code, HealthMarketGoodsListInfo result) {
                onGoodsListInfoResult(code, result);
            }

            public void onGoodsListInfoResult(int code, HealthMarketGoodsListInfo goodsListInfo) {
                if (code == 0 && null != goodsListInfo) {
                    listener.onResult(0, goodsListInfo);
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void getExactlyGoodsInfo(int goodsId, @NonNull OnResultListener<GoodsDetail> listener) {
        // goodsId is sent as its decimal string, so 57 becomes "57", because the requester takes a
        // string id.
        new GetGoodsDetailRequester(goodsId + "", new OnResultListener<GoodsDetail>() {

            @Override
            public void onResult(int code, GoodsDetail result) {
                onGoodsDetailResult(code, result);
            }

            public void onGoodsDetailResult(int code, GoodsDetail goodsDetail) {
                if (code == 0 && null != goodsDetail) {
                    listener.onResult(0, goodsDetail);
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    /**
     * token and totalIntegral go straight to the requester; this method checks neither.
     */
    public void doGoodsExchange(String goodsId, int exchangeCount, String token, int totalIntegral, @NonNull OnResultListener<GoodsExchangeResultInfo> listener) {
        new GoodsExchangeRequester(goodsId, exchangeCount, token, totalIntegral, new OnResultListener<GoodsExchangeResultInfo>() {

            @Override
            public void onResult(int code, GoodsExchangeResultInfo result) {
                onExchangeResult(code, result);
            }


            public void onExchangeResult(int code, GoodsExchangeResultInfo exchangeResultInfo) {
                // On success the steps run in this order: order-state listeners hear
                // onOrderCreated, then the stored integral is updated, and only then does the
                // caller's listener run. By the time the caller is told, both side effects are
                // already applied.
                if (code == 0 && null != exchangeResultInfo) {
                    // Listeners receive getOrderInfo exactly as decoded, including null when the
                    // reply has no order.
                    userOrderManager.onOrderCreated(exchangeResultInfo.getOrderInfo());
                    int curIntegral = exchangeResultInfo.getCurIntegral();
                    // A curIntegral of -1 leaves the stored balance untouched. Any other value,
                    // including 0, overwrites the user's integral in PesUserManager.
                    if (-1 != curIntegral) {
                        HApplication.getInstance().getManager(PesUserManager.class).setUserIntegral(curIntegral);
                    }
                }
                // Unlike the other wrappers, this one forwards the requester's result unchanged
                // with any code. On failure the caller therefore gets whatever object came back,
                // null or not.
                listener.onResult(code, exchangeResultInfo);
            }

        }).execute();
    }
}
