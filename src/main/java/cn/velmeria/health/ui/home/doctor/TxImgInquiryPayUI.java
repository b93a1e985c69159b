/*
 * Runs the payment screen for an unpaid inquiry order. Launch extras are read first, then a
 * service-fee rate is fetched, and the price, commission and pay button are built from it. A
 * countdown from the order's remaining pay time disables payment and forces exit when it runs out.
 * Tapping pay checks the network, filters out rapid repeat taps and checks that the chosen payment
 * app is available before submitting the order. Completion is detected through a shared
 * order-state listener rather than the direct pay callback, and it posts a chat message and opens
 * the message detail screen.
 */
package cn.velmeria.health.ui.home.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.mine.pay.OnPayResultListener;
import cn.velmeria.health.manager.mine.pay.PayManager;
import cn.velmeria.health.manager.msg.InquiryInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.MsgNotificationManager;
import cn.velmeria.health.manager.msg.MsgPayload;
import cn.velmeria.health.manager.msg.MsgReportInfo;
import cn.velmeria.health.manager.msg.sender.TipMsgSender;
import cn.velmeria.health.manager.registration.GetPayServiceFeeRate;
import cn.velmeria.health.manager.registration.OnOrderStateChangeListener;
import cn.velmeria.health.manager.registration.OnPayTimeChangeListener;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.manager.registration.PayTimeManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.common.webview.jspay.ToPayUI;
import cn.velmeria.health.ui.mine.inquiry.InquiryListUI;
import cn.velmeria.health.ui.mine.inquiry.TxImgInquiryDetailUI;
import cn.velmeria.health.ui.msg.MsgDetailUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.ToastUtils;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.appointment.PayCountDownView;
import cn.velmeria.health.view.appointment.PaymentChoiceView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TxImgInquiryPayUI extends BaseActivity {
    /**
     * Also used as the key for this screen's pay-time subscription, so the same string must be
     * used to add and remove it.
     */
    private static final String TAG = "TxImgInquiryPayUI";

    /**
     * Extra keys shared by startActivity and initData; the inquiry-source extra uses a literal key
     * instead, which must match in both places.
     */
    private static final String EXTRA_INQUIRY_TYPE_KEY = "key_tx_inquiry_type";
    private static final String EXTRA_INQUIRY_INFO_KEY = "key_tx_inquiry_info";
    private static final String EXTRA_INQUIRY_TAG_KEY = "key_tx_inquiry_tag";

    @FindViewById(R.id.inquiry_pay_ui_HActionBar)
    private HActionBar          actionBar;
    @FindViewById(R.id.inquiry_pay_ui_PayCountDownView)
    private PayCountDownView    countDownView;
    @FindViewById(R.id.inquiry_pay_ui_doc_name)
    private TextView            docNameView;
    @FindViewById(R.id.inquiry_pay_ui_cost)
    private TextView            costView;
    @FindViewById(R.id.inquiry_pay_ui_PaymentChoiceView)
    private PaymentChoiceView   paymentChoiceView;
    @FindViewById(R.id.inquiry_pay_ui_submit_btn)
    private TextView            submitButton;
    @FindViewById(R.id.inquiry_pay_ScrollView)
    private ScrollView          scrollView;
    @FindViewById(R.id.inquiry_pay_ui_commission_container)
    private LinearLayout        commissionContainer;
    @FindViewById(R.id.inquiry_pay_ui_commission_tv)
    private TextView            commissionView;
    @FindViewById(R.id.inquiry_type)
    private TextView            inquiryTypeView;
    @FindViewById(R.id.inquiry_pay_vip)
    private LinearLayout        vipContainer;
    @FindViewById(R.id.inquiry_pay_ui_vip)
    private TextView            vipView;
    @FindViewById(R.id.inquiry_pay_ui_vip_cost)
    private TextView            vipCostView;
    @FindViewById(R.id.discounts)
    private RelativeLayout      discountsView;
    @HApplication.Manager
    private PayOrderManager     payOrderManager;
    @HApplication.Manager
    private PayManager          payManager;
    @HApplication.Manager
    private PayTimeManager payTimeManager;
    @HApplication.Manager
    private MsgManager          msgManager;
    @HApplication.Manager
    private FamilyManager       familyManager;

    /**
     * Null until requestServiceFeeRate succeeds, so the listeners that read it can only react
     * after the payment view has been shown.
     */
    private GetPayServiceFeeRate.ServiceFeeRate serviceFeeRate;
    private TxImgInquiryInfo    inquiryInfo;                        //问诊详情信息类
    private double              inquiryPrice;                       //实际支付的问诊费用（包括佣金）
    /**
     * Starts as "2" to match choice mode 1 and the wx rate used in initPaymentView; the mode
     * listener rewrites it to "2" or "1", and startPay branches on it.
     */
    private String              payType         = "2";               //支付类型
    private int                 inquiryType;                        //问诊类型（图文/挂号）
    private InquiryFrom         inquiryFrom;                        //问诊来源
    private String              inquiryTag;                         //问诊标签
    /**
     * Starts at construction time, so a pay tap in the first 500 ms after the screen is created is
     * also ignored.
     */
    private long                lastPayClickTime= System.currentTimeMillis();

    /**
     * The inquiry info goes in as a Serializable and the source as a Parcelable, matching how
     * initData reads them back.
     */
    public static void startActivity(Activity activity, InquiryFrom inquiryFrom, String inquiryTag, TxImgInquiryInfo info, int inquiryType) {
        Intent intent = new Intent(activity, TxImgInquiryPayUI.class);
        intent.putExtra(EXTRA_INQUIRY_TYPE_KEY, inquiryType);
        intent.putExtra(EXTRA_INQUIRY_INFO_KEY, info);
        intent.putExtra("inquiry_from", inquiryFrom);
        intent.putExtra(EXTRA_INQUIRY_TAG_KEY, inquiryTag);
        activity.startActivity(intent);
    }

    /**
     * Passes -1 as the inquiry type, so initData shows the second type label, the one for anything
     * other than 1.
     */
    public static void startActivity(Activity activity, InquiryFrom inquiryFrom, String inquiryTag, TxImgInquiryInfo info) {
        startActivity(activity, inquiryFrom, inquiryTag, info, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_inquiry_pay);
        ViewInjecter.inject(this);
        // Hides the button and scroll area until the fee rate arrives, so no price can be paid
        // before it has been calculated.
        setBottomVisibility(View.GONE);
        initData();
        // initData has already called finish when the info extra is missing; returning here stops
        // listeners and the network request from touching null info.
        if (inquiryInfo == null) {
            return;
        }
        initListeners();
        requestServiceFeeRate();
    }

    @Override
    protected void onDestroy() {
        // Runs even when initListeners was skipped, so removal must tolerate a tag or listener
        // that was never added.
        payTimeManager.removePayTimeByTag(TAG);
        payOrderManager.removeOnOrderStateChangeListener(orderStateListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Normalising null to an empty string lets the equals calls below run without a null
        // check; an empty or unknown tag falls through to the default back behaviour.
        if (inquiryTag == null) {
            inquiryTag = "";
        }

        // Only a launch from the interview screen asks for confirmation; every other tag closes
        // the screen at once.
        if (inquiryTag.equals(MsgInterviewUI.TAG)) {
            showBackDialog();
        }else if (inquiryTag.equals(InquiryListUI.TAG)) {
            super.onBackPressed();
        }else if (inquiryTag.equals(TxImgInquiryDetailUI.TAG)) {
            super.onBackPressed();
        }else {
            // 判断返回键可用的情况
            super.onBackPressed();
        }
    }

    private void requestServiceFeeRate() {
        showIndeterminateProgressDialog();
        payOrderManager.getPayServiceFeeRate(new OnResultListener<GetPayServiceFeeRate.ServiceFeeRate>() {
            @Override
            public void onResult(int resultCode, GetPayServiceFeeRate.ServiceFeeRate result) {
                dismissIndeterminateProgressDialog();
                // A failed request or an empty result closes the screen, because without a rate
                // the price and button cannot be built.
                if (resultCode != 0 || result == null) {
                    showToast(R.string.net_error);
                    finish();
                    return;
                }

                setBottomVisibility(View.VISIBLE);
                serviceFeeRate = result;
                initPaymentView();
            }
        });
    }

    private void initPaymentView() {
        paymentChoiceView.setPayment(serviceFeeRate);
        // Mode 1 pairs with the default payType "2" and the wx rate passed below, so the first
        // view shown agrees with the field defaults.
        paymentChoiceView.setChoiceMode(1);
        updatePriceView(serviceFeeRate.getWxPay());
    }

    /**
     * Each call recomputes inquiryPrice from the base price, so switching modes never piles one
     * commission on top of another.
     */
    private void updatePriceView(String rate) {
        inquiryPrice = Double.parseDouble(inquiryInfo.getInquiryPrice());

        // An empty or zero rate means no commission: inquiryPrice stays the base price and the
        // commission row is hidden.
        if (TextUtils.isEmpty(rate) || Double.parseDouble(rate) == 0) {
            commissionContainer.setVisibility(View.GONE);
        } else {
            commissionContainer.setVisibility(View.VISIBLE);
            // 按费率加上手续费，以分为单位向上取整
            double realCost = inquiryPrice * 100;
            inquiryPrice = (float) Math.ceil(realCost / (1 - (Double.parseDouble(rate) / 100)));
            inquiryPrice = inquiryPrice / 100.0;

            double commission = inquiryPrice - ( realCost / 100.0);
            commissionView.setText(getString(R.string.custom_view_appointment_hospital_info_fee_total_statistics_plus, formatPrice("" + commission)));
        }

        String price = formatPrice(String.valueOf(inquiryPrice));
        // The cost and vip labels show the base price; only the confirm button shows the
        // commission-inclusive price.
        costView.setText(getContext().getString(R.string.custom_view_appointment_hospital_info_fee_total_statistics, formatPrice(inquiryInfo.getInquiryPrice())));

        vipView.setText(getContext().getString(R.string.custom_view_appointment_hospital_info_fee_total_statistics, formatPrice(inquiryInfo.getInquiryPrice())));
        vipCostView.setText(getContext().getString(R.string.item_card_package_cash_original, formatPrice(inquiryInfo.getOriginalPrice())));

        setConfirmButtonText(price);
    }

    private void setConfirmButtonText(String price) {
        submitButton.setText(getString(R.string.appointment_pay_ui_confirm_payment, price));
    }

    /**
     * Throws if the string is empty or not numeric. "##0.00" keeps at least one integer digit and
     * two decimals, so 0.07 stays "0.07" and 1006.5 becomes "1006.50".
     */
    private String formatPrice(String price) {
        double amount = Double.parseDouble(price);
        return new DecimalFormat("##0.00").format(amount);
    }

    private void setBottomVisibility(@ToPayUI.ViewVisible int visibility) {
        submitButton.setVisibility(visibility);
        scrollView.setVisibility(visibility);
    }

    private void initListeners() {
        // Captured once at setup; every tick measures the remaining time against this starting
        // value rather than a fresh value from the order.
        final int surplusPayDt = inquiryInfo.getSurplusPayDt();
        countDownView.showCountDownTime(payTimeManager.getShowTime(surplusPayDt), getString(R.string.tx_inquiry_pay_overtime));
        payTimeManager.addPayTimeChangeByTag(TAG, new OnPayTimeChangeListener() {
            @Override
            public void onPayTimeChange(int newTime) {
                // A zero remaining time on entry times out on the first tick, whatever newTime is.
                if (surplusPayDt == 0) {
                    payTimeManager.removePayTimeByTag(TAG);
                    countDownView.showCountDownTime(payTimeManager.getShowTime(0), getString(R.string.tx_inquiry_pay_overtime));
                    submitButton.setEnabled(false);
                    showTimeoutDialog();
                    return;
                }
                // newTime is subtracted from the starting allowance. With 900 available and
                // newTime 30 the display shows 870; once newTime reaches 900 the timer is removed,
                // pay is disabled and the timeout dialog appears.
                if (surplusPayDt > newTime) {
                    countDownView.showCountDownTime(payTimeManager.getShowTime(surplusPayDt - newTime), getString(R.string.tx_inquiry_pay_overtime));
                } else {
                    payTimeManager.removePayTimeByTag(TAG);
                    countDownView.showCountDownTime(payTimeManager.getShowTime(0), getString(R.string.tx_inquiry_pay_overtime));
                    submitButton.setEnabled(false);
                    showTimeoutDialog();
                }
            }
        });

        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int clickedId) {
                // Routes the action-bar back button through onBackPressed so the same tag-based
                // confirmation applies.
                if (clickedId == HActionBar.FUNCTION_BACK) {
                    onBackPressed();
                    return false;
                }

                return true;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断网络错误会引起的数据获取失败
                if (!NetworkManager.hasNet()) {
                    showToast(R.string.data_get_failed);
                    return;
                }

                //解决点击后迅速重复点击的问题
                if(System.currentTimeMillis()-lastPayClickTime<500){
                    return;
                }

                lastPayClickTime = System.currentTimeMillis();
                startPay();
            }
        });

        paymentChoiceView.setOnChoiceModeChangeListener(new PaymentChoiceView.OnChoiceModeChangeListener() {
            @Override
            public void onChanged(@PaymentChoiceView.PaymentMode int mode) {
                // Each mode sets both the pay type sent to the server and the rate used to price
                // it; other mode values change neither.
                if (mode == 1) {
                    payType = "2";
                    updatePriceView(serviceFeeRate.getWxPay());

                } else if (mode == 2) {
                    payType = "1";
                    updatePriceView(serviceFeeRate.getAliPay());
                }
            }
        });

        // Payment success arrives through this shared listener, which must be removed in onDestroy
        // to avoid calls into a destroyed screen.
        payOrderManager.addOnOrderStateChangeListener(orderStateListener);
    }

    private void startPay() {
        // Each branch checks that its payment app is available before doPay; a payType other than
        // "1" or "2" does nothing.
        if (payType.equals("2")) {
            if (!payManager.isWxInstall()) {
                showToast(getResources().getString(R.string.appointment_pay_ui_wechat_not_installed));

            } else if (!payManager.isWxPaySupported()) {
                showToast(getResources().getString(R.string.appointment_pay_ui_wechat_version));

            } else {
                doPay();
            }
        } else if (payType.equals("1")) {
            if (!payManager.checkAliPayInstall()) {
                showToast(getResources().getString(R.string.appointment_pay_ui_zhifubao_not_installed));

            } else {
                doPay();
            }
        }
    }

    private void showTimeoutDialog() {
        // Skips the dialog when no activity is available, since the builder needs a live context.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_title));
        builder.setMessage(R.string.tx_inquiry_pay_overtime);
        builder.setNegativeButton(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_roger), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so the user can only leave through the button, which closes the screen.
        builder.setCancelable(false);
        builder.create().show();
    }

    private OnOrderStateChangeListener orderStateListener = new OnOrderStateChangeListener() {
        @Override
        public void onOrderDelete(String orderNo) {

        }

        @Override
        public void onOrderStateChange(String orderNo, @PayOrderManager.OrderState int orderState) {

        }

        @Override
        public void onOrderPayStateChange(String orderNo, @PayOrderManager.JsPayState int state) {
            // The listener hears about all orders; only events for this inquiry's order number are
            // handled.
            if (!orderNo.equals(inquiryInfo.getOrderInfo())) {
                return;
            }

            // States 4 and 3 are the same codes doPay does not report as failures. The inquiry is
            // marked with state 1 and pay state 0, and the countdown is stopped so it cannot raise
            // the timeout dialog during the success flow.
            if (state == 4 || state == 3) {
                inquiryInfo.setInquiryState(1);
                inquiryInfo.setPayState(0);
                payTimeManager.removePayTimeByTag(TAG);
                finishPaySuccess();
            }
        }
    };

    private void doPay() {
        // Sends the price in hundredths with zero digits requested, e.g. 10.07 becomes 1007, so
        // the amount charged includes the commission.
        String payFee = CommonUtils.getDoubleWithDigit(0, inquiryPrice * 100);
        String orderNo = inquiryInfo.getOrderInfo();

        showIndeterminateProgressDialog();
        payOrderManager.commonPayOrder(getContext(), payType, payFee, orderNo, new OnPayResultListener() {
            @Override
            public void onPayResult(int result) {
                dismissIndeterminateProgressDialog();
                // Once the screen is closing, the result is not shown; the success path itself is
                // driven by orderStateListener, not by this callback.
                if (isFinishing()) {
                    return;
                }

                // Only results other than 4 and 3 show the failure toast; success gives no
                // feedback here.
                if (result != 4 && result != 3) {
                    ToastUtils.toast(getApplicationContext(), R.drawable.doctor_detail_pay_failed, getResources().getString(R.string.doctor_detail_dialog_failed));
                }

            }
        });
    }

    private void finishPaySuccess() {
        // Turns off the in-app notification before posting the local message.
        getManager(MsgNotificationManager.class).setShouldShowInnerNotification(false);

        // Referral launches send a tip message built from the insert time, inquiry id and success
        // text; all others build a local message from the inquiry contents and images.
        if ("ReferralBubble".equals(inquiryTag)) {
            new TipMsgSender(inquiryInfo.getInsertDt(), Long.valueOf(inquiryInfo.getInquiryId()), getString(R.string.msg_referral_success_tip)).start();

        } else {
            MsgPayload msgPayload = msgManager.getMsgPayload(buildInquiryInfo(), inquiryInfo.getPatientConditionImg());
            msgManager.buildFalseMsg(inquiryInfo.getInsertDt(), Long.parseLong(inquiryInfo.getInquiryId()), inquiryInfo.getInquiryType(), msgPayload);
        }

        // The one-second delay gives the posted message time before the detail screen opens and
        // this one finishes.
        HHandlerProxy.postDelayed(new Runnable() {
            @Override
            public void run() {
                MsgDetailUI.startActivity(getContext(), Long.parseLong(inquiryInfo.getInquiryId()));
                finish();
            }
        }, 1000);

    }

    private InquiryInfo buildInquiryInfo() {
        InquiryInfo info = new InquiryInfo();
        // Doctor, doctor user and patient ids must be numeric strings; Integer.parseInt throws on
        // anything else, and that would abort the success flow.
        info.setDocId(Integer.parseInt(inquiryInfo.getDocId()));
        info.setDocUid(Integer.parseInt(inquiryInfo.getDocUserId()));
        info.setPatientInfo(buildPatientInfo());
        info.setContent(inquiryInfo.getPatientCondition());
        info.setInquiryFrom(inquiryFrom);
        info.setMsgReportInfo(buildReportInfo(inquiryInfo.getMsgContent()));

        List<InquiryInfo.InquiryImgFile> imgFiles = new ArrayList<>();
        // Each condition image path becomes a file entry with only its server path set, in the
        // same order.
        for (String imgPath : inquiryInfo.getPatientConditionImg()) {
            InquiryInfo.InquiryImgFile imgFile = new InquiryInfo.InquiryImgFile();
            imgFile.setServerPath(imgPath);
            imgFiles.add(imgFile);
        }
        info.setFileList(imgFiles);
        return info;
    }

    private PatientInfo buildPatientInfo() {
        PatientInfo patientInfo = new PatientInfo();
        patientInfo.setId(Integer.parseInt(inquiryInfo.getPatientId()));
        patientInfo.setName(inquiryInfo.getPatientName());
        patientInfo.setSex(inquiryInfo.getPatientSex());
        patientInfo.setAge(inquiryInfo.getPatientAge());
        // Only the birthday comes from the stored family member; if no member matches the id, the
        // birthday stays unset.
        PatientInfo info = familyManager.getFamilyMemberById(Integer.parseInt(inquiryInfo.getPatientId()));
        if (info != null) {
            patientInfo.setBirthday(info.getBirthday());
        }
        return patientInfo;
    }

    /**
     * Copies the report fields from the message content's payload keys into a new report info
     * object, reading each key with its own typed getter.
     */
    private MsgReportInfo buildReportInfo(String msgContent) {
        MsgPayload msgPayload = new MsgPayload(msgContent);
        MsgReportInfo reportInfo = new MsgReportInfo();

        int reportType = msgPayload.getInt("rt");
        reportInfo.setReportId(msgPayload.getString("rpid"));
        reportInfo.setReportType(reportType);
        reportInfo.setReportPatientGender(msgPayload.getInt("rpg"));
        reportInfo.setReportUrl(msgPayload.getString("rpurl"));
        reportInfo.setReportInsertTime(msgPayload.getLong("rit"));
        reportInfo.setReportPatientName(msgPayload.getString("rpn"));
        reportInfo.setReportHospitalName(msgPayload.getString("rh"));
        reportInfo.setReportHospitalImage(msgPayload.getString("rhi"));
        return reportInfo;
    }

    private void initData() {
        // Reads all extras before the null check so the fields are set even when the screen closes
        // at once.
        inquiryInfo = (TxImgInquiryInfo) getIntent().getSerializableExtra(EXTRA_INQUIRY_INFO_KEY);
        inquiryType = getIntent().getIntExtra(EXTRA_INQUIRY_TYPE_KEY, -1);
        inquiryTag = getIntent().getStringExtra(EXTRA_INQUIRY_TAG_KEY);
        inquiryFrom = (InquiryFrom) getIntent().getParcelableExtra("inquiry_from");
        if (inquiryInfo == null) {
            finish();
            return;
        }

        //展示
        docNameView.setText(inquiryInfo.getDocName());

        String price = inquiryInfo.getInquiryPrice();
        String vipPrice = inquiryInfo.getOriginalPrice();

        // Type 1 gets the registration-consult label; any other value, including the default -1,
        // gets the disease-consult label.
        if (inquiryType == 1) {
            inquiryTypeView.setText("挂号咨询");
        }else {
            inquiryTypeView.setText("疾病问医");
        }
        // The vip and discount views appear only when both prices are present and the original
        // price is higher than the price charged; otherwise just the plain cost is shown.
        if (!(TextUtils.isEmpty(price) || TextUtils.isEmpty(vipPrice)) && Float.parseFloat(vipPrice) > Float.parseFloat(price)) {
            costView.setVisibility(View.GONE);
            vipContainer.setVisibility(View.VISIBLE);
            discountsView.setVisibility(View.VISIBLE);

        }else {
            costView.setVisibility(View.VISIBLE);
            vipContainer.setVisibility(View.GONE);
            discountsView.setVisibility(View.GONE);
        }
    }

    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.tx_inquiry_pay_back_dialog_msg);
        // A null listener lets the cancel button just close the dialog and keep the payment screen
        // open.
        builder.setNegativeButton(R.string.dialog_cancel , null);

        builder.setPositiveButton(R.string.dialog_sure , new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }
}
