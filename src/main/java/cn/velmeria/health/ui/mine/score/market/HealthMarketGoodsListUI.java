/*
 * Shows a paged, two-column list of goods for the goods type passed in the intent. A cached copy,
 * if any, is shown at once, then a refresh fetches page 1. A refresh replaces the list, saves it
 * to the cache and sets the title, while load-more appends the next page. The full list is
 * regrouped into rows of two before each adapter update, and `currentPage` advances only when a
 * page loads. Tapping an item opens `HealthMarketGoodsDetailUI` for its goods id.
 */
package cn.velmeria.health.ui.mine.score.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.market.HealthMarketManager;
import cn.velmeria.health.manager.mine.market.model.HealthMarketGoodsListInfo;
import cn.velmeria.health.manager.mine.market.model.SimpleGoodsInfo;
import cn.velmeria.health.ui.adapter.HealthMarketGoodsListAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class HealthMarketGoodsListUI extends BaseActivity {

	/**
	 * A missing extra reads as 0, which `loadCachedGoods` treats as an error: it toasts and
	 * finishes.
	 */
	private static final String	GOODS_TYPE_EXTRA	= "goods_type";

	public static void startActivity(Context context, int goodsType) {
		Intent intent = new Intent(context, HealthMarketGoodsListUI.class);
		intent.putExtra(GOODS_TYPE_EXTRA, goodsType);
		context.startActivity(intent);
	}

	@HApplication.Manager
	private HealthMarketManager				healthMarketManager;
	@FindViewById(R.id.activity_health_market_goods_actionbar)
	private HActionBar						actionBar;
	@FindViewById(R.id.activity_health_market_goods_list_view)
	private PullRefreshView					pullRefreshView;
	@FindViewById(R.id.market_has_no_goods)
	private TextView						noGoodsView;
	@FindViewById(R.id.market_net_error)
	private TextView						netErrorView;

	private HealthMarketGoodsListAdapter	goodsListAdapter;
	private List<SimpleGoodsInfo>			goodsList;
	private int								goodsType;
	/**
	 * Last page that loaded; load-more asks for the page after it.
	 */
	private int								currentPage				= 1;
	/**
	 * Set true in `onCreate`, so the first `onResume` starts a refresh through the view; later
	 * resumes reload page 1 directly.
	 */
	private boolean							pendingInitialRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_great_health_market_goods_list_ui);
		ViewInjecter.inject(this);
		initViews();
		bindActionBarListener();
		loadCachedGoods();
		pendingInitialRefresh = true;
	}

	private void initViews() {
		goodsType = getIntent().getIntExtra(GOODS_TYPE_EXTRA, 0);
		goodsListAdapter = new HealthMarketGoodsListAdapter(getContext());
		goodsListAdapter.setOnGoodsClickListener(goodsClickListener);
		pullRefreshView.setAdapter(goodsListAdapter);
		pullRefreshView.setOnLoadMoreListener(loadMoreListener);
		pullRefreshView.setOnPullRefreshListener(pullRefreshListener);
		pullRefreshView.setPullRefreshEnable(true);
		// Stays off until a successful load shows that the server holds more items than are
		// loaded.
		pullRefreshView.setLoadMoreEnable(false);
		goodsList = new ArrayList<SimpleGoodsInfo>();
	}

	private void bindActionBarListener() {
		actionBar.setOnActionBarClickListener(actionBarClickListener);
	}

	private void loadCachedGoods() {
		// `goodsType` was already read in `initViews`, so a missing extra stops here before any
		// cache or network call.
		if (goodsType == 0) {
			showToast(getString(R.string.health_market_get_data_failed));
			finish();
			return;
		}
		HealthMarketGoodsListInfo cachedGoodsList = healthMarketManager.getGoodsListFromCache(goodsType);
		if (cachedGoodsList != null) {
			actionBar.setTitleText(cachedGoodsList.getTypeName());
			goodsList.clear();
			goodsList.addAll(cachedGoodsList.getSimpleGoodsInfoList());
			goodsListAdapter.changeItems(toRows(goodsList));
		}
		// A refresh starts whether or not a cache entry existed.
		pullRefreshView.startPullRefresh();
	}

	/**
	 * 分割goods每两个SimpleGoodsInfo为一个子集
	 */

	private List<List<SimpleGoodsInfo>> toRows(List<SimpleGoodsInfo> simpleGoodsInfoList) {

		List<List<SimpleGoodsInfo>> rows = new ArrayList<List<SimpleGoodsInfo>>();

		// Row count rounds up: 5 items give 5 / 2 = 2, plus 1 for the odd item, so 3 rows: [0,1],
		// [2,3], [4].
		int n = simpleGoodsInfoList.size() / 2;
		if (simpleGoodsInfoList.size() % 2 == 1) {
			n = n + 1;
		}
		for (int i = 0; i < n; i++) {
			List<SimpleGoodsInfo> row = new ArrayList<SimpleGoodsInfo>();
			row.add(simpleGoodsInfoList.get(i * 2));

			// 数量为奇数时最后一行只有一个SimpleGoodsInfo
			if (2 * i + 1 < simpleGoodsInfoList.size()) {
				row.add(simpleGoodsInfoList.get(i * 2 + 1));
			}

			rows.add(row);
		}
		return rows;
	}

	private void loadGoodsList(final boolean isRefresh, final int page) {
		healthMarketManager.getMarketGoodsListInfo(goodsType, page, new OnResultListener() {

			@Override
			public void onResult(int code, Object object) {
				handleGoodsList(code, (HealthMarketGoodsListInfo) object);

			}

			private void handleGoodsList(int code, HealthMarketGoodsListInfo goodsListInfo) {
				if (code == 0) {
					// Recorded only on success, so a failed load-more retries the same page next
					// time.
					currentPage = page;
					if (isRefresh) {
						// 仅在下拉刷新时作缓存，上拉加载更多时不作缓存
						healthMarketManager.saveGoodsListToCache(goodsListInfo);
						actionBar.setTitleText(goodsListInfo.getTypeName());
						goodsList.clear();
					}
					goodsList.addAll(goodsListInfo.getSimpleGoodsInfoList());
					goodsListAdapter.changeItems(toRows(goodsList));

					// Load-more stays on while fewer items are held than the server total; for
					// example, total 25 with 20 loaded keeps it on, and 25 loaded turns it off.
					if (goodsList.size() >= goodsListInfo.getTotal()) {
						pullRefreshView.setLoadMoreEnable(false);
					}
					else {
						pullRefreshView.setLoadMoreEnable(true);
					}
					updateNetErrorView(false);
					updateEmptyView();
				}
				else if (isRefresh) {
					updateNetErrorView(true);
				}
				else {
					showToast(R.string.health_market_get_data_failed);
				}
				// Stops whichever indicator matches this request, on success and failure alike.
				if (isRefresh) {
					pullRefreshView.stopPullRefresh();
				}
				else {
					pullRefreshView.stopLoadMore();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pendingInitialRefresh) {
			pullRefreshView.startPullRefresh();
			pendingInitialRefresh = false;
		}
		else {
			loadGoodsList(true, 1);
		}
	}

	private void updateEmptyView() {
		// Called only after a successful load, so the empty view means the server returned no
		// items.
		noGoodsView.setVisibility(goodsList.size() == 0 ? View.VISIBLE : View.GONE);
	}

	private void updateNetErrorView(boolean netError) {
		if (netError) {
			// With items already shown, only a toast appears and the list stays; with none, the
			// error view replaces it. The empty view is hidden in both cases so the two never show
			// together.
			if (goodsListAdapter.getCount() != 0) {
				showToast(R.string.net_error);
			}
			else {
				netErrorView.setVisibility(View.VISIBLE);
			}
			noGoodsView.setVisibility(View.GONE);
		}
		else {
			netErrorView.setVisibility(View.GONE);
		}
	}

	private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {

		@Override
		public void onPullDownRefresh(PullRefreshView refreshView) {
			loadGoodsList(true, 1);
		}
	};

	private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore(PullRefreshView view) {
			// Requests the page after the last one that loaded.
			loadGoodsList(false, currentPage + 1);
		}
	};

	private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {

		@Override
		public boolean onActionBarClickListener(int viewId) {
			switch (viewId) {
				case HActionBar.FUNCTION_BACK:
					finish();
					break;
			}
			// Returns false for every id.
			return false;
		}
	};
	
	private HealthMarketGoodsListAdapter.OnGoodsClickListener goodsClickListener= new HealthMarketGoodsListAdapter.OnGoodsClickListener() {
		
		@Override
		public void onClick(SimpleGoodsInfo simpleGoodsInfo) {
			HealthMarketGoodsDetailUI.startActivity(getContext(), simpleGoodsInfo.getGoodsId());
			
		}
	};
}
