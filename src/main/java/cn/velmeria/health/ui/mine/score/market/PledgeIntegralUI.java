/*
 * Shows a bottom-sheet dialog where the user decides whether to spend points against a goods
 * item's maximum deduction, then submits the exchange. startActivityForResult passes the goods
 * detail and the fee rate as parcelable extras. onCreate injects the views and calls parseIntent,
 * which closes the dialog if either extra is missing. Otherwise parseIntent wires the listeners
 * and calls bindGoodsInfo. bindGoodsInfo converts the deduction into a point count,
 * pledgeIntegral. The checkbox sets selectedIntegral to 0, to pledgeIntegral, or to the whole
 * balance if that is lower. Submit sends selectedIntegral to doGoodsExchange and returns the
 * result to the caller under "data".
 */
package cn.velmeria.health.ui.mine.score.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.market.HealthMarketManager;
import cn.velmeria.health.manager.mine.market.UserOrderManager;
import cn.velmeria.health.manager.mine.market.model.GoodsDetail;
import cn.velmeria.health.manager.mine.market.model.GoodsExchangeResultInfo;
import cn.velmeria.health.manager.registration.GetPayServiceFeeRate;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CheckableImageView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * 选择使用抵扣的积分Dialog
 */
public class PledgeIntegralUI extends BaseActivity{

    /**
     * Extra keys written by startActivityForResult and read back by parseIntent; both sides must
     * use the same key or the extra reads as null.
     */
    private static final String goodsDetailKey = "key_goods_detail";
    private static final String feeRateKey = "key_fee_rate";

    @FindViewById(R.id.integral_pledge_icon)
    private AsyncImageView icon;

    @FindViewById(R.id.integral_pledge_goods_name)
    private TextView goodsName;

    @FindViewById(R.id.integral_pledge_goods_price)
    private TextView goodsPrice;

    @FindViewById(R.id.integral_pledge_check)
    private CheckableImageView check;

    @FindViewById(R.id.integral_pledge_pledge_text)
    private TextView pledgeText;

    @FindViewById(R.id.integral_pledge_submit)
    private TextView submit;

    /**
     * Both are read from the launching intent in parseIntent. Everything after parseIntent's early
     * return may treat them as non-null.
     */
    private GoodsDetail goodsDetail;
    private GetPayServiceFeeRate.ServiceFeeRate feeRate;

    /**
     * The point balance is read from userManager on every use rather than cached, so each branch
     * sees the current value.
     */
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private HealthMarketManager marketManager;
    @HApplication.Manager
    private UserOrderManager orderManager;

    @FindViewById(R.id.dialog_integral_pledge_touch_area)
    private View touchArea;

    @FindViewById(R.id.dialog_integral_pledge_touch_layout)
    private LinearLayout touchLayout;

    @FindViewById(R.id.integral_pledge_total_integral)
    private TextView totalIntegral;

    @FindViewById(R.id.integral_pledge_close)
    private ImageView close;

    /**
     * Points needed to cover the goods' maximum deduction, computed in bindGoodsInfo; it stays 0
     * when the fee rate's point rate is 0.
     */
    private int pledgeIntegral = 0;

    /**
     * Points actually sent with the exchange. It is 0 unless the checkbox is checked; then it is
     * pledgeIntegral, or the whole balance when that is smaller.
     */
    private int selectedIntegral = 0;

    /**
     * overridePendingTransition must follow startActivityForResult so that the opening transition
     * uses the slide-in-from-bottom animation.
     */
    public static void startActivityForResult(Activity context, GoodsDetail goodsDetail,
                                              GetPayServiceFeeRate.ServiceFeeRate feeRate, int requestCode) {
        Intent intent = new Intent(context, PledgeIntegralUI.class);
        intent.putExtra(goodsDetailKey, goodsDetail);
        intent.putExtra(feeRateKey, feeRate);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.move_bottom_in_avtivity_dialog, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_integral_pledge);
        // Injection has to come before parseIntent, because setListeners and bindGoodsInfo
        // dereference the injected views.
        ViewInjecter.inject(this);
        parseIntent();
    }

    private void parseIntent() {
        goodsDetail = getIntent().getParcelableExtra(goodsDetailKey);
        feeRate = getIntent().getParcelableExtra(feeRateKey);
        // Without both extras no point amount can be computed. The return skips setListeners, so
        // no button can later use a null goodsDetail or feeRate.
        if (goodsDetail == null || feeRate == null) {
            showToast(R.string.fragment_reservation_time_timeout);
            finish();
            return;
        }

        setListeners();
        bindGoodsInfo();
    }

    private void setListeners() {
        // Tapping outside the content closes the dialog without calling setResult, so the caller
        // receives the default cancelled result.
        touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Consumes clicks so that touches on the content don't close the dialog
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Checked means the points are applied: the text turns grey and the remaining balance is
        // shown. Unchecked restores the orange offer text from bindGoodsInfo and resets
        // selectedIntegral to 0, so points are only spent while the box is ticked.
        check.setOnCheckedChangeListener(new CheckableImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                if (isChecked) {
                    pledgeText.setTextColor(Color.parseColor("#7f7f7f"));
                    // Enough points: spend exactly pledgeIntegral, show the goods' own maximum
                    // deduction as the value, and show balance minus pledgeIntegral as what
                    // remains.
                    if (userManager.getPesUserInfo().getIntegral() >= pledgeIntegral) {
                        pledgeText.setText(getContext().getResources().getString(R.string.order_integral_pledge_dialog_pledge_detail_actual,
                                pledgeIntegral, CommonUtils.getDoubleWithDigit(2, goodsDetail.getMaxDeduction())));
                        totalIntegral.setText(getContext().getString(R.string.order_integral_pledge_dialog_total_integral,
                                userManager.getPesUserInfo().getIntegral() - pledgeIntegral));
                        selectedIntegral = pledgeIntegral;
                    } else {
                        // Not enough points: spend the whole balance, valued at balance × rate,
                        // and leave 0. Example: 300 points at rate 0.01 show 3.00 and remaining 0.
                        double money = userManager.getPesUserInfo().getIntegral() * feeRate.getMallIntegralRate();
                        pledgeText.setText(getContext().getResources().getString(R.string.order_integral_pledge_dialog_pledge_detail_actual,
                                userManager.getPesUserInfo().getIntegral(), CommonUtils.getDoubleWithDigit(2, money)));
                        totalIntegral.setText(getContext().getString(R.string.order_integral_pledge_dialog_total_integral, 0));
                        selectedIntegral = userManager.getPesUserInfo().getIntegral();
                    }
                } else {
                    // The two unchecked branches mirror the two cases of bindGoodsInfo: offer
                    // pledgeIntegral, or offer only what the balance can cover.
                    int integral = userManager.getPesUserInfo().getIntegral();
                    if (integral >= pledgeIntegral) {
                        pledgeText.setTextColor(Color.parseColor("#ff8800"));
                        pledgeText.setText(getContext().getResources().getString(R.string.order_integral_pledge_dialog_pledge_detail,
                                pledgeIntegral, CommonUtils.getDoubleWithDigit(2, goodsDetail.getMaxDeduction())));
                        totalIntegral.setText(getContext().getString(R.string.order_integral_pledge_dialog_total_integral,
                                userManager.getPesUserInfo().getIntegral()));
                        selectedIntegral = 0;
                    } else {
                        pledgeText.setTextColor(Color.parseColor("#ff8800"));
                        pledgeText.setText(getContext().getResources().getString(R.string.order_integral_pledge_dialog_pledge_detail,
                                integral, CommonUtils.getDoubleWithDigit(2, integral * feeRate.getMallIntegralRate())));
                        totalIntegral.setText(getContext().getString(R.string.order_integral_pledge_dialog_total_integral,
                                userManager.getPesUserInfo().getIntegral()));
                        selectedIntegral = 0;
                    }
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog stays up until onExchangeResult dismisses it, whatever the
                // result code.
                showIndeterminateProgressDialog();
                marketManager.doGoodsExchange(goodsDetail.getGoodsId(), goodsDetail.getGoodsType(),
                        "", selectedIntegral, new OnResultListener() {
                            @Override
                            public void onResult(int code, Object o) {
                                // The listener's untyped result is cast to GoodsExchangeResultInfo
                                // before handling.
                                onExchangeResult(code, (GoodsExchangeResultInfo) o);
                            }

                            public void onExchangeResult(int code, GoodsExchangeResultInfo data) {
                                dismissIndeterminateProgressDialog();
                                // Code 0 returns the exchange result to the caller with RESULT_OK.
                                // Code -1 is shown as a network error. Any other code is broken
                                // down by the server code inside data.
                                if (code == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("data", data);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                } else if (code == -1) {
                                    showToast(R.string.net_error);
                                } else {
                                    // Only the listed server codes produce a message; any other
                                    // code dismisses the progress dialog silently and leaves the
                                    // dialog open.
                                    switch (data.getCode()) {
                                        case -102:
                                            showToast(R.string.health_market_no_data);
                                            break;
                                        case -895:
                                            showToast(R.string.health_market_upper_limit);
                                            break;
                                        case -896:
                                            showToast(R.string.health_market_exchange_failed);
                                            break;
                                        case -897:
                                            showToast(R.string.health_market_address_error);
                                            break;
                                        case -898:
                                            showToast(R.string.health_market_integral_lack);
                                            break;
                                        case -899:
                                            showToast(R.string.health_market_goods_empty);
                                            break;
                                    }
                                }
                            }
                        });
            }
        });
    }

    private void bindGoodsInfo() {
        totalIntegral.setText(getContext().getResources().getString(R.string.order_integral_pledge_dialog_total_integral,
                userManager.getPesUserInfo().getIntegral()));
        icon.loadUrlImage(goodsDetail.getGoodsPic());
        goodsName.setText(goodsDetail.getGoodsName());
        goodsPrice.setText(getContext().getResources().getString(
                R.string.order_related_integral_worth_money, CommonUtils.getDoubleWithDigit(2, goodsDetail.getCurrentPrice())));

        // The point count is the deduction divided by the point rate, rounded half up by adding
        // 0.5 before the int cast truncates. Example: deduction 2.346 at rate 0.01 gives 234.6 +
        // 0.5 = 235.1, so 235 points.
        double pledgeMoney = goodsDetail.getMaxDeduction();

        // A zero rate is special-cased because dividing a double by 0 gives Infinity, and casting
        // that to int yields Integer.MAX_VALUE.
        if (feeRate.getMallIntegralRate() == 0) {
            pledgeIntegral = 0;
        } else {
            pledgeIntegral = (int)(pledgeMoney / feeRate.getMallIntegralRate() + 0.5);
        }
        int userIntegral = userManager.getPesUserInfo().getIntegral();
        // The dialog opens unchecked, so selectedIntegral is 0 in both cases and submitting
        // without ticking the box spends no points.
        if (userIntegral >= pledgeIntegral) {
            pledgeText.setTextColor(Color.parseColor("#ff8800"));
            pledgeText.setText(getContext().getResources().getString(R.string.order_integral_pledge_dialog_pledge_detail,
                    pledgeIntegral, CommonUtils.getDoubleWithDigit(2, goodsDetail.getMaxDeduction())));
            totalIntegral.setText(getContext().getString(R.string.order_integral_pledge_dialog_total_integral,
                    userManager.getPesUserInfo().getIntegral()));
            selectedIntegral = 0;
        } else {
            pledgeText.setTextColor(Color.parseColor("#ff8800"));
            pledgeText.setText(getContext().getResources().getString(R.string.order_integral_pledge_dialog_pledge_detail,
                    userIntegral, CommonUtils.getDoubleWithDigit(2, userIntegral * feeRate.getMallIntegralRate())));
            totalIntegral.setText(getContext().getString(R.string.order_integral_pledge_dialog_total_integral,
                    userManager.getPesUserInfo().getIntegral()));
            selectedIntegral = 0;
        }
    }

    /**
     * Overriding finish gives every close path the fade-out animation: outside tap, close button
     * and successful exchange.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out_activity_dialog);
    }
}
