/*
 * Shows one market item by id, renders its web description, and runs its purchase flow. The load
 * callback stores `goodsDetail` and sets the buy button's label and enabled state from remaining
 * stock and the user's integral. A tap on buy type 1 goes to a confirm dialog (goods type 1) or
 * `FillIntegralOrderUI`. Buy type 2 first fetches a service fee rate, then opens
 * `PledgeIntegralUI` or exchanges directly. Child screens report back through `onActivityResult`,
 * which shows the success dialog or continues to `FillCashOrderUI`. The buy flows read
 * `goodsDetail`, so they depend on an earlier successful load; the detail is reloaded on every
 * `onResume` and after exchanges.
 */
package cn.velmeria.health.ui.mine.score.market;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.market.HealthMarketManager;
import cn.velmeria.health.manager.mine.market.model.GoodsDetail;
import cn.velmeria.health.manager.mine.market.model.GoodsExchangeResultInfo;
import cn.velmeria.health.manager.mine.pay.PayManager;
import cn.velmeria.health.manager.registration.GetPayServiceFeeRate;
import cn.velmeria.health.ui.mine.score.market.myorder.FillCashOrderUI;
import cn.velmeria.health.ui.mine.score.market.myorder.FillIntegralOrderUI;
import cn.velmeria.health.ui.mine.score.market.myorder.MyOrderListUI;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.SimpleWebView;
import cn.velmeria.health.old.task.OnResultListener;

public class HealthMarketGoodsDetailUI extends BaseActivity {

	/**
	 * Written by `startActivity` and read by `readIntentData`; a missing extra reads as 0, which
	 * closes the screen.
	 */
	private static final String	GOODS_INFO_ID_EXTRA		= "goods_info_id";
	/**
	 * Request codes that `onActivityResult` switches on to tell which child screen returned.
	 */
	private final int			REQUEST_CASH_ORDER		= 1;
	private final static int	REQUEST_PLEDGE_INTEGRAL	= 2;
	private final static int	REQUEST_INTEGRAL_ORDER	= 3;

	/**
	 * Opens the detail screen for `goodsInfoId`; an id of 0 makes it finish at once.
	 */
	public static void startActivity(Context context, int goodsInfoId) {
		Intent intent = new Intent();
		intent.setClass(context, HealthMarketGoodsDetailUI.class);
		intent.putExtra(GOODS_INFO_ID_EXTRA, goodsInfoId);
		context.startActivity(intent);
	}

	@HApplication.Manager
	private HealthMarketManager				healthMarketManager;
	@HApplication.Manager
	private PesUserManager					pesUserManager;
	@HApplication.Manager
	private UMMobClickManager				umMobClickManager;
	@HApplication.Manager
	private PayManager						payManager;

	@FindViewById(R.id.activity_health_market_goods_detail_actionbar)
	private HActionBar						actionBar;
	@FindViewById(R.id.webView)
	private SimpleWebView					webView;
	@FindViewById(R.id.activity_health_market_goods_cost_score)
	private TextView						costScoreView;

	/**
	 * Set only by a successful detail load; the buy listener and every order flow dereference it.
	 */
	private GoodsDetail						goodsDetail;
	private int								goodsInfoId;
	/**
	 * Keeps the load-failure toast to at most once per activity instance, since loads repeat on
	 * every `onResume` and after exchanges.
	 */
	private boolean							dataErrorToastPending	= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_great_health_market_goods_detail_ui);
		// Must come before the next two calls, which use the annotated fields.
		ViewInjecter.inject(this);
		readIntentData();
		bindListeners();
	}

	private void readIntentData() {
		goodsInfoId = getIntent().getIntExtra(GOODS_INFO_ID_EXTRA, 0);
		// A missing or zero id finishes before any request is sent; otherwise the first load is
		// told to close the screen if it fails.
		if (goodsInfoId == 0) {
			finish();
			return;
		}
		loadGoodsDetail(true);
	}

	private void bindListeners() {
		actionBar.setOnActionBarClickListener(actionBarClickListener);
		costScoreView.setOnClickListener(buyClickListener);
	}

	/**
	 * `finishOnError` is true only for the load from `onCreate`; reloads from `onResume` and after
	 * exchanges pass false, so a failure there only toasts.
	 */
	private void loadGoodsDetail(final boolean finishOnError) {
		showIndeterminateProgressDialog();
		healthMarketManager.getExactlyGoodsInfo(goodsInfoId, new OnResultListener() {

			@Override
			public void onResult(int result, Object o) {
				onDetailLoaded(result, (GoodsDetail) o);
			}

			private void onDetailLoaded(int result, GoodsDetail detail) {
				// Every result dismisses the dialog shown before the request, whether it succeeded
				// or not.
				dismissIndeterminateProgressDialog();
				// On success the detail is stored first, because `updateBuyButton` reads the field
				// rather than the parameter.
				if (result == 0) {
					goodsDetail = detail;
					actionBar.setTitleText(detail.getGoodsName());
					loadDetailUrl(detail.getGoodsUrl());
					updateBuyButton();
					umMobClickManager.onEvent("shop", detail.getGoodsName());
				}
				else {
					if (dataErrorToastPending) {
						showToast(getString(R.string.health_market_get_data_failed));
						dataErrorToastPending = false;
					}
					if (finishOnError) {
						finish();
					}
				}
			}
		});
	}

	/**
	 * Reached only from buy type 2; the fetched rate is handed to `PledgeIntegralUI`, and a
	 * failure toasts and stops.
	 */
	private void loadServiceFeeRate() {
		showIndeterminateProgressDialog();
		payManager.getServiceFeeRate(new OnResultListener() {

			@Override
			public void onResult(int resultCode, Object o) {
				onFeeRateLoaded(resultCode, (GetPayServiceFeeRate.ServiceFeeRate) o);
			}

			private void onFeeRateLoaded(int resultCode, GetPayServiceFeeRate.ServiceFeeRate rate) {
				dismissIndeterminateProgressDialog();
				if (resultCode == 0) {
					goToPledgeOrExchange(rate);
				}
				else {
					showToast(R.string.net_error);
				}
			}
		});
	}

	private void goToPledgeOrExchange(GetPayServiceFeeRate.ServiceFeeRate rate) {
		// The pledge screen opens only when the item allows a nonzero max deduction and the user
		// holds nonzero integral. For example, a max deduction of 0.0 or a user integral of 0 goes
		// straight to a free exchange.
		if (goodsDetail.getMaxDeduction() != 0.0 && pesUserManager.getPesUserInfo().getIntegral() != 0) {
			PledgeIntegralUI.startActivityForResult(getActivity(), goodsDetail, rate, REQUEST_PLEDGE_INTEGRAL);
		}
		else {
			exchangeFreeGoods();
		}
	}

	/**
	 * Claims the goods outright with an empty string and 0 integral. A deal state of 1, or a success
	 * with no result, shows the success dialog; any other state opens FillCashOrderUI to finish the
	 * order. A result code of -1 only toasts and does not reload. Any other failure reloads the
	 * detail so stock and the button state are refreshed.
	 */
	private void exchangeFreeGoods() {
		showIndeterminateProgressDialog();
		healthMarketManager.doGoodsExchange(goodsDetail.getGoodsId(), goodsDetail.getGoodsType(), "", 0,
				new OnResultListener() {

					@Override
					public void onResult(int resultCode, Object o) {
						onExchangeResult(resultCode, (GoodsExchangeResultInfo) o);
					}

					private void onExchangeResult(int resultCode, GoodsExchangeResultInfo result) {
						dismissIndeterminateProgressDialog();
						if (resultCode == 0) {
							if (result == null || result.getOrderInfo().getDealState() == 1) {
								showOrderSuccessDialog(getString(R.string.health_market_fill_cash_order_success));
							}
							else {
								FillCashOrderUI.startActivityForResult(getActivity(), result.getOrderInfo(),
										REQUEST_CASH_ORDER);
							}
						}
						else if (resultCode == -1) {
							showToast(R.string.net_error);
						}
						else {
							// The switch has no default, so an unlisted code shows no toast but
							// still triggers the reload below.
							switch (result.getCode()) {
								case -895:
									showToast(R.string.health_market_upper_limit);
									break;
								case -896:
									showToast(R.string.health_market_exchange_failed);
									break;
								case -898:
									showToast(R.string.health_market_integral_lack);
									break;
								case -899:
									showToast(R.string.health_market_goods_empty);
									break;
								case -102:
									showToast(R.string.health_market_no_data);
									break;
								case -897:
									showToast(R.string.health_market_address_error);
									break;
							}
							loadGoodsDetail(false);
						}
					}
				});
	}

	/**
	 * Goods type 1 confirms the integral cost in a dialog and exchanges directly. Any other type
	 * goes to `FillIntegralOrderUI`, whose `RESULT_OK` shows the success dialog.
	 */
	private void showPayConfirmDialog() {
		if (goodsDetail.getGoodsType() == 1) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.health_market_sold_pay_message, goodsDetail.getIntegral()))
					.setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							exchangeWithIntegral();
						}
					}).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
		else {
			FillIntegralOrderUI.startActivityForResult(getActivity(), goodsDetail, REQUEST_INTEGRAL_ORDER);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whenever the screen returns to the foreground, so stock and the integral-based
		// button state reflect changes made in child screens.
		loadGoodsDetail(false);
	}

	private void exchangeWithIntegral() {
		showIndeterminateProgressDialog();
		// Unlike `exchangeFreeGoods`, this passes goods type 1 and the item's full integral cost.
		healthMarketManager.doGoodsExchange(goodsDetail.getGoodsId(), 1, "", goodsDetail
				.getIntegral(), new OnResultListener() {

			@Override
			public void onResult(int resultCode, Object o) {
				onIntegralExchangeResult(resultCode, (GoodsExchangeResultInfo) o);
			}

			private void onIntegralExchangeResult(int resultCode, GoodsExchangeResultInfo result) {
				dismissIndeterminateProgressDialog();
				if (resultCode == 0) {
					// Success shows both the dialog and a toast with the same text.
					showOrderSuccessDialog(getString(R.string.health_market_sold_pay_success));
					showToast(getString(R.string.health_market_sold_pay_success));
				}
				else if (resultCode == -1) {
					showToast(R.string.net_error);
				}
				else {
					// Unlisted codes show no toast; the reload below still runs.
					switch (result.getCode()) {
						case -895:
							showToast(R.string.health_market_upper_limit);
							break;
						case -896:
							showToast(R.string.health_market_exchange_failed);
							break;
						case -898:
							showToast(R.string.health_market_integral_lack);
							break;
						case -899:
							showToast(R.string.health_market_goods_empty);
							break;
						case -102:
							showToast(R.string.health_market_no_data);
							break;
						case -897:
							showToast(R.string.health_market_address_error);
							break;
					}
				}
				// The reload runs after every outcome here, including success and network error,
				// unlike `exchangeFreeGoods`.
				loadGoodsDetail(false);
			}
		});
	}

	@SuppressLint("addJavascriptInterface")
	private void loadDetailUrl(String detailUrl) {
		// `onDestroy` sets `webView` to null; this check skips loading in that state.
		if (webView != null) {
			webView.loadWebUrl(detailUrl);
			webView.setIsOpenJs(true);
		}
	}

	private void updateBuyButton() {
		// Buy types other than 1 and 2 leave the button untouched, so it keeps the layout's own
		// state.
		switch (goodsDetail.getBuyType()) {
			case 1:
				updateIntegralBuyButton();
				break;
			case 2:
				updateBuyNowButton();
				break;
		}
	}

	private void updateBuyNowButton() {
		costScoreView.setVisibility(View.VISIBLE);
		// Remaining stock is total minus sold, and only exactly zero counts as sold out. For
		// example, total 10 and sold 10 gives 0, so the button is disabled.
		if (goodsDetail.getTotalNum() - goodsDetail.getSoldNum() == 0) {
			costScoreView.setText(getString(R.string.health_market_sold_out));
			costScoreView.setEnabled(false);
		}
		else {
			costScoreView.setText(getString(R.string.health_market_cost_buy_now));
			costScoreView.setEnabled(true);
		}
	}

	private void updateIntegralBuyButton() {
		costScoreView.setVisibility(View.VISIBLE);
		if (goodsDetail.getTotalNum() - goodsDetail.getSoldNum() == 0) {
			costScoreView.setText(getString(R.string.health_market_sold_out));
			costScoreView.setEnabled(false);
		}
		else if (pesUserManager.getPesUserInfo().getIntegral() >= goodsDetail.getIntegral()) {
			costScoreView.setText(getString(R.string.health_market_cost_score));
			costScoreView.setEnabled(true);
		}
		else {
			costScoreView.setText(getString(R.string.health_market_cost_score_not_enough));
			costScoreView.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference after clearing children, so a later `loadDetailUrl` call does
		// nothing.
		webView.removeAllViewsInLayout();
		webView = null;
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the web view's history and leaves the activity only when it
		// cannot go back; the action bar's back button routes here too.
		if (webView.judgeWebViewIsGoBack()) {
			webView.getGoBack();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// `REQUEST_CASH_ORDER` and `REQUEST_PLEDGE_INTEGRAL` need `RESULT_OK` plus non-null data,
		// while `REQUEST_INTEGRAL_ORDER` needs only `RESULT_OK`.
		switch (requestCode) {
			case REQUEST_CASH_ORDER:
				if (resultCode == RESULT_OK && data != null) {
					showOrderSuccessDialog(getString(R.string.health_market_fill_cash_order_success));

				}
				break;
			case REQUEST_PLEDGE_INTEGRAL:
				if (resultCode == RESULT_OK && data != null) {
					// The pledge screen returns the exchange result under "data"; deal state 1
					// finishes here, and any other state continues to cash order filling, as
					// `exchangeFreeGoods` does.
					GoodsExchangeResultInfo result = (GoodsExchangeResultInfo) data.getParcelableExtra("data");
					if (result.getOrderInfo().getDealState() == 1) {
						showOrderSuccessDialog(getString(R.string.health_market_fill_cash_order_success));
					}
					else {
						FillCashOrderUI.startActivityForResult(getActivity(), result.getOrderInfo(), REQUEST_CASH_ORDER);
					}
				}
				break;
			case REQUEST_INTEGRAL_ORDER:
				if (resultCode == RESULT_OK) {
					showOrderSuccessDialog(getString(R.string.health_market_sold_pay_success));
				}
				break;
		}

	}

	/**
	 * Shared success dialog with an empty title; the positive button opens `MyOrderListUI` and the
	 * negative button only dismisses.
	 */
	private void showOrderSuccessDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("");
		builder.setMessage(message);
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.health_market_fill_cash_order_go_to_detail, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(getActivity(), MyOrderListUI.class));
			}
		});
		builder.create().show();
	}

	private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {

		@Override
		public boolean onActionBarClickListener(int viewId) {
			switch (viewId) {
				case HActionBar.FUNCTION_BACK:
					onBackPressed();
					break;
			}
			// Returns false for every id, including back.
			return false;
		}
	};
	private View.OnClickListener buyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Buy type 1 takes the integral confirm path, buy type 2 fetches the fee rate first,
			// and other types do nothing.
			switch (goodsDetail.getBuyType()) {
				case 1:
					showPayConfirmDialog();
					break;
				case 2:
					loadServiceFeeRate();
					break;
			}

		}
	};
}
