/*
 * Shows the health-score shop: a header with an auto-scrolling banner, the user's score and
 * shortcut buttons, above a list of goods grouped by category two per row. initData first fills
 * the banner and the list from the manager's cache, then loadData requests banners and goods at
 * the same time and saves each successful result back to the cache. A shared two-flag array lets
 * whichever callback finishes last stop the pull refresh, and only that callback can toast an
 * error. The first onResume triggers a visible pull refresh, and later resumes reload silently.
 * The score display follows integral changes through a user-info listener, and a successful
 * lottery result asks the user manager to refresh the integral.
 */
package cn.velmeria.health.ui.mine.score.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.market.HealthMarketManager;
import cn.velmeria.health.manager.mine.market.model.HealthMarketBannerInfo;
import cn.velmeria.health.manager.mine.market.model.HealthMarketBannerJumpInfo;
import cn.velmeria.health.manager.mine.market.model.HealthMarketContentInfo;
import cn.velmeria.health.manager.mine.market.model.SimpleGoodsInfo;
import cn.velmeria.health.ui.adapter.HealthMarketBannerAdapter;
import cn.velmeria.health.ui.adapter.HealthMarketContentAdapter;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;
import cn.velmeria.health.ui.mine.score.IntegralDetailUI;
import cn.velmeria.health.ui.mine.score.market.myorder.IntegralLotteryUI;
import cn.velmeria.health.ui.mine.score.market.myorder.MyOrderListUI;
import cn.velmeria.health.ui.mine.taskcenter.TaskCenterUI;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.AutoBannerView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康商城
 */

public class GreatHealthMarketUI extends BaseActivity {

    private static final String LOG_TAG = GreatHealthMarketUI.class.getSimpleName();
    /**
     * Request code passed when opening the lottery screen and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_LOTTERY = 1;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, GreatHealthMarketUI.class));
    }

    @HApplication.Manager
    private HealthMarketManager healthMarketManager;
    @HApplication.Manager
    private PesUserManager pesUserManager;

    @FindViewById(R.id.activity_great_health_market_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_great_health_market_list_view)
    private PullRefreshView listView;

    private AutoBannerView bannerView;
    private TextView scoreText;
    private TextView orderButton;
    private TextView workButton;
    private TextView lotteryButton;
    private TextView noGoodsText;

    private HealthMarketBannerAdapter bannerAdapter;
    private HealthMarketContentAdapter contentAdapter;

    private List<HealthMarketContentInfo> contentList;

    //首次onResume时以下拉刷新方式加载,之后静默刷新
    private boolean pendingInitialRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_great_health_market_ui);
        ViewInjecter.inject(this);
        initHeaderView();
        bindListeners();
        initData();
        // Set after initData, so the first onResume calls startPullRefresh in addition to the
        // refresh that initData already started.
        pendingInitialRefresh = true;
    }

    private void initHeaderView() {
        View head = LayoutInflater.from(getContext()).inflate(R.layout.view_great_health_market_head_view, listView, false);
        bannerView = (AutoBannerView) head.findViewById(R.id.great_health_market_banner);
        // Banner auto-advance interval of 3500 ms.
        bannerView.setWaitMilliSceond(3500);
        scoreText = (TextView) head.findViewById(R.id.market_score);
        orderButton = (TextView) head.findViewById(R.id.market_order);
        workButton = (TextView) head.findViewById(R.id.market_work);
        lotteryButton = (TextView) head.findViewById(R.id.market_lottery);
        noGoodsText = (TextView) head.findViewById(R.id.market_has_no_goods);

        listView.addHeaderView(head);

        contentAdapter = new HealthMarketContentAdapter(getContext());
        contentAdapter.setOnMarketContentClickListener(contentClickListener);
        listView.setAdapter(contentAdapter);
        listView.setOnPullRefreshListener(pullRefreshListener);
        listView.setPullRefreshEnable(true);
        // Goods arrive in a single request, so only pull-to-refresh is enabled and paging is off.
        listView.setLoadMoreEnable(false);
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListener(actionBarClickListener);
        scoreText.setOnClickListener(menuClickListener);
        orderButton.setOnClickListener(menuClickListener);
        workButton.setOnClickListener(menuClickListener);
        lotteryButton.setOnClickListener(menuClickListener);

        pesUserManager.addOnUserInfoChangeListener(userInfoListener);
    }

    private void initData() {
        // Cached content is shown before any network response; this same list object is later
        // cleared and refilled by groupGoodsIntoRows.
        contentList = healthMarketManager.getContentFromCache();
        contentAdapter.changeItems(contentList);

        // The banner adapter starts with cached banners; a successful load replaces its items and
        // sets it on the banner view again.
        bannerAdapter = new HealthMarketBannerAdapter(getContext(), healthMarketManager.getBannerFromCache());
        bannerAdapter.setOnBannerClickListener(bannerClickListener);
        bannerView.setAdapter(bannerAdapter);

        showScore(pesUserManager.getPesUserInfo().getIntegral());

        //刷新积分商城
        listView.startPullRefresh();
    }

    /**
     * 显示分数信息
     *
     * @param score 分数
     */
    private void showScore(int score) {
        String totalScoreInfo = String.format(getResources().getString(R.string.health_market_score), score);
        SpannableString spanScore = new SpannableString(totalScoreInfo);
        // Colours every character except the last two of the formatted text; for a 12-character
        // string, characters 0 to 9 are coloured.
        spanScore.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.registration_cost_money)), 0, totalScoreInfo.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        scoreText.setText(spanScore);
    }

    /**
     * 加载数据
     *
     * @param showToast 是否提示加载失败
     */
    private void loadData(boolean showToast) {
        // Element 0 marks the banner request as finished and element 1 the goods request; an array
        // is used because the anonymous callbacks can only capture final locals, yet must record
        // completion for each other.
        final boolean[] result = {false, false};//商城banner信息加载结果，商品list加载结果

        //商城banner信息
        healthMarketManager.getMarketBannerInfoList(new OnResultListener<List<HealthMarketBannerInfo>>() {
            @Override
            public void onResult(int code, List<HealthMarketBannerInfo> data) {
                result[0] = true;
                // Code 0 replaces the banner items, sets the adapter on the banner view again and
                // caches the data; -102 means no banners and is only logged.
                if (code == 0) {
                    bannerAdapter.changeItems(data);
                    bannerView.setAdapter(bannerAdapter);
                    healthMarketManager.saveBannerToCache(data);
                } else if (code == -102) {
                    Logger.d(LOG_TAG, "无banner数据");
                } else if (result[1]) {
                    if (code == -1) {
                        if (showToast) {
                            showToast(getString(R.string.net_error));
                        }
                    } else {
                        if (showToast) {
                            showToast(getString(R.string.health_market_get_data_failed));
                        }
                    }
                }

                // Only the later of the two callbacks stops the refresh indicator.
                if (result[1]) {
                    listView.stopPullRefresh();
                }
            }
        });

        //商城所有商品
        healthMarketManager.getMarketContentGoodsList(new OnResultListener<List<HealthMarketContentInfo>>() {
            @Override
            public void onResult(int code, List<HealthMarketContentInfo> data) {
                result[1] = true;
                if (code == 0) {
                    //重新按行(2个一行)组合商品
                    groupGoodsIntoRows(data);
                    contentAdapter.changeItems(contentList);
                    healthMarketManager.saveContentToCache(contentList);
                    updateEmptyView();
                } else if (code == -102) {
                    Logger.d(LOG_TAG, "无商品数据");
                } else if (result[0]) {
                    if (code == -1) {
                        if (showToast) {
                            showToast(getString(R.string.net_error));
                        }
                    } else {
                        if (showToast) {
                            showToast(getString(R.string.health_market_get_data_failed));
                        }
                    }
                }

                if (result[0]) {
                    listView.stopPullRefresh();
                }
            }
        });
    }

    /**
     * banner跳转
     *
     * @param advInfo banner
     */
    private void handleBannerJump(HealthMarketBannerInfo advInfo) {
        // extendInfo holds a JSON object whose type picks the target: 1 opens value as a URL, 2
        // opens the goods list for the category id parsed from value, and 3 opens goods detail for
        // the parsed goods id; other types and an empty extendInfo do nothing.
        if (!TextUtils.isEmpty(advInfo.getExtendInfo())) {
            try {
                HealthMarketBannerJumpInfo bannerJumpInfo = JsonHelper.toObject(new JSONObject(advInfo.getExtendInfo()), HealthMarketBannerJumpInfo.class);
                switch (bannerJumpInfo.getType()) {
                    case 1://网页
                        ShareBrowserUI.startActivityWithUrl(getContext(), bannerJumpInfo.getValue());
                        break;
                    case 2://分类类型
                        HealthMarketGoodsListUI.startActivity(getContext(), Integer.parseInt(bannerJumpInfo.getValue()));
                        break;
                    case 3://商品详情
                        HealthMarketGoodsDetailUI.startActivity(getContext(), Integer.parseInt(bannerJumpInfo.getValue()));
                        break;
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and the click then leads nowhere.
                e.printStackTrace();
            }
        }
    }

    /**
     * 一行安装2个排列商品信息
     *
     * @param goodsList 商品列表
     */
    private void groupGoodsIntoRows(@NonNull List<HealthMarketContentInfo> goodsList) {
        // Rebuilds contentList in place, so it must already be non-null, as set in initData.
        contentList.clear();
        for (HealthMarketContentInfo contentInfo : goodsList) {
            int total = contentInfo.getSimpleGoodsInfoList().size();
            // The row count is the goods count divided by two and rounded up: 5 goods give 2 + 1 =
            // 3 rows, holding goods [0,1], [2,3] and [4].
            int count = total / 2;
            if (total % 2 != 0) {
                count++;
            }
            for (int i = 0; i < count; i++) {
                HealthMarketContentInfo rowInfo = new HealthMarketContentInfo();
                // Each row repeats the category's id, name and total alongside its one or two
                // goods.
                rowInfo.setTypeId(contentInfo.getTypeId());
                rowInfo.setTypeName(contentInfo.getTypeName());
                rowInfo.setTotal(contentInfo.getTotal());
                List<SimpleGoodsInfo> singleList = new ArrayList<>();
                singleList.add(contentInfo.getSimpleGoodsInfoList().get(i * 2));
                // Only a category with an odd count ends in a one-item row; this guard keeps the
                // second index inside the list.
                if (i * 2 + 1 < total) {
                    singleList.add(contentInfo.getSimpleGoodsInfoList().get(i * 2 + 1));
                }
                rowInfo.setSimpleGoodsInfoList(singleList);
                contentList.add(rowInfo);
            }
        }
    }

    /**
     * 无商品展示状态数据
     */
    private void updateEmptyView() {
        // Counts rows after grouping, so the hint shows only when no category produced any row,
        // including when every category has zero goods.
        noGoodsText.setVisibility(contentList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after creation shows the refresh indicator and allows failure toasts;
        // every later resume, such as a return from a goods page, reloads with toasts suppressed.
        if (pendingInitialRefresh) {
            listView.startPullRefresh();
            pendingInitialRefresh = false;
        } else {
            //刷新商城
            loadData(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add in bindListeners.
        pesUserManager.removeOnUserInfoChangeListener(userInfoListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOTTERY:
                // Only a RESULT_OK from the lottery refreshes the integral; changes to the score
                // display come through userInfoListener.
                if (resultCode == RESULT_OK) {
                    pesUserManager.refreshUserIntegral();
                }
                break;
        }
    }

    private OnUserInfoChangeListener.SimpleOnUserInfoChangeListener userInfoListener = new OnUserInfoChangeListener.SimpleOnUserInfoChangeListener() {
        @Override
        public void onUserIntegralChange(int integral) {
            // Only the integral callback is overridden; the score text is redrawn with the new
            // value.
            showScore(integral);
        }
    };

    private HealthMarketContentAdapter.OnMarketContentClickListener contentClickListener = new HealthMarketContentAdapter.OnMarketContentClickListener() {
        @Override
        public void onMoreClick(int typeId, String typeName) {
            // A category's more link opens the full goods list for that type id.
            HealthMarketGoodsListUI.startActivity(getContext(), typeId);
        }

        @Override
        public void onContentClick(int position, SimpleGoodsInfo clickedGoods) {
            HealthMarketGoodsDetailUI.startActivity(getContext(), clickedGoods.getGoodsId());
        }
    };

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView view) {
            loadData(true);
        }
    };

    private HealthMarketBannerAdapter.OnBannerClickListener bannerClickListener = new HealthMarketBannerAdapter.OnBannerClickListener() {
        @Override
        public void onClick(HealthMarketBannerInfo advInfo) {
            handleBannerJump(advInfo);
            // After navigating, logs a click event that appends the banner's ad id to a fixed
            // label.
            getManager(UMMobClickManager.class).onEvent("doctor_detail_msg", "健康商城首页 " + advInfo.getAdvId());
        }
    };

    //上部分点击事件监听
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.market_score:
                    // The score line opens the score detail screen, while the lottery is started
                    // for a result so onActivityResult can refresh the score.
                    startActivity(IntegralDetailUI.class);
                    break;
                case R.id.market_order:
                    startActivity(MyOrderListUI.class);
                    break;
                case R.id.market_work:
                    startActivity(TaskCenterUI.class);
                    break;
                case R.id.market_lottery: //试试手气
                    IntegralLotteryUI.startActivityForResult(getActivity(), REQUEST_CODE_LOTTERY);
                    break;
            }
        }
    };

    //标题栏事件监听
    private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int actionId) {
            switch (actionId) {
                case HActionBar.FUNCTION_BACK:
                    finish();
                    break;
                default:
                    break;
            }
            // Returns false for every action, including back after finish().
            return false;
        }
    };
}
