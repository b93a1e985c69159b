/*
 * Shows a clinic payment order passed in the Intent, lets the user choose WeChat Pay or Alipay,
 * and sends the payment through PayOrderManager. onCreate injects views, reads the Intent, wires
 * listeners and loads the service fee rate. Only a successful rate load leads to showOrderInfo,
 * which starts the countdown and prices the default WeChat mode. A confirmed tap on submit goes
 * through payByChoice to requestPay. On success the order is handed to ClinicPayManager, and the
 * screen then opens the order detail or returns RESULT_OK, depending on how it was launched. The
 * shared payAmount field links the price shown for the chosen mode to the amount that is charged.
 */
package cn.velmeria.health.ui.home.clinicpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.clinicpay.ClinicPayManager;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.manager.mine.pay.OnPayResultListener;
import cn.velmeria.health.manager.mine.pay.PayManager;
import cn.velmeria.health.manager.registration.GetPayServiceFeeRate;
import cn.velmeria.health.manager.registration.OnPayTimeChangeListener;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.manager.registration.PayTimeManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.ToastUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.appointment.PayCountDownView;
import cn.velmeria.health.view.appointment.PaymentChoiceView;

import java.math.BigDecimal;

/**
 * Activity that prices and pays one ClinicPayOrderInfo; use startActivity or
 * startActivityForResult so the Intent carries both extras that readIntentData expects.
 */
public class FillClinicPayOrderUI extends BaseActivity {

    private static final String TAG = "FillClinicPayOrderUI";

    /**
     * Extra key for the Parcelable order; a missing value makes onCreate finish at once.
     */
    private static final String ORDER_KEY = "order_key";
    /**
     * Extra key for the boolean that becomes returnResult; true only when launched through
     * startActivityForResult.
     */
    private static final String INTENT_TYPE = "intent_type";

    @FindViewById(R.id.activity_clinic_pay_pay_order_total_price)
    private RelativeLayout totalPriceLayout;
    @FindViewById(R.id.activity_clinic_pay_pay_order_total_price_value)
    private TextView totalPriceView;
    @FindViewById(R.id.activity_clinic_pay_pay_order_online_price)
    private RelativeLayout onlinePriceLayout;
    @FindViewById(R.id.activity_clinic_pay_pay_order_online_price_value)
    private TextView onlinePriceView;
    @FindViewById(R.id.activity_clinic_pay_pay_order_fee_price)
    private RelativeLayout feePriceLayout;
    @FindViewById(R.id.activity_clinic_pay_pay_order_fee_price_value)
    private TextView feePriceView;
    @FindViewById(R.id.activity_clinic_pay_pay_order_submit)
    private TextView submitButton;
    @FindViewById(R.id.activity_clinic_pay_pay_count_down)
    private PayCountDownView countDownView;

    @HApplication.Manager
    private PayManager payManager;
    @HApplication.Manager
    private ClinicPayManager clinicPayManager;
    @HApplication.Manager
    private PayOrderManager payOrderManager;
    @HApplication.Manager
    private PayTimeManager payTimeManager;

    @FindViewById(R.id.activity_clinic_pay_pay_order_action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_clinic_pay_pay_order_payment)
    private PaymentChoiceView paymentChoiceView;

    /**
     * When true, finishing after a payment or a confirmed back press sets RESULT_OK for the caller
     * instead of opening ClinicOrderDetailUI.
     */
    private boolean returnResult = false;

    private ClinicPayOrderInfo orderInfo;
    private GetPayServiceFeeRate.ServiceFeeRate serviceFeeRate;

    /**
     * Starts at construction time, so a submit tap within 500 ms of the activity being created is
     * also ignored by the debounce in submitClickListener.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Amount to charge for the current payment mode, in the same unit as getOrderValue; rewritten
     * by every updatePaymentMode call and read by requestPay.
     */
    private double payAmount = 0;


    public static void startActivityForResult(Activity activity, ClinicPayOrderInfo orderInfo, int requestCode) {
        Intent intent = new Intent(activity, FillClinicPayOrderUI.class);
        intent.putExtra(ORDER_KEY, orderInfo);
        intent.putExtra(INTENT_TYPE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Activity activity, ClinicPayOrderInfo orderInfo) {
        Intent intent = new Intent(activity, FillClinicPayOrderUI.class);
        intent.putExtra(ORDER_KEY, orderInfo);
        intent.putExtra(INTENT_TYPE, false);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_pay_pay_order);
        // Views must be injected before anything else, because readIntentData may call showToast
        // and the listeners below need the injected views.
        ViewInjecter.inject(this);
        if (!readIntentData()) {
            finish();
            return;
        }

        registerListeners();
        // Prices are not filled in here because Alipay pricing needs serviceFeeRate; showOrderInfo
        // runs only from this request's callback.
        loadServiceFeeRate();
    }

    private boolean readIntentData() {
        // returnResult defaults to false when the extra is absent, so a plain launch opens the
        // detail screen after payment.
        orderInfo = getIntent().getParcelableExtra(ORDER_KEY);
        returnResult = getIntent().getBooleanExtra(INTENT_TYPE, false);

        if (orderInfo == null) {
            showToast(R.string.health_market_get_data_failed);
            return false;
        }

        return true;
    }

    private void registerListeners() {
        actionBar.setOnActionBarClickListener(actionBarClickListener);
        paymentChoiceView.setOnChoiceModeChangeListener(choiceModeListener);
        submitButton.setOnClickListener(submitClickListener);
    }

    private void loadServiceFeeRate() {
        payManager.getServiceFeeRate(new OnResultListener<GetPayServiceFeeRate.ServiceFeeRate>() {
            @Override
            public void onResult(int code, GetPayServiceFeeRate.ServiceFeeRate serviceFeeRate) {
                // A non-zero code closes the screen, because the order cannot be priced without a
                // fee rate.
                if (code == 0) {
                    FillClinicPayOrderUI.this.serviceFeeRate = serviceFeeRate;
                    showOrderInfo();
                } else {
                    showToast(R.string.fragment_reservation_time_timeout);
                    finish();
                }
            }

        });
    }

    private void showOrderInfo() {
        initCountDown();

        totalPriceView.setText(getString(R.string.clinic_pay_fill_order_total_money, CommonUtils.getDoubleWithDigit(2, orderInfo.getOrderValue())));
        // The online price row shows the raw order value and does not change when the payment mode
        // changes.
        onlinePriceView.setText(getString(R.string.clinic_pay_fill_order_fee_money, CommonUtils.getDoubleWithDigit(2, orderInfo.getOrderValue())));
        paymentChoiceView.setPayment(serviceFeeRate);
        // 1: WeChat Pay is the default choice
        paymentChoiceView.setChoiceMode(1);
        updatePaymentMode(1);
    }

    private void initCountDown() {
        // status 2: waiting for payment, 9: payment timed out
        if (orderInfo.getOrderStatus() == 2) {
            // getSurplusPayDt is taken as the seconds left to pay and captured once; each tick
            // measures against this fixed start value.
            final int remainingSeconds = (int) orderInfo.getSurplusPayDt();
            countDownView.showCountDownTime(payTimeManager.getShowTime(remainingSeconds), getString(R.string.clinic_pay_order_payment_timeout_message));
            // Called with TAG before adding, and again on timeout and in onDestroy, so this screen
            // keeps at most the one listener it adds here.
            payTimeManager.removePayTimeByTag(TAG);
            payTimeManager.addPayTimeChangeByTag(TAG, new OnPayTimeChangeListener() {
                @Override
                public void onPayTimeChange(int payTime) {
                    // An order that reaches this screen with zero seconds left times out on the
                    // first tick, without waiting for payTime.
                    if (remainingSeconds == 0) {
                        if (orderInfo.getOrderStatus() == 2) {
                            orderInfo.setOrderStatus(9);
                        }
                        orderInfo.setSurplusPayDt(0);
                        orderInfo.setOrderTig(getString(R.string.clinic_pay_order_payment_timeout_tig));
                        payTimeManager.removePayTimeByTag(TAG);
                        countDownView.showCountDownTime(payTimeManager.getShowTime(0), getString(R.string.clinic_pay_order_payment_timeout_message));
                        submitButton.setEnabled(false);
                        clinicPayManager.onOrderChanged(orderInfo);
                        showPayTimeoutDialog();
                    } else if (remainingSeconds > payTime) {
                        countDownView.showCountDownTime(payTimeManager.getShowTime(remainingSeconds - payTime), getString(R.string.clinic_pay_order_payment_timeout_message));
                    } else {
                        // Both timeout branches mark the order 9 only if it is still 2, clear the
                        // seconds left, disable submit and notify ClinicPayManager, so open order
                        // lists such as MyClinicPayOrderListUI can update their status.
                        if (orderInfo.getOrderStatus() == 2) {
                            orderInfo.setOrderStatus(9);
                        }
                        orderInfo.setSurplusPayDt(0);
                        orderInfo.setOrderTig(getString(R.string.clinic_pay_order_payment_timeout_tig));
                        payTimeManager.removePayTimeByTag(TAG);
                        countDownView.showCountDownTime(payTimeManager.getShowTime(0), getString(R.string.clinic_pay_order_payment_timeout_message));
                        submitButton.setEnabled(false);
                        clinicPayManager.onOrderChanged(orderInfo);
                        showPayTimeoutDialog();
                    }
                }
            });
            countDownView.setVisibility(View.VISIBLE);
        } else {
            countDownView.setVisibility(View.GONE);
        }
    }

    private void showPayTimeoutDialog() {
        // Sets status 9 even when the activity is gone and no dialog is shown.
        orderInfo.setOrderStatus(9);
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.clinic_pay_order_payment_timeout_title));
        builder.setMessage(getResources().getString(R.string.clinic_pay_order_payment_timeout_message));
        builder.setPositiveButton(getResources().getString(R.string.clinic_pay_order_payment_timeout_roger), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        // Not cancelable, so the only way out is the button, which returns RESULT_OK and closes
        // the screen.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void updatePaymentMode(@PaymentChoiceView.PaymentMode int choiceMode) {
        // Resetting to the order value on each call keeps a switch from Alipay back to WeChat from
        // carrying over the grossed-up amount.
        payAmount = orderInfo.getOrderValue();
        if (choiceMode == 1) {
            feePriceLayout.setVisibility(View.GONE);
        } else {
            feePriceLayout.setVisibility(View.VISIBLE);
            // getAliPay is parsed as a percentage, so the payer covers the fee: for a rate of
            // "0.6" the factor is 0.994, and an order of 100 becomes 100 / 0.994 = 100.6036...,
            // rounded up to 100.61, with a fee of 0.61 shown.
            double fee = 1 - (Double.parseDouble(serviceFeeRate.getAliPay()) / 100);

            payAmount = payAmount / fee;
            // ROUND_UP always rounds away from zero at the second decimal, so the charged amount
            // is never below the grossed-up value.
            payAmount = new BigDecimal(payAmount).setScale(2, BigDecimal.ROUND_UP).doubleValue();

            // The fee is derived from the rounded amount, so fee plus order value equals the
            // amount on the submit button.
            double serviceFee = payAmount - orderInfo.getOrderValue();
            feePriceView.setText(getString(R.string.clinic_pay_fill_order_fee_money, CommonUtils.getDoubleWithDigit(2, serviceFee)));
        }

        totalPriceView.setText(getString(R.string.clinic_pay_fill_order_total_money, CommonUtils.getDoubleWithDigit(2, payAmount)));
        submitButton.setText(getString(R.string.clinic_pay_fill_order_do_pay, CommonUtils.getDoubleWithDigit(2, payAmount)));
    }

    private void payByChoice() {
        // choice mode 2: Alipay ("1"), 1: WeChat Pay ("2")
        if (paymentChoiceView.getChoiceMode() == 2) {
            if (payManager.checkAliPayInstall()) {
                requestPay("1");
            } else {
                showToast(getResources().getString(R.string.appointment_pay_ui_zhifubao_not_installed));
            }
        } else if (paymentChoiceView.getChoiceMode() == 1) {
            if (payManager.isWxInstall()) {
                if (payManager.isWxPaySupported()) {
                    requestPay("2");
                } else {
                    showToast(getResources().getString(R.string.appointment_pay_ui_wechat_version));
                }
            } else {
                showToast(getResources().getString(R.string.appointment_pay_ui_wechat_not_installed));
            }
        }
    }

    private void requestPay(@PayOrderManager.PayWay String payWay) {
        // Multiplies by 100 and formats with no decimal digits, so 100.61 is sent as a whole
        // number of hundredths.
        String amount = CommonUtils.getDoubleWithDigit(0, (payAmount * 100));

        showIndeterminateProgressDialog();
        payOrderManager.commonPayOrder(getContext(), payWay, amount, orderInfo.getOrderInfo(), new OnPayResultListener() {
            @Override
            public void onPayResult(int resultCode) {
                dismissIndeterminateProgressDialog();
                // The progress dialog is dismissed first, and nothing further runs if the screen
                // is already closing.
                if (FillClinicPayOrderUI.this.isFinishing()) {
                    return;
                }
                // Result codes 4 and 3 are treated as success; any other code shows the failure
                // toast and leaves the screen open for another try.
                if (resultCode == 4 || resultCode == 3) {
                    if (!FillClinicPayOrderUI.this.isFinishing())
                        handlePaySuccess();
                } else {
                    ToastUtils.toast(getApplicationContext(), R.drawable.doctor_detail_pay_failed, getResources().getString(R.string.doctor_detail_dialog_failed));
                }
            }
        });
    }

    /*
     * 支付成功之后
     * */
    private void handlePaySuccess() {
        // The callback's orderInfo parameter hides the field, so the detail screen opens with the
        // id of the order that ClinicPayManager returns.
        clinicPayManager.onPaySuccess(orderInfo, new OnResultListener<ClinicPayOrderInfo>() {
            @Override
            public void onResult(int code, ClinicPayOrderInfo orderInfo) {
                if (code == 0) {
                    if (!returnResult) {
                        ClinicOrderDetailUI.startActivity(getContext(), orderInfo.getOrderId());
                    } else {
                        FillClinicPayOrderUI.this.setResult(RESULT_OK);
                    }
                } else {
                    showToast(getString(R.string.net_error));
                }
                // The screen closes after this callback even on a non-zero code, when only the
                // network error toast is shown.
                finish();
            }
        });
    }

    private PaymentChoiceView.OnChoiceModeChangeListener choiceModeListener = new PaymentChoiceView.OnChoiceModeChangeListener() {
        @Override
        public void onChanged(@PaymentChoiceView.PaymentMode int choiceMode) {
            updatePaymentMode(choiceMode);
        }
    };

    private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int itemId) {
            // 8: back button
            if (itemId == HActionBar.FUNCTION_BACK) {
                onBackPressed();
            }

            // Returning false leaves the click unconsumed for any other action-bar handling.
            return false;
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checked before the debounce, so a tap made while offline does not reset
            // lastClickTime.
            if (!NetworkManager.hasNet()) {
                showToast(R.string.data_get_failed);
                return;
            }

            // Taps less than 500 ms after the last accepted one are dropped, so a double tap opens
            // one confirm dialog; the timestamp is updated only for accepted taps.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            showPayConfirmDialog();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without this the PayTimeManager listener would keep updating views of a destroyed
        // activity.
        payTimeManager.removePayTimeByTag(TAG);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(R.string.clinic_pay_fill_order_give_up_tips);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // orderInfo can be null if back is pressed on the frame before readIntentData's
                // finish takes effect; then the screen just closes.
                if (orderInfo != null) {
                    if (!returnResult) {
                        ClinicOrderDetailUI.startActivity(getContext(), orderInfo.getOrderId());
                    } else {
                        FillClinicPayOrderUI.this.setResult(RESULT_OK);
                    }
                }

                finish();
            }
        });
        builder.show();
    }

    private void showPayConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(R.string.clinic_pay_fill_order_pay_warning);
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The payment starts only after this second confirmation, with the mode chosen at
                // that moment.
                payByChoice();
            }
        });
        builder.show();
    }

}
