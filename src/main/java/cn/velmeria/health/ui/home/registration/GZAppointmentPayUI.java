/*
 * Runs the payment screen for a registration order. It reads the order id from the launching
 * intent and fetches the order detail. It then starts a countdown on the remaining pay time and
 * fetches per-channel service fee rates before showing the fee breakdown. The detail request must
 * finish before the rate request starts, because the fee views read both orderDetail and
 * serviceFeeRate; the content stays hidden until the first countdown tick. Choosing a channel
 * recomputes totalFee with or without a commission, and that value, scaled by 100, is what the pay
 * request receives.
 */
package cn.velmeria.health.ui.home.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.GZOrderDetail;
import cn.velmeria.health.manager.NetworkManager;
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
import cn.velmeria.health.view.appointment.CostInfoView;
import cn.velmeria.health.view.appointment.PayCountDownView;
import cn.velmeria.health.view.appointment.PaymentChoiceView;

import java.text.DecimalFormat;

/**
 * 功能:缴费界面
 */

public class GZAppointmentPayUI extends BaseActivity {

    @FindViewById(R.id.appointment_pay_ui_PayCountDownView)
    private PayCountDownView countDownView;
    @FindViewById(R.id.appointment_pay_ui_costInfoView)
    private CostInfoView costInfoView;
    @FindViewById(R.id.appointment_pay_choice_view)
    private PaymentChoiceView paymentChoiceView;
    /**
     * None of the three managers is assigned anywhere in this class; they are expected to be
     * filled in through the HApplication.Manager annotation before onCreate starts the detail
     * request.
     */
    @HApplication.Manager
    private PayManager payManager;
    @HApplication.Manager
    private PayTimeManager payTimeManager;
    @HApplication.Manager
    private PayOrderManager payOrderManager;
    @FindViewById(R.id.appointment_pay_ui_actionbar)
    HActionBar actionBar;
    @FindViewById(R.id.appointment_pay_ui_box)
    LinearLayout contentBox;
    @FindViewById(R.id.appointment_pay_ui_sv)
    private ScrollView scrollView;
    @FindViewById(R.id.appointment_pay_ui_submit_ll)
    LinearLayout submitLayout;
    @FindViewById(R.id.appointment_pay_ui_submit_bt)
    TextView submitButton;

    /**
     * Null until the detail request succeeds; showFeeDetail, resetTotalFee and
     * calculateTotalWithCommission all read it and so may only run after startPayCountDown has
     * stored it.
     */
    private GZOrderDetail orderDetail;

    /**
     * Taken from the "order_id" extra and passed on to the detail request, the pay request and
     * every screen opened from here.
     */
    private String orderId;
    /**
     * Null until the rate request succeeds; selectPaymentMode dereferences it with no check, so a
     * mode may only be applied after loadServiceFeeRate has stored it.
     */
    private GetPayServiceFeeRate.ServiceFeeRate serviceFeeRate;

    private String sourceTag;//if is from FillRegistrationOrderUI ,when back will show confirm dialog
    /**
     * Extra key read in initViews; a caller that puts "FillRegistrationOrderUI" under it gets the
     * leave-confirmation dialog on back press.
     */
    public static String SOURCE_TAG = "sourceTag";
    /**
     * 缴费时间标识
     **/
    public static String PAY_TIME_TAG = "GZAppointmentPayUI";

    //点击缴费类型：默认是使用微信支付
    private String paymentMode = "2";

    //总费用
    private double totalFee;


    //跳转缴费页面
    public static void startActivity(Context context, String orderId) {
        // Only "order_id" is put here, never SOURCE_TAG, so a screen opened through this helper
        // leaves on back press without a confirmation.
        Intent intent = new Intent();
        intent.putExtra("order_id", orderId);
        intent.setClass(context, GZAppointmentPayUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_pay_ui);
        // Injection has to come before initViews and bindListeners, which dereference the
        // annotated view fields; loadOrderDetail runs last so the views are already hidden when
        // the first result arrives.
        ViewInjecter.inject(this);
        initViews();
        bindListeners();
        loadOrderDetail();
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        orderId = getIntent().getStringExtra("order_id");
        // Either extra may be absent; a missing source tag simply means back press leaves
        // directly.
        sourceTag = getIntent().getStringExtra(SOURCE_TAG);

        // These three stay hidden until the first countdown tick calls showContent, so the user
        // never sees an empty fee breakdown.
        contentBox.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        countDownView.setVisibility(View.GONE);
        // The choice listener is bound later in bindListeners, so this preselection does not run
        // choiceModeListener, and paymentMode keeps its "2" default, which is also the value the
        // mode-1 branch maps to.
        paymentChoiceView.setChoiceMode(1);
    }

    private PaymentChoiceView.OnChoiceModeChangeListener choiceModeListener = new PaymentChoiceView.OnChoiceModeChangeListener() {
        @Override
        public void onChanged(int mode) {

            // Maps the view's mode to the code string checked in checkAndPay and sent to the pay
            // request: mode 1 becomes "2" (the WeChat branch) and mode 2 becomes "1" (the Alipay
            // branch); any other mode falls back to "2".
            if (mode == 1) {
                paymentMode = "2";
            } else if (mode == 2) {
                paymentMode = "1";
            } else {
                paymentMode = "2";
            }

            // Recomputes the shown total and commission for the newly chosen channel.
            selectPaymentMode(mode);
        }
    };

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        paymentChoiceView.setOnChoiceModeChangeListener(choiceModeListener);
        submitButton.setOnClickListener(submitClickListener);

        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int viewId) {
                // Every action bar click is treated as back, whatever viewId is, so it goes
                // through the same source-tag confirmation as the hardware back key.
                onBackPressed();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the exact tag "FillRegistrationOrderUI" triggers the confirmation; a null tag or
        // any other value leaves at once.
        if (sourceTag != null) {
            //如果是从挂号填写单页面过来的，返回时要提示
            if (sourceTag.equals("FillRegistrationOrderUI")) {
                showLeaveConfirmDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 请求订单详情
     */
    private void loadOrderDetail() {
        // The progress dialog spans both the detail and rate requests; it is dismissed only in
        // showFeeDetail or onLoadFailed.
        showIndeterminateProgressDialog();
        payOrderManager.getOrderDetail(orderId, new OnResultListener<GZOrderDetail>() {

            @Override
            public void onResult(int resultCode, GZOrderDetail result) {
                // Success needs both resultCode 0 and a non-null detail; the rate request is
                // chained here rather than started in parallel because showFeeDetail reads
                // orderDetail.
                if (resultCode == 0) {
                    if (result != null) {
                        startPayCountDown(result);
                        loadServiceFeeRate();
                    } else
                        onLoadFailed();
                } else {
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * 开始缴费倒计时
     *
     * @param orderDetail
     */
    private void startPayCountDown(GZOrderDetail orderDetail) {
        this.orderDetail = orderDetail;
        // The remaining time is captured once, and each tick shows surplusPayTime minus usedTime;
        // for example, 900 with usedTime 300 displays getShowTime(600).
        final int surplusPayTime = this.orderDetail.getSurplusPayDt();
        payTimeManager.addPayTimeChangeByTag(PAY_TIME_TAG, new OnPayTimeChangeListener() {
            @Override
            public void onPayTimeChange(int usedTime) {
                // A zero remaining time means the order has already expired and takes the same
                // timeout path as a countdown that runs out, for example surplus 900 when usedTime
                // reaches 900.
                if (surplusPayTime != 0) {
                    if (surplusPayTime > usedTime) {
                        countDownView.showCountDownTime(payTimeManager.getShowTime(surplusPayTime - usedTime), getString(R.string.appointment_pay_ui_payment_payment_timeout_message));
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        // The tag is unregistered before the dialog is shown, so this listener is
                        // dropped from payTimeManager, and disabling submit stops a payment on an
                        // expired order.
                        payTimeManager.removePayTimeByTag(PAY_TIME_TAG);
                        countDownView.showCountDownTime(payTimeManager.getShowTime(0), getString(R.string.appointment_pay_ui_payment_payment_timeout_message));
                        submitButton.setEnabled(false);
                        showTimeoutDialog();
                    }
                } else {
                    payTimeManager.removePayTimeByTag(PAY_TIME_TAG);
                    countDownView.showCountDownTime(payTimeManager.getShowTime(0), getString(R.string.appointment_pay_ui_payment_payment_timeout_message));
                    submitButton.setEnabled(false);
                    showTimeoutDialog();
                }
                // Runs on every tick, expired or not, so the page becomes visible with the first
                // callback.
                showContent();
            }
        });
    }

    /**
     * 显示过期后的，点确认后会跳转到详情页
     */
    private void showTimeoutDialog() {

        // A tick can arrive while the activity is already finishing, so no dialog is built in that
        // case.
        if (isActivityFinished()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_title));
        builder.setMessage(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_message));
        builder.setPositiveButton(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_roger),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(getContext(), GZAppointmentDetailUI.class);
                        intent.putExtra("order_id", orderId);
                        // The detail screen is opened and this one finishes right away; setResult
                        // comes before finish so the caller receives RESULT_OK.
                        startActivityForResult(intent, 0x01);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }


    /**
     * 加载费率
     */
    private void loadServiceFeeRate() {
        // Success is again resultCode 0 with a non-null result; either failure closes the screen
        // through onLoadFailed.
        payOrderManager.getPayServiceFeeRate(new OnResultListener<GetPayServiceFeeRate.ServiceFeeRate>() {

            @Override
            public void onResult(int resultCode, GetPayServiceFeeRate.ServiceFeeRate result) {
                if (resultCode == 0) {
                    if (result != null) {
                        serviceFeeRate = result;
                        showFeeDetail();
                    } else {
                        onLoadFailed();
                    }
                } else {
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * 加载失败
     */
    private void onLoadFailed() {
        // Shared exit for both request failures: it dismisses the progress dialog, shows a network
        // toast and closes the page.
        dismissIndeterminateProgressDialog();
        showToast(R.string.net_error);
        finish();
    }

    /**
     * 显示信息 金额，选项
     */
    private void showFeeDetail() {

        // Double.parseDouble throws on a null or non-numeric regFee, and nothing here catches it.
        String registrationFee = formatMoney(orderDetail.getRegFee());

        //特价转诊：显示各项费用，0和空的不显示
        if (orderDetail.getHospitalStyle() == 2) {


            // The commission row starts hidden; selectPaymentMode(1) further down shows it again
            // when the chosen channel charges a fee.
            costInfoView.setCommissionContainerVisible(View.GONE);

            costInfoView.setFeeRegistration(registrationFee);

            // Sums the check costs as floats for this row only; for example, "10.5" and "20" give
            // 30.5, shown as "30.50", and a zero sum hides the check row entirely.
            float totalAmount = 0;
            for (GZOrderDetail.Check temp : orderDetail.getCheckItems()) {
                float checkFee = Float.parseFloat(temp.getCost());
                totalAmount += checkFee;
            }
            if (totalAmount == 0) {
                costInfoView.setCheckContainerVisible(View.GONE);
            } else {
                costInfoView.setCheckContainerVisible(View.VISIBLE);
                costInfoView.setFeeCheck(formatMoney(String.valueOf(totalAmount)));
            }

            //加起来的总金额
            String totalFee = formatMoney(String.valueOf(calculateTotalFee(orderDetail)));
            // This total and button text are provisional, because selectPaymentMode(1) below
            // rewrites both from calculateTotalFee and the fee rate.
            costInfoView.setFeeTotal(totalFee);
            updateSubmitText(totalFee);

            //病历本
            String mrbook = orderDetail.getMedicalBookPrice();
            // Only an empty price or the exact string "0.00" hides the row; any other value is
            // formatted and shown.
            if (TextUtils.isEmpty(mrbook) || mrbook.equals("0.00")) {
                costInfoView.setRecordBookContainerVisible(View.GONE);
            } else {
                costInfoView.setRecordBookContainerVisible(View.VISIBLE);
                costInfoView.setFeeRecordBook(formatMoney(mrbook));
            }

            //就诊卡
            String visitkar = orderDetail.getMedicalCardPrice();
            if (TextUtils.isEmpty(visitkar) || visitkar.equals("0.00")) {
                costInfoView.setVisitKaContainerVisible(View.GONE);
            } else {
                costInfoView.setVisitKaContainerVisible(View.VISIBLE);
                costInfoView.setFeeVisitKa(formatMoney(visitkar));
            }


        } else {
            //非特价转诊，只显示挂号费一项
            costInfoView.setFeeTotal(registrationFee);
            // In this branch only the registration fee is shown, and selectPaymentMode(1) below
            // then replaces the total and button text as well.
            updateSubmitText(registrationFee);
            costInfoView.setFeeRegistration(registrationFee);
        }

        // Builds the channel options from the fetched rates, then applies mode 1 so the shown
        // total matches the default paymentMode "2".
        paymentChoiceView.setPayment(serviceFeeRate);
        selectPaymentMode(1);

        //隐藏等待框
        dismissIndeterminateProgressDialog();
        // Runs only after the content has been filled in, since states 3 and 5 open dialogs over
        // it.
        handlePayState();

    }

    /**
     * 根据订单支付状态处理
     */
    private void handlePayState() {
        // State 0 counts as already paid and jumps straight to the success screen; 3 is awaiting
        // confirmation and 5 is refunded; any other state leaves the page open for payment.
        int payState = orderDetail.getPayState();
        switch (payState) {
            case 0:
                ToastUtils.toast(getApplicationContext(), R.drawable.doctor_detail_pay_success, getResources().getString(R.string.doctor_detail_dialog_success));
                AppointmentSuccessUI.startActivity(getActivity(), orderId);
                setResult(RESULT_OK);
                finish();
                break;
            case 3:
                showPaymentConfirmedDialog();
                break;
            case 5:
                showRefundDialog();
                break;
        }
    }

    /**
     * 显示内容
     */
    private void showContent() {
        // Called on every countdown tick; setting visibility repeatedly is harmless.
        submitLayout.setVisibility(View.VISIBLE);
        contentBox.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
    }


    /**
     * 带手续费的总金额
     *
     * @param feeRateStr
     */
    private void calculateTotalWithCommission(String feeRateStr) {
        // Grosses the total up so that it still covers the base after the percentage fee is
        // deducted. For example, base 100.00 with rate "0.6" gives 10000/0.994 = 10060.36, ceil
        // gives 10061, and totalFee becomes 100.61.
        double totalInHundredths = calculateTotalFee(orderDetail) * 100;
        double feeRate = Double.parseDouble(feeRateStr) / 100;
        // Math.ceil rounds up to the next hundredth, so the gross total never falls below the
        // exact grossed-up value.
        totalFee = Math.ceil(totalInHundredths / (1 - feeRate));
        totalFee = totalFee / 100;
        String totalFeeStr = formatMoney(String.valueOf(totalFee));
        costInfoView.setFeeTotal(totalFeeStr);
        updateSubmitText(totalFeeStr);

        // In the example the commission is 100.61 - 100 = 0.61; when rounding yields no increase
        // the commission is not positive and its row is hidden.
        double commission = totalFee - totalInHundredths / 100;
        if (commission > 0) {
            costInfoView.setFeeCommission(formatMoney(commission + ""));
            costInfoView.setCommissionContainerVisible(View.VISIBLE);
        } else {
            costInfoView.setCommissionContainerVisible(View.GONE);
        }

    }


    /**
     * 格式化金额
     *
     * @param fee
     * @return
     */
    private String formatMoney(String fee) {
        // The "##0.00" pattern always gives two decimals and at least one integer digit, for
        // example "5" becomes "5.00"; DecimalFormat rounds HALF_EVEN by default, and non-numeric
        // input throws NumberFormatException.
        double amount = Double.parseDouble(fee);
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        return decimalFormat.format(amount);
    }

    /**
     * 不收手续费时显示原始费用
     */
    private void resetTotalFee() {
        // Sets the field; the local String of the same name shadows it on the next line, which is
        // why this.totalFee is spelled out there.
        totalFee = calculateTotalFee(orderDetail);
        String totalFee = formatMoney(String.valueOf(this.totalFee));
        costInfoView.setFeeTotal(totalFee);
        updateSubmitText(totalFee);
        costInfoView.setCommissionContainerVisible(View.GONE);
    }

    /**
     * 选择支付方式，同时计算手续费
     *
     * @param mode
     */
    private void selectPaymentMode(@PaymentChoiceView.PaymentMode int mode) {
        // Each rate is compared with the exact string "0"; any other string goes through
        // calculateTotalWithCommission. A mode outside 1 to 3 leaves the total untouched.
        switch (mode) {
            case 1:
                //0 免费
                if (serviceFeeRate.getWxPay().equals("0")) {
                    resetTotalFee();
                } else {
                    calculateTotalWithCommission(serviceFeeRate.getWxPay());
                }
                break;
            case 2:
                if (serviceFeeRate.getAliPay().equals("0")) {
                    resetTotalFee();
                } else {
                    calculateTotalWithCommission(serviceFeeRate.getAliPay());
                }
                break;
            case 3:
                if (serviceFeeRate.getUnionPay().equals("0")) {
                    resetTotalFee();
                } else {
                    calculateTotalWithCommission(serviceFeeRate.getUnionPay());
                }
                break;
        }
    }

    /**
     * Initialised when the activity is constructed, so taps within 500 ms of creation are ignored
     * as well.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * 确定按钮
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The network check comes before the debounce, so an offline tap does not reset
            // lastClickTime.
            if (!NetworkManager.hasNet()) {
                showToast(R.string.data_get_failed);
                return;
            }

            // Taps less than 500 ms after the previous accepted one are dropped, which keeps a
            // double tap from starting two payments.
            if (System.currentTimeMillis() - lastClickTime < 500) {
                return;
            }

            lastClickTime = System.currentTimeMillis();
            checkAndPay();
        }
    };


    /**
     * 校验和支付
     */
    private void checkAndPay() {
        // Each failing branch below dismisses the dialog itself; on the request path it is
        // dismissed in the pay result callback.
        showIndeterminateProgressDialog();

        //微信
        if (paymentMode.equals("2")) {
            if (payManager.isWxInstall()) {
                if (payManager.isWxPaySupported()) {
                    requestPayOrder();
                } else {
                    dismissIndeterminateProgressDialog();
                    showToast(getResources().getString(R.string.appointment_pay_ui_wechat_version));
                }
            } else {
                dismissIndeterminateProgressDialog();
                showToast(getResources().getString(R.string.appointment_pay_ui_wechat_not_installed));
            }
        }
        //支付宝
        if (paymentMode.equals("1")) {
            if (payManager.checkAliPayInstall()) {
                requestPayOrder();
            } else{
                dismissIndeterminateProgressDialog();
                showToast(getResources().getString(R.string.appointment_pay_ui_zhifubao_not_installed));
            }
        }
    }

    /**
     * 支付
     */
    private void requestPayOrder() {
        // totalFee is scaled by 100 and formatted by CommonUtils with a digit count of 0 before
        // being sent as payFee.
        String payFee = CommonUtils.getDoubleWithDigit(0, totalFee * 100);

        payOrderManager.registrationPayOrder(this, paymentMode, payFee, orderId, new OnPayResultListener() {
            @Override
            public void onPayResult(int result) {
                // The result may arrive after the user has left; it is dropped then, so nothing is
                // shown on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                dismissIndeterminateProgressDialog();
                // The result codes mirror the order states in handlePayState: 0 is success, 3 is
                // awaiting confirmation and 5 is refunded; any other code shows a failure toast
                // and keeps the page open for another try.
                if (result == 0) {
                    if (!isFinishing()) {
                        ToastUtils.toast(getApplicationContext(), R.drawable.doctor_detail_pay_success, getResources().getString(R.string.doctor_detail_dialog_success));
                        AppointmentSuccessUI.startActivity(getActivity(), orderId);
                        setResult(RESULT_OK);
                        finish();
                    }

                } else {
                    //待确认结果
                    if (result == 3) {
                        showPaymentConfirmedDialog();
                    } else if (result == 5) {
                        showRefundDialog();
                    } else {
                        //支付失败
                        ToastUtils.toast(getApplicationContext(), R.drawable.doctor_detail_pay_failed, getResources().getString(R.string.doctor_detail_dialog_failed));
                    }

                }

            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from AppointmentSuccessUI's detail request closes this page too and passes
        // RESULT_OK on; other request codes go to the base class.
        if (requestCode == AppointmentSuccessUI.REQUEST_CODE_DETAIL) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 待确认结果
     */
    private void showPaymentConfirmedDialog() {
        // This dialog cannot be cancelled, so its only button is the one way out; it opens the
        // order detail and closes this page.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.appointment_pay_ui_payment_results_confirmed_title));
        builder.setMessage(getResources().getString(R.string.appointment_pay_ui_payment_results_confirmed_message));
        builder.setNegativeButton(getResources().getString(R.string.appointment_pay_ui_payment_results_confirmed_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭当前页面
                GZAppointmentDetailUI.startActivity(GZAppointmentPayUI.this.getActivity(), orderId);
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 支付已退款 状态 弹窗
     */
    private void showRefundDialog() {
        // Reuses the timeout title and button text with the refund message, and leads to the order
        // detail just as the confirmation dialog does.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_title));
        builder.setMessage(getResources().getString(R.string.refund_prompt));
        builder.setNegativeButton(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_roger),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭当前页面
                        GZAppointmentDetailUI.startActivity(GZAppointmentPayUI.this.getActivity(), orderId);
                        setResult(RESULT_OK);
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 当订单产生时，返回预约页面要弹窗确认
     */
    private void showLeaveConfirmDialog() {

        // Cancel only dismisses the dialog; confirm closes the page with RESULT_OK and leaves the
        // order unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.appointment_pay_ui_payment_results_confirmed_remind);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * 更新提交文本
     *
     * @param totalFee
     */
    private void updateSubmitText(String totalFee) {
        // The button label is built by formatting the confirm-payment string resource with the
        // total.
        submitButton.setText(getString(R.string.appointment_pay_ui_confirm_payment, totalFee));
    }

    /**
     * 计算 检验，转诊 病历本 调卡 加起来的总费用
     */
    private double calculateTotalFee(GZOrderDetail orderDetail) {

        //总检验
        double totalAmount = 0;
        //总检验金额
        for (GZOrderDetail.Check temp : orderDetail.getCheckItems()) {
            // Adds the check costs, the optional book and card prices (an empty string counts as
            // 0) and the required regFee. For example, checks 30.5, book "5", card "" and regFee
            // "12" give 47.5; a null check list or a non-numeric price throws.
            double checkFee = Double.parseDouble(temp.getCost());
            totalAmount += checkFee;
        }
        //mr book
        double mrbook = TextUtils.isEmpty(orderDetail.getMedicalBookPrice()) ? 0 : Double.parseDouble(orderDetail.getMedicalBookPrice());
        //medical card
        double visitcard = TextUtils.isEmpty(orderDetail.getMedicalCardPrice()) ? 0 : Double.parseDouble(orderDetail.getMedicalCardPrice());

        //转诊费
        double registrationFee = Double.parseDouble(orderDetail.getRegFee());


        return totalAmount + registrationFee + mrbook + visitcard;

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Unregistering the tag keeps the countdown listener, which touches this activity's views,
        // from being called after destruction.
        payTimeManager.removePayTimeByTag(PAY_TIME_TAG);
        super.onDestroy();
    }


}
