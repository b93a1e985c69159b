/*
 * Shows the user's appointment orders in a pull-to-refresh list. Each resume and each pull-down
 * reloads the first page, and load-more appends the next page using the last item's insertDt as
 * the cursor. A pay-time listener, registered under RECORD_TIME_TAG, stores the latest time value,
 * and updateListTime subtracts it from the remaining-pay counters before a page is appended. An
 * order-state listener patches or removes shown items in place. Both listeners are registered in
 * onCreate and removed in onDestroy. Back navigation opens the tab host unless the screen came
 * from SelectHospitalUI, and finish clears a red-point flag.
 */
package cn.velmeria.health.ui.home.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.manager.registration.OnOrderStateChangeListener;
import cn.velmeria.health.manager.registration.OnPayTimeChangeListener;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.manager.registration.PayTimeManager;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.ui.adapter.GZAppointmentRecordAdapter;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.List;

/**
 * 预约记录列表界面
 */
public class GZAppointmentRecordUI extends BaseActivity
		implements OnLoadMoreListener, OnPullRefreshListener {

	@FindViewById(R.id.appointment_record_actionbar)
	private HActionBar actionBar;
	@FindViewById(R.id.activity_appointment_record_tv)
	private TextView emptyView;
	@FindViewById(R.id.activity_appointment_record_net_error)
	private TextView netErrorView;
	@FindViewById(R.id.activity_appointment_record_lv)
	private PullRefreshView pullRefreshView;

	private GZAppointmentRecordAdapter adapter;
	@HApplication.Manager
	private RegistrationManager registrationManager;
	/**
	 * Tag for this screen's pay-time listener in PayTimeManager. loadOrders resets it, and
	 * onDestroy removes it.
	 */
	public static String RECORD_TIME_TAG = "GZAppointmentRecordUI";
	@HApplication.Manager
	private PayTimeManager payTimeManager;
	/**
	 * Latest value delivered by payTimeListener. updateListTime subtracts it from each qualifying
	 * item's remaining-pay counter.
	 */
	private int payTime;
	@HApplication.Manager
	private PayOrderManager payOrderManager;
	/**
	 * Intent extra read by onBackClick; startActivity here never sets it, so a screen opened
	 * through that method always returns via the tab host.
	 */
	public static String RECORD_FROM = "record_from";

	public static void startActivity(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, GZAppointmentRecordUI.class);
		context.startActivity(intent);
	}

	private void initActionBar() {
		actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {

			@Override
			public boolean onActionBarClickListener(int id) {
				switch (id) {
				case HActionBar.FUNCTION_BACK:
					onBackClick(null);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onBackClick(View v) {

		// When the extra is absent, getStringExtra gives null and the equals call is false, so the
		// tab host opens. Only a caller that passed SelectHospitalUI's simple name goes straight
		// back.
		if(!SelectHospitalUI.class.getSimpleName().equals(getIntent().getStringExtra(RECORD_FROM))){
			TabHostAct.startActivity(getContext(), 3);
		}

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading the first page on every resume makes changes made on other screens show up
		// when the user returns.
		loadOrders(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_appointment_record);
		ViewInjecter.inject(this);
		initList();
		initActionBar();
		// Both listeners read the adapter, so they are registered after initList has created it.
		// onDestroy must unregister them with the same tag and instance.
		payTimeManager.addPayTimeChangeByTag(RECORD_TIME_TAG, payTimeListener);
		payOrderManager.addOnOrderStateChangeListener(orderStateListener);
	}

	private void initList() {
		adapter = new GZAppointmentRecordAdapter(getContext());
		pullRefreshView.setAdapter(adapter);
		pullRefreshView.setOnLoadMoreListener(this);
		// Load-more starts off, and loadOrders turns it on only after a page leaves the loaded
		// count below the server total.
		pullRefreshView.setLoadMoreEnable(false);
		pullRefreshView.setOnPullRefreshListener(this);
		pullRefreshView.startPullRefresh();
	}

	@Override
	public void onLoadMore(PullRefreshView pullRefreshView) {
		loadOrders(false);
	}

	@Override
	public void onPullDownRefresh(PullRefreshView pullRefreshView) {
		netErrorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadOrders(true);
	}

	private void showProvinceEntrance(String url) {
		View provinceView = (View) findView(R.id.province_record_view);
		if (!TextUtils.isEmpty(url)) {
			provinceView.setVisibility(View.VISIBLE);
			provinceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProvincePlatformIndexUI.startActivityAsWeb(getActivity(), url);
				}
			});
		} else {
			provinceView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载预约记录
	 */
	private void loadOrders(boolean clear) {
		// When offline, checkNetwork has already stopped the running indicator and shown a toast,
		// so nothing else is needed here.
		if (checkNetwork(clear)) {
			return;
		}
		// The cursor is 0 for a full reload. Otherwise it is the last loaded item's insertDt.
		// Load-more is disabled while the list is empty, so lastPosition is at least 0 here.
		long insertDt = 0;
		if (!clear) {
			int lastPosition = adapter.getCount() - 1;
			insertDt = adapter.getItem(lastPosition).getInsertDt();
		}
		registrationManager.getGZOrderList(insertDt, (resultCode, result) -> {
            if (resultCode == 0) {
                List<GZOrderList> gzOrderLists = result.getDatas();
                int total = result.getTotal();
                if (clear) {
                    // The province entrance is refreshed only on a full reload, not on appended
                    // pages.
                    showProvinceEntrance(result.getStringExtra("provinceUrl"));
                    adapter.changeItems(gzOrderLists);
                } else {
                    // Counters on items already shown are reduced by payTime before the new page
                    // is added, and then resetTime restarts the tag. Example: surplusPayDt "600"
                    // with payTime 45 becomes "555".
                    updateListTime();
                    adapter.getItems().addAll(gzOrderLists);
                    adapter.notifyDataSetChanged();
                }
                payTimeManager.resetTime(RECORD_TIME_TAG);
                // Example: total 25 with 20 items loaded keeps load-more on. After the next 5
                // items arrive, 25 >= 25 turns it off. An empty result also turns it off.
                if (adapter.getCount() == 0 || adapter.getCount() >= total) {
                    pullRefreshView.setLoadMoreEnable(false);
                } else {
                    pullRefreshView.setLoadMoreEnable(true);
                }

                if (adapter.getItems().size() != 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                showToast(R.string.net_error);
            }
            // The indicator that started this request is stopped whether the result succeeded or
            // failed.
            if (clear) {
                pullRefreshView.stopPullRefresh();
            } else {
                pullRefreshView.stopLoadMore();
            }
        });
	}

	/**
	 * Only items with order state 1, pay state 2 or 4, and a counter other than "0" are adjusted.
	 * The counter is parsed as an int and written back as a string.
	 */
	public void updateListTime() {
		for (int i = 0; i < adapter.getItems().size(); i++) {
			GZOrderList gzOrderList = adapter.getItem(i);
			if (gzOrderList.getOrderState() == 1
					&& (gzOrderList.getPayState() == 2 || gzOrderList.getPayState() == 4)) {
				if (!gzOrderList.getSurplusPayDt().equals("0")) {
					gzOrderList.setSurplusPayDt(String.valueOf(Integer.valueOf(gzOrderList.getSurplusPayDt()) - payTime));
				}
			}
		}
	}

	/**
	 * 检查网络
	 * 
	 * @return true 无网络
	 */
	private boolean checkNetwork(boolean clear) {
		// The error view appears only when nothing is listed. With items on screen, the toast
		// alone reports the failure.
		if (!NetworkManager.hasNet()) {
			if (adapter.getCount() != 0) {
				netErrorView.setVisibility(View.GONE);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
			}
			if (clear) {
				pullRefreshView.stopPullRefresh();
			} else {
				pullRefreshView.stopLoadMore();
			}
			showToast(R.string.request_failed);
			return true;
		} else {
			netErrorView.setVisibility(View.GONE);
			return false;
		}
	}

	OnPayTimeChangeListener payTimeListener = new OnPayTimeChangeListener() {

		@Override
		public void onPayTimeChange(int time) {
			payTime = time;
		}
	};

	/**
	 * 订单状态监听
	 */
	OnOrderStateChangeListener orderStateListener = new OnOrderStateChangeListener() {

		@Override
		public void onOrderPayStateChange(String orderId, @PayOrderManager.PayState int payState) {
			// Linear search by orderId that stops at the first match. The item's pay-time listener
			// is dropped so the tag no longer tracks that order.
			List<GZOrderList> orderLists = adapter.getItems();
			for (int i = 0, j = orderLists.size(); i < j; i++) {
				GZOrderList gzOrderList = orderLists.get(i);
				if (gzOrderList.getOrderId().equals(orderId)) {
					gzOrderList.setPayState(payState);
					payTimeManager.removePayTimeChangeListenerByOrderId(RECORD_TIME_TAG, gzOrderList.getOrderId());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public void onOrderStateChange(String orderId, @PayOrderManager.OrderState int orderState) {
			List<GZOrderList> orderLists = adapter.getItems();
			for (int i = 0, j = orderLists.size(); i < j; i++) {
				GZOrderList gzOrderList = orderLists.get(i);
				if (gzOrderList.getOrderId().equals(orderId)) {
					gzOrderList.setOrderState(orderState);
					payTimeManager.removePayTimeChangeListenerByOrderId(RECORD_TIME_TAG, gzOrderList.getOrderId());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}

		@Override
		public void onOrderDelete(String orderId) {
			List<GZOrderList> orderList = adapter.getItems();
			for (int i = 0, j = orderList.size(); i < j; i++) {
				GZOrderList gzOrderList = orderList.get(i);
				if (gzOrderList.getOrderId().equals(orderId)) {
					// Removal is immediately followed by break, so the loop never continues over
					// the shifted list or the stale size j.
					adapter.getItems().remove(gzOrderList);
					payTimeManager.removePayTimeChangeListenerByOrderId(RECORD_TIME_TAG, gzOrderList.getOrderId());
					adapter.notifyDataSetChanged();
					if (adapter.getItems().size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is handled here. It sets RESULT_OK and
		// goes through onBackClick so the tab-host rule applies. Repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(Activity.RESULT_OK);
			onBackClick(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops manager callbacks from reaching this activity's views after it
		// is destroyed.
		payTimeManager.removePayTimeByTag(RECORD_TIME_TAG);
		payOrderManager.removeOnOrderStateChangeListener(orderStateListener);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every close path, including onBackClick, so the registration red point is
		// cleared whenever this screen closes.
		HApplication.getInstance().getManager(RedPointManager.class).setRedPointValue("key_regsitration", "false");
	}
}
