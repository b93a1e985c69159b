/*
 * Shows the confirmation and payment screen for a goods order paid in cash via WeChat or Alipay,
 * and returns whether payment went through. parseIntent reads the order, wires the listeners and
 * requests the service fee rate; nothing is bound until that request succeeds, and a failure
 * closes the screen. bindOrderInfo fills the goods views and calls updateTotal. updateTotal is
 * re-run on each payment-mode change and adds an Alipay fee. A debounced submit checks that the
 * chosen payment app is usable and calls payOrder. payOrder sends the total in hundredths and, on
 * success, returns RESULT_OK with the order; finish reports RESULT_CANCELED on every other exit.
 */
package cn.velmeria.health.ui.mine.score.market.myorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.market.HealthMarketManager;
import cn.velmeria.health.manager.mine.market.UserOrderManager;
import cn.velmeria.health.manager.mine.market.model.UserOrderInfo;
import cn.velmeria.health.manager.mine.pay.OnPayResultListener;
import cn.velmeria.health.manager.mine.pay.PayManager;
import cn.velmeria.health.manager.registration.GetPayServiceFeeRate;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.ToastUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.appointment.PaymentChoiceView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.old.task.OnResultListener;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 填写钱订单
 */
public class FillCashOrderUI extends BaseActivity {
    /**
     * Package-private key shared by startActivityForResult and parseIntent for the order extra.
     */
    static final String orderDetailKey = "key_order_detail";

    @FindViewById(R.id.activity_fill_cash_order_action_bar)
    private HActionBar actionBar;

    // 头部订单图片
    @FindViewById(R.id.activity_fill_cash_order_aiv_goods)
    private AsyncImageView goodsImage;

    @FindViewById(R.id.activity_fill_cash_order_tv_goods_name)
    private TextView goodsName;

    @FindViewById(R.id.activity_fill_cash_order_goods_current_price)
    private TextView currentPrice;

    @FindViewById(R.id.activity_fill_cash_order_elder_price)
    private TextView elderPrice;

    @FindViewById(R.id.activity_fill_cash_order_payment)
    private PaymentChoiceView paymentChoice;

    @FindViewById(R.id.activity_fill_cash_order_integral_pledge_layout)
    private RelativeLayout integralPledgeLayout;

    @FindViewById(R.id.activity_fill_cash_order_integral_pledge_detail)
    private TextView integralPledgeDetail;

    @FindViewById(R.id.activity_fill_cash_order_fee_rate_layout)
    private RelativeLayout feeRateLayout;

    @FindViewById(R.id.activity_fill_cash_order_fee_rate_detail)
    private TextView feeRateDetail;

    @FindViewById(R.id.activity_fill_cash_order_integral_intro_ll)
    private LinearLayout integralIntroLayout;

    // 底部的下单
    @FindViewById(R.id.activity_fill_cash_order_bottom_total)
    private TextView bottomTotal;

    @FindViewById(R.id.activity_fill_cash_order_bottom_submit)
    private TextView bottomSubmit;

    @HApplication.Manager
    private PesUserManager userManager;

    @HApplication.Manager
    private HealthMarketManager marketManager;

    @HApplication.Manager
    private PayManager payManager;

    @HApplication.Manager
    private UserOrderManager orderManager;

    @HApplication.Manager
    private PayOrderManager payOrderManager;

    /**
     * feeRate stays null until the fee-rate request succeeds. totalPrice holds the last value
     * computed by updateTotal, and payOrder charges exactly that amount.
     */
    private UserOrderInfo orderInfo;
    private GetPayServiceFeeRate.ServiceFeeRate feeRate;
    private double totalPrice;

    /**
     * Initialised at construction, so taps in the first 500 ms after the screen is created are
     * ignored as well.
     */
    private long lastClickTime = System.currentTimeMillis();

    // 当前order页面的resultCode
    private int resultCode = RESULT_CANCELED;

    public static void startActivityForResult(Activity context, UserOrderInfo orderInfo, int requestCode) {
        Intent intent = new Intent(context, FillCashOrderUI.class);
        intent.putExtra(orderDetailKey, orderInfo);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_cash_order);
        ViewInjecter.inject(this);
        parseIntent();
    }

    private void parseIntent() {
        orderInfo = getIntent().getParcelableExtra(orderDetailKey);
        // A missing order closes the screen; the return also skips the fee-rate request.
        if (orderInfo == null) {
            finish();
            showToast(R.string.fragment_reservation_time_timeout);
            return;
        }

        setListeners();

        // bindOrderInfo runs only from this callback on success, which guarantees feeRate is set
        // before anything multiplies by it.
        payManager.getServiceFeeRate(new OnResultListener() {
            @Override
            public void onResult(int code, Object o) {
                onServiceFeeRateResult(code, (GetPayServiceFeeRate.ServiceFeeRate) o);
            }

            public void onServiceFeeRateResult(int code, GetPayServiceFeeRate.ServiceFeeRate data) {
                if (code == 0) {
                    feeRate = data;
                    paymentChoice.setCanCancel(false);
                    // 1: WeChat pay
                    paymentChoice.setChoiceMode(1);
                    // The points explanation is shown only when the order actually used points.
                    if (orderInfo.getIntegral() == 0) {
                        integralIntroLayout.setVisibility(View.GONE);
                    } else {
                        integralIntroLayout.setVisibility(View.VISIBLE);
                    }
                    bindOrderInfo();
                } else {
                    showToast(R.string.net_error);
                    finish();
                }
            }
        });
    }

    private void setListeners() {
        actionBar.setOnActionBarClickListener(actionBarListener);
        paymentChoice.setOnChoiceModeChangeListener(choiceModeListener);
        bottomSubmit.setOnClickListener(submitListener);
    }

    private void bindOrderInfo() {
        goodsImage.loadUrlImage(orderInfo.getGoodsPic());
        goodsName.setText(orderInfo.getGoodsName());
        currentPrice.setText(getString(R.string.order_related_integral_worth_money,
                CommonUtils.getDoubleWithDigit(2, orderInfo.getCurrentPrice())));
        elderPrice.setText(getString(R.string.order_related_integral_worth_money,
                CommonUtils.getDoubleWithDigit(2, orderInfo.getGoodsPrice())));
        // setFlags replaces all paint flags with just anti-aliasing and strike-through, so the
        // original price is drawn struck out.
        elderPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        paymentChoice.setPayment(feeRate);
        if (orderInfo.getIntegral() == 0) {
            integralPledgeLayout.setVisibility(View.GONE);
        } else {
            integralPledgeLayout.setVisibility(View.VISIBLE);
            // Example: 200 points at rate 0.01 show 2.00 as the money the points covered.
            double integralValue = orderInfo.getIntegral() * feeRate.getMallIntegralRate();
            integralPledgeDetail.setText(getString(R.string.order_integral_pledge_equals_money,
                    CommonUtils.getDoubleWithDigit(2, integralValue)));
        }
        updateTotal(1);
    }

    private void updateTotal(@PaymentChoiceView.PaymentMode int mode) {
        // Each call restarts from dealValue, so switching modes back and forth never compounds the
        // fee.
        totalPrice = orderInfo.getDealValue();
        // 2: Alipay, which adds a service fee
        if (mode == 2) {
            // The Alipay percentage is grossed up so that the amount left after the fee equals
            // dealValue, then rounded up to cents. Example: deal 100 at "0.6" gives 100 / 0.994 =
            // 100.6036…, rounded to 100.61, fee 0.61. A non-numeric rate string makes parseDouble
            // throw NumberFormatException.
            double aliPayRate = Double.parseDouble(feeRate.getAliPay()) / 100;
            totalPrice = totalPrice / (1 - aliPayRate);
            BigDecimal bigDecimal = new BigDecimal(totalPrice);
            bigDecimal = bigDecimal.setScale(2, RoundingMode.UP);
            totalPrice = bigDecimal.doubleValue();
            double feeValue = totalPrice - orderInfo.getDealValue();
            feeRateLayout.setVisibility(View.VISIBLE);
            feeRateDetail.setText(getString(R.string.order_integral_pledge_fee_money,
                    CommonUtils.getDoubleWithDigit(2, feeValue)));
        } else {
            feeRateLayout.setVisibility(View.GONE);
        }

        bottomTotal.setText(getString(R.string.order_related_total_pay_price,
                CommonUtils.getDoubleWithDigit(2, totalPrice)));
    }

    private HActionBar.OnActionBarClickListener actionBarListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int function) {
            switch (function) {
                case HActionBar.FUNCTION_BACK:
                    finish();
                    return true;
            }
            return false;
        }
    };

    private PaymentChoiceView.OnChoiceModeChangeListener choiceModeListener = new PaymentChoiceView.OnChoiceModeChangeListener() {
        @Override
        public void onChanged(@PaymentChoiceView.PaymentMode int mode) {
            // Mode changes can fire before the fee rate arrives; updateTotal dereferences feeRate,
            // so those changes are ignored.
            if (feeRate == null) {
                return;
            }
            updateTotal(mode);
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!NetworkManager.hasNet()) {
                showToast(R.string.data_get_failed);
            } else {
                // The 500 ms debounce stops a double tap from starting two payments.
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    lastClickTime = System.currentTimeMillis();
                    submitPayment();
                }
            }
        }
    };

    private void submitPayment() {
        // Mode 2 (Alipay) maps to pay way "1" and mode 1 (WeChat) to pay way "2". Any other mode
        // submits nothing.
        if (paymentChoice.getChoiceMode() == 2) {
            if (!payManager.checkAliPayInstall()) {
                showToast(getResources().getString(R.string.appointment_pay_ui_zhifubao_not_installed));
            } else {
                payOrder("1");
            }
        } else if (paymentChoice.getChoiceMode() == 1) {
            if (!payManager.isWxInstall()) {
                showToast(getResources().getString(R.string.appointment_pay_ui_wechat_not_installed));
            } else if (!payManager.isWxPaySupported()) {
                showToast(getResources().getString(R.string.appointment_pay_ui_wechat_version));
            } else {
                payOrder("2");
            }
        }
    }

    private void payOrder(@PayOrderManager.PayWay String payWay) {
        // The amount is sent in hundredths, formatted with zero decimals: 100.61 becomes 10061.
        String totalPayValue = CommonUtils.getDoubleWithDigit(0, totalPrice * 100);
        showIndeterminateProgressDialog();
        payOrderManager.commonPayOrder(getContext(), payWay, totalPayValue, orderInfo.getOrderInfo(), new OnPayResultListener() {
            @Override
            public void onPayResult(int ret) {
                dismissIndeterminateProgressDialog();
                // The payment result can arrive after the screen has closed; in that case only the
                // progress dialog is dismissed.
                if (isFinishing()) {
                    return;
                }
                // Results 3 and 4 count as paid. Any other result shows a failure toast and keeps
                // the screen open for another attempt.
                if (ret == 4 || ret == 3) {
                    if (!isFinishing()) {
                        orderManager.onOrderPayed(orderInfo.getOrderId());
                        Intent intent = new Intent();
                        intent.putExtra("oldData", orderInfo);
                        // resultCode must be set to RESULT_OK before finish, otherwise the finish
                        // override would replace this result with RESULT_CANCELED.
                        resultCode = RESULT_OK;
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    ToastUtils.toast(getApplicationContext(), R.drawable.doctor_detail_pay_failed, getResources()
                            .getString(R.string.doctor_detail_dialog_failed));
                }
            }
        });
    }

    @Override
    public void finish() {
        // Every exit except a successful payment reports RESULT_CANCELED, overriding any result
        // set earlier.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }
}
