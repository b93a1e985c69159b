/*
 * Shows one appointment order, fetched by the id passed in the launching intent, and lets the user
 * act on it. onCreate reads the id, injects views and calls loadOrderDetail. Its async result
 * stores the order in orderDetail, then bindOrderDetail fills the hospital, patient, card, package
 * and fee views, seeds the payment countdown and picks the state icon and buttons in
 * updateOrderState. While an online payment is pending, countDownHandler ticks once a second and
 * reloads the order when time runs out. Cancel, delete, pay, rebook and call-service clicks act on
 * the same orderId, and a successful cancel reloads the whole screen.
 */
package cn.velmeria.health.ui.home.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.GZOrderDetail;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.TriageQRCodeView;
import cn.velmeria.health.view.appointment.CardInfoView;
import cn.velmeria.health.view.appointment.ChildInfoView;
import cn.velmeria.health.view.appointment.CostInfoView;
import cn.velmeria.health.view.appointment.HospitalInfoView;
import cn.velmeria.health.view.appointment.MedicalVoucherView;
import cn.velmeria.health.view.appointment.OrderStateView;
import cn.velmeria.health.view.appointment.PatientInfoView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class GZAppointmentDetailUI extends BaseActivity {

    public static final String TAG = "GZAppointmentDetailUI";
    public static final String ORDER_ID = "order_id";

    /**
     * Request code used when opening the payment screen; onActivityResult does not check it, so
     * any RESULT_OK return closes this screen.
     */
    public static final int PAY_REQUEST = 1;

    /**
     * Message id for the countdown ticks, so removeMessages can drop pending ticks without
     * touching other messages.
     */
    private static final int COUNT_DOWN_WHAT = -1000;

    /**
     * Set once in onCreate and reused by every server call and by the pay intent.
     */
    private String orderId;
    private String serviceTel;

    // 剩余支付时间
    private int remainingSeconds = 30 * 60;

    // 进入界面时间
    private long startTime;

    /**
     * todayDate is built as yyyyMMdd and compared as a plain string to shiftDate in cancel(), so
     * online cancel is blocked only when the order's shift date string has that same form and
     * matches today.
     */
    private String todayDate;
    private String shiftDate;

    @HApplication.Manager
    private PayOrderManager payOrderManager;

    @FindViewById(R.id.gz_appointment_detail_actionbar)
    private HActionBar actionBar;

    // ================================================以下是病人信息==========

    @FindViewById(R.id.gz_appointment_detail_patientinfo)
    private PatientInfoView patientInfoView;
    @FindViewById(R.id.gz_appointment_detail_childinfo_view)
    private ChildInfoView childInfoView;

    // ================================================以下是套餐信息==========
    @FindViewById(R.id.gz_appointment_detail_package_view)
    private RelativeLayout packageView;
    @FindViewById(R.id.gz_appointment_detail_package_name)
    private TextView packageNameText;

    // ================================================以下是卡信息====================================================
    @FindViewById(R.id.gz_appointment_detail_cardinfo)
    private CardInfoView cardInfoView;

    // ================================================以下是订单信息==========
    @FindViewById(R.id.gz_appointment_detail_orderid)
    private TextView orderIdText;
    @FindViewById(R.id.gz_appointment_detail_ordertime)
    private TextView orderTimeText;

    // ================================================以下是当前订单状态内容==========
    @FindViewById(R.id.gz_appointment_detail_orderstate)
    private OrderStateView orderStateView;


    @FindViewById(R.id.gz_appointment_detail_hospitalinfo_container)
    private LinearLayout hospitalInfoContainer;


    @FindViewById(R.id.gz_appointment_detail_hospitalinfo)
    private HospitalInfoView hospitalInfoView;

    // 联系客服
    @FindViewById(R.id.gz_appointment_detail_button_connect_service_rl)
    private RelativeLayout connectServiceLayout;
    // 按钮布局-取消
    @FindViewById(R.id.gz_appointment_detail_button_cancle_rl)
    private RelativeLayout cancelLayout;
    @FindViewById(R.id.gz_appointment_detail_button_cancle_bt)
    private Button cancelButton;
    @FindViewById(R.id.gz_appointment_detail_button_again_bt)
    private Button againButton;

    // 按钮布局-支付
    @FindViewById(R.id.gz_appointment_detail_button_pay_rl)
    private RelativeLayout payLayout;
    @FindViewById(R.id.gz_appointment_detail_button_pay_pay_bt)
    private Button payButton;

    // ================================================以下是当前费用信息==========
    @FindViewById(R.id.gz_appointment_detail_costInfoView)
    private CostInfoView costInfoView;

    @FindViewById(R.id.gz_appointment_detail_medicalVoucherView)
    private MedicalVoucherView medicalVoucherView;

    @FindViewById(R.id.gz_appointment_detail_record_book_rl)
    private RelativeLayout recordBookLayout;

    @FindViewById(R.id.gz_appointment_detail_TriageQRCodeView)
    private TriageQRCodeView triageQrCodeView;

    @FindViewById(R.id.appointment_detail_record_book_money)
    private TextView recordBookMoneyText;

    // 纸质病历
    @FindViewById(R.id.appointment_detail_record_book_checkBox)
    private ImageView recordBookCheckBox;

    /**
     * Null until the first successful load; click handlers that read it, such as againAppointment,
     * run only after binding.
     */
    private GZOrderDetail orderDetail;

    /**
     * The caller receives RESULT_OK under request code 201 when this screen is left by back, by
     * action-bar function 8, or after a successful delete.
     */
    public static void startActivity(Activity context, String orderId) {
        // The order id travels under ORDER_ID, the same key onCreate reads back.
        final Intent intent = new Intent();
        intent.putExtra(ORDER_ID, orderId);
        intent.setClass(context, GZAppointmentDetailUI.class);
        context.startActivityForResult(intent, AppointmentSuccessUI.REQUEST_CODE_DETAIL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gz_appointment_detail);

        // No default is applied, so a missing extra leaves orderId null and it is passed as is to
        // the manager.
        orderId = getIntent().getStringExtra(ORDER_ID);

        // Runs after setContentView and before loadOrderDetail and initActionBar, which read the
        // annotated view fields.
        ViewInjecter.inject(this);

        loadOrderDetail();

        initActionBar();
    }

    /**
     * Only FUNCTION_BACK is handled; returning false for every function leaves the listener's
     * return value the same in all cases.
     */
    private void initActionBar() {
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int function) {
                // Function 8 leaves the same way as the back key: it sets RESULT_OK, opens the
                // record list and closes this screen.
                switch (function) {
                    case HActionBar.FUNCTION_BACK:
                        setResult(RESULT_OK);
                        GZAppointmentRecordUI.startActivity(getContext());
                        finish();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * May be called again after a cancel or when the countdown ends; each call rebinds the whole
     * screen from a fresh order.
     */
    private void loadOrderDetail() {
        showIndeterminateProgressDialog();
        payOrderManager.getOrderDetail(orderId, new OnResultListener<GZOrderDetail>() {
            @Override
            public void onResult(int resultCode, GZOrderDetail result) {
                onOrderDetailResult(resultCode, result);
            }

            public void onOrderDetailResult(int resultCode, GZOrderDetail detail) {
                dismissIndeterminateProgressDialog();
                // Result code 0 is success, -1 shows a network-error toast, and any other code
                // shows a timeout toast; both failure paths close the screen.
                if (resultCode == 0) {
                    // 加载信息成功
                    hospitalInfoContainer.setVisibility(View.VISIBLE);
                    orderDetail = detail;
                    bindOrderDetail();
                } else if (resultCode == -1) {
                    showToast(R.string.net_error);
                    finish();
                } else {
                    showToast(R.string.fragment_reservation_time_timeout);
                    finish();
                }
            }
        });
    }

    /**
     * Order matters: bindOrderInfo runs first and may show cardInfoView, then the medical-card
     * check below can hide it again. The countdown start time and the date pair are set before
     * updateOrderState, which may start the ticks.
     */
    private void bindOrderDetail() {
        bindOrderInfo();

        // 当cardNo不为空，则为成人
        // 否则为儿童挂号
        if (orderDetail.getCertificateNo().equals("")) {
            // An empty certificate number selects the child layout, which shows the proxy contact,
            // and any other value selects the adult layout, which shows it as the ID.
            bindChildPatient();
        } else {
            bindAdultPatient();
        }

        // The card view is hidden only when a list is present and holds neither type 1 nor type 2;
        // a null list leaves its visibility as bindOrderInfo set it.
        List<Integer> medicalCards = orderDetail.getMedicalCardTypes();
        if (medicalCards != null && !medicalCards.contains(1) && !medicalCards.contains(2)) {
            cardInfoView.setVisibility(View.GONE);
        }


        // The server value is used as whole seconds. For example, 125 shows as 02 and 05 on the
        // pay button before the first tick.
        remainingSeconds = orderDetail.getSurplusPayDt();
        updateCountDown();

        // Wall-clock reference for the countdown handler, which stops once real elapsed seconds
        // reach getSurplusPayDt even if delayed ticks leave remainingSeconds above zero.
        startTime = System.currentTimeMillis();

        todayDate = DateUtils.getCurrentDateAccordingInputType("yyyyMMdd");
        shiftDate = orderDetail.getShiftDate();

        // 更新状态
        updateOrderState();
    }

    // 绑定订单基础数据
    private void bindOrderInfo() {
        //刚需就医Code
        String qrCodeUrl = orderDetail.getQrCodeUrl();
        // The QR view is shown only for a non-empty URL and is hidden otherwise.
        if (qrCodeUrl != null && !TextUtils.isEmpty(qrCodeUrl)) {
            triageQrCodeView.setVisibility(View.VISIBLE);
            triageQrCodeView.showQrCode(qrCodeUrl);
        } else {
            triageQrCodeView.setVisibility(View.GONE);
        }
        //客服电话
        serviceTel = orderDetail.getServiceTel();
        //获取就医凭证
        medicalVoucherView.addMedicalVoucher(orderDetail.getMedicalVoucher());

        hospitalInfoView.setHospital(orderDetail.getHospitalName());
        hospitalInfoView.setAddress(orderDetail.getClinicAddr());


        // The appointment date string is passed both to dateFormat and to getWeeks, so it feeds
        // both the date text and the weekday text.
        String dataFormat = DateUtils.dateFormat(orderDetail.getShiftDate());// 预约时间服务时间
        String weeks = DateUtils.getWeeks(orderDetail.getShiftDate());//根据日期格式获取星期
        String shiftArea;
        // Time range 1, 2 and 3 pick the morning, afternoon and night labels; any other value
        // falls back to the all-day label.
        switch (orderDetail.getTimeRange()) {
            case 1:
                shiftArea = getString(R.string.appointment_doctor_detail_morning);
                break;
            case 2:
                shiftArea = getString(R.string.appointment_doctor_detail_afternoon);
                break;
            case 3:
                shiftArea = getString(R.string.appointment_doctor_detail_night);
                break;
            default:
                shiftArea = getString(R.string.appointment_doctor_detail_all_day);
                break;
        }

        String timeSign = orderDetail.getTimeSection();//服务时间段
        String currentNum;
        // The queue number is added only when igsOrder is non-null, non-empty and not "0";
        // otherwise the time line ends with an empty part.
        if (orderDetail.igsOrder != null && !orderDetail.igsOrder.equals("") && !orderDetail.igsOrder.equals("0")) {
            currentNum = getString(R.string.appointment_success_number, orderDetail.igsOrder);
        } else {
            currentNum = "";
        }

        // Parts are joined with double spaces, except weeks and shiftArea, which are placed
        // directly together.
        hospitalInfoView.setTime(dataFormat + "  " + weeks + shiftArea + "  " + timeSign + "  " + currentNum);

        hospitalInfoView.setDoctor(orderDetail.getHdeptName() + "  " + orderDetail.getExpertName());
        hospitalInfoView.setType(orderDetail.getClinicName());

        String cardCost = orderDetail.getMedicalCardPrice();
        String cardName;
        // getWidgetId must parse as an int or this throws. 1 and 2 pick the personal and hospital
        // card names, and any other value uses the no-card name.
        switch (Integer.parseInt(orderDetail.getWidgetId())) {
            case 1:  // CardInfo.medicalCardType_Person
                cardName = getString(R.string.appointment_info_patient_card_persion);
                break;
            case 2: // CardInfo.medicalCardType_HosAcc
                cardName = getString(R.string.appointment_info_patient_card_hospital);
                break;
            default:
                cardName = getString(R.string.appointment_info_patient_card_no);
                if (orderDetail.getHospitalStyle() == 2) {

                    // A card price counts as zero when it is "0.00", "0" or "0.0". Only a non-null
                    // price other than these shows the buy-card section, and it must parse as a
                    // float.
                    if (cardCost != null && !cardCost.equals("0.00") && !cardCost.equals("0") && !cardCost.equals("0.0")) {
                        cardInfoView.setVisibility(View.VISIBLE);
                        cardInfoView.setBuyCardMoney(Float.parseFloat(cardCost));
                        cardInfoView.setBuyCardBg(null);
                        cardInfoView.setBuyCardImg(R.drawable.ic_registration_detail_buy_yes);
                        // The raw 0 and 8 passed here match the values of View.VISIBLE and
                        // View.GONE.
                        cardInfoView.setBuyCardRlVisible(0);
                        cardInfoView.setTitleDividerVisible(2);
                    } else {
                        cardInfoView.setBuyCardRlVisible(8);
                        cardInfoView.setTitleDividerVisible(1);
                    }

                } else {
                    cardInfoView.setBuyCardRlVisible(8);
                    cardInfoView.setTitleDividerVisible(1);
                }
                break;
        }
        cardInfoView.setCardName(cardName);
        cardInfoView.cardNameDrawShow(false);
        cardInfoView.setCardId(orderDetail.getWidgetValue());


        // Only the first check item is used, and only as the package line and the check fee; any
        // further items are ignored.
        GZOrderDetail.Check checkItem = null;
        String recordBookMoney;
        if (orderDetail.getCheckItems().size() > 0) {
            checkItem = orderDetail.getCheckItems().get(0);
        }
        recordBookMoney = orderDetail.getMedicalBookPrice();

        // 检查套餐 显示
        if (orderDetail.getHospitalStyle() == 2) {
            // Package and record-book rows are set only for hospital style 2; for other styles
            // their views keep whatever the layout gives them.
            if (checkItem != null) {
                packageView.setVisibility(View.VISIBLE);

                String checkName = checkItem.getCheckName() + " ￥" + checkItem.getCost();

                packageNameText.setText(checkName);
            } else {
                packageView.setVisibility(View.GONE);
            }

            //纸质病历
            if (recordBookMoney == null || recordBookMoney.equals("0.00") || recordBookMoney.equals("0") || recordBookMoney.equals("0.0")) {
                // This layout treats null, "0.00", "0" and "0.0" as no record book, so any other
                // value must parse as a float for the two-decimal price text.
                recordBookLayout.setVisibility(View.GONE);
            } else {
                recordBookLayout.setVisibility(View.VISIBLE);

                recordBookMoneyText.setText(getString(R.string.registration_info_check_record_book_money, new DecimalFormat("##0.00").format(Float.parseFloat(recordBookMoney))));
            }
        }


        orderIdText.setText(getString(R.string.appointment_detail_appointment_id, orderDetail.getOrderId()));
        String createTime = orderDetail.getCreateTime();
        // createTime must have at least 12 characters: the first 8 go to dateFormat, and
        // characters 8–9 and 10–11 are shown as hour and minute, so a shorter string throws.
        String time = DateUtils.dateFormat(createTime.substring(0, 8)) + "  " + createTime.substring(8, 10) + ":" + createTime.substring(10, 12);
        orderTimeText.setText(getString(R.string.appointment_success_create_date, time));


        // 开始设置费用清单
        Double feeDouble = 0.0;
        // The total is summed in double and formatted to two decimals. For example, reg "10.00" +
        // check "30" + service "5.00" gives "45.00".
        final DecimalFormat decimalFormat = new DecimalFormat("##0.00");

        //挂号费
        feeDouble += Double.valueOf(orderDetail.getRegFee());
        // Registration and service fees are always added and must parse as numbers; the other fees
        // are added only when their rows are shown.
        costInfoView.setFeeRegistration(orderDetail.getRegFee());

        //检查费-检查套餐
        if (checkItem != null) {
            costInfoView.setCheckContainerVisible(View.VISIBLE);
            feeDouble += Double.valueOf(checkItem.getCost());
            costInfoView.setFeeCheck(checkItem.getCost());
        } else {
            costInfoView.setCheckContainerVisible(View.GONE);
        }

        //医约服务费
        feeDouble += Double.valueOf(orderDetail.getServiceFee());
        // Only an exact "0.00" hides the service row, but the value is added to the total either
        // way.
        if (orderDetail.getServiceFee().equals("0.00")) {
            costInfoView.setCommissionContainerVisible(View.GONE);
        } else {
            costInfoView.setCommissionContainerVisible(View.VISIBLE);
            costInfoView.setFeeCommission(orderDetail.getServiceFee());
        }

        //纸质病历
        if (recordBookMoney == null || recordBookMoney.equals("0.00")) {
            // Here only null or exactly "0.00" hides the record-book row. Any other string,
            // including "0", is shown and added, whatever the hospital style.
            costInfoView.setRecordBookContainerVisible(View.GONE);
        } else {
            costInfoView.setRecordBookContainerVisible(View.VISIBLE);
            costInfoView.setFeeRecordBook(recordBookMoney);
            feeDouble += Double.valueOf(recordBookMoney);
        }

        // 购卡费
        if (cardCost == null || cardCost.equals("0.00")) {
            // The card fee follows the same rule: only null or "0.00" hides it. Otherwise the
            // string is shown and added to the total.
            costInfoView.setVisitKaContainerVisible(View.GONE);
        } else {
            costInfoView.setVisitKaContainerVisible(View.VISIBLE);
            costInfoView.setFeeVisitKa(cardCost);
            feeDouble += Double.valueOf(cardCost);
        }

        costInfoView.setFeeTotal(decimalFormat.format(feeDouble));

        // Pay states 2 and 4 hide the pay-type row, and every other state shows it with the
        // order's pay type.
        int payState = orderDetail.getPayState();
        switch (payState) {
            case 2:
            case 4:
                costInfoView.setPayTypeContainerVisible(View.GONE);
                break;
            default:
                costInfoView.setPayTypeContainerVisible(View.VISIBLE);
                costInfoView.setPayType(orderDetail.getPayType());
                break;
        }
    }

    // 绑定儿童病人
    private void bindChildPatient() {
        patientInfoView.setVisibility(View.GONE);
        childInfoView.setTitleContainerVisible(View.VISIBLE);
        childInfoView.setEnabled(false);
        childInfoView.setTitle(getString(R.string.custom_view_appointment_patient_title_info));
        childInfoView.setNameTip(getString(R.string.custom_view_appointment_patient_name));
        childInfoView.setName(orderDetail.getPatientName());
        childInfoView.setBirthdayContainerVisible(View.GONE);
        childInfoView.setSexContainerVisible(View.GONE);
        childInfoView.setContactName(orderDetail.getProxyName());
        childInfoView.setContactInfoDetailContainerVisible(View.VISIBLE);
        childInfoView.setContactId(orderDetail.getProxyCertificateNo());
        childInfoView.setContactTel(orderDetail.getProxyPhone());
    }

    // 绑定成人病人
    private void bindAdultPatient() {
        childInfoView.setVisibility(View.GONE);
        patientInfoView.setLinkVisible(View.GONE);
        patientInfoView.setTitleRlBackground(0);
        patientInfoView.setInputContentContainerVisibility(View.VISIBLE);
        patientInfoView.setEditAble(false);
        patientInfoView.setTitle(getString(R.string.custom_view_appointment_patient_title_info));
        patientInfoView.setName(orderDetail.getPatientName());
        patientInfoView.setTel(orderDetail.getPhone());
        patientInfoView.setID(orderDetail.getCertificateNo());
    }

    /**
     * Decides the state icon, text and which of the three bottom layouts show, from orderState
     * first and then payState. Branches that set no layouts leave them as they were, and unmatched
     * combinations keep the checking icon with an empty description.
     */
    private void updateOrderState() {
        String stateDes = "";
        String tips = TextUtils.isEmpty(orderDetail.getTipMsg()) ? getString(R.string.appointment_info_no_info) : orderDetail.getTipMsg();
        int payState = orderDetail.getPayState();
        int orderState = orderDetail.getOrderState();
        // Default icon, kept by the cancelled branch and by the expired waiting-pay branch, since
        // neither sets its own.
        int bgResId = R.drawable.ic_order_cancle;

        // Finished, cancelled, and refund states 6 and 8 all relabel the cancel button as delete
        // and show rebook; cancel() later reads this label to choose its action.
        if (orderState == 5) {
            // 完成
            bgResId = R.drawable.ic_order_finish;
            stateDes = getString(R.string.custom_view_appointment_order_state_finish);
            connectServiceLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.GONE);
            cancelButton.setText(R.string.appointment_detail_delete);
            againButton.setVisibility(View.VISIBLE);
        } else {
            if (orderState == 2) {
                // 已取消
                stateDes = getString(R.string.custom_view_appointment_order_state_cancle);
                connectServiceLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                payLayout.setVisibility(View.GONE);
                cancelButton.setText(R.string.appointment_detail_delete);
                againButton.setVisibility(View.VISIBLE);
            } else {
                if (orderState == 4) {
                    // With order state 4, pay state 0 and offline states 1 or 9 keep the button as
                    // cancel and hide rebook. Any other pay state only changes the icon.
                    switch (payState) {
                        case 0:
                            // 已付款
                            bgResId = R.drawable.ic_order_payed;
                            stateDes = getString(R.string.custom_view_appointment_order_state_payed);
                            connectServiceLayout.setVisibility(View.GONE);
                            cancelLayout.setVisibility(View.VISIBLE);
                            payLayout.setVisibility(View.GONE);
                            cancelButton.setText(R.string.appointment_detail_cancle);
                            againButton.setVisibility(View.GONE);
                            break;
                        case 1:
                        case 9:
                            // 线下付款
                            bgResId = R.drawable.ic_order_offlinepay;
                            stateDes = getString(R.string.custom_view_appointment_order_state_offlinepay);
                            connectServiceLayout.setVisibility(View.GONE);
                            cancelLayout.setVisibility(View.VISIBLE);
                            payLayout.setVisibility(View.GONE);
                            cancelButton.setText(R.string.appointment_detail_cancle);
                            againButton.setVisibility(View.GONE);
                            break;
                        default:
                            bgResId = R.drawable.ic_order_checking;
                            break;
                    }
                } else {
                    if (orderState == 1) {
                        // Order state 1 covers the refund states and the unpaid ones. Refund
                        // failure 7 shows only the call-service layout, while 5 and 3 hide all
                        // three layouts.
                        switch (payState) {
                            case 8:
                                // 退款失败
                                bgResId = R.drawable.ic_order_payback_wrong;
                                stateDes = getString(R.string.custom_view_appointment_order_state_payback_wrong);
                                connectServiceLayout.setVisibility(View.GONE);
                                cancelLayout.setVisibility(View.VISIBLE);
                                payLayout.setVisibility(View.GONE);
                                cancelButton.setText(R.string.appointment_detail_delete);
                                againButton.setVisibility(View.VISIBLE);
                                break;
                            case 7:
                                bgResId = R.drawable.ic_order_payback_fail;
                                stateDes = getString(R.string.custom_view_appointment_order_state_payback_fail);
                                connectServiceLayout.setVisibility(View.VISIBLE);
                                cancelLayout.setVisibility(View.GONE);
                                payLayout.setVisibility(View.GONE);
                                break;
                            case 6:
                                // 已退款
                                bgResId = R.drawable.ic_order_paybacked;
                                stateDes = getString(R.string.custom_view_appointment_order_state_paybacked);
                                connectServiceLayout.setVisibility(View.GONE);
                                cancelLayout.setVisibility(View.VISIBLE);
                                payLayout.setVisibility(View.GONE);
                                cancelButton.setText(R.string.appointment_detail_delete);
                                againButton.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                // 等待退款
                                bgResId = R.drawable.ic_order_payback;
                                stateDes = getString(R.string.custom_view_appointment_order_state_payback);
                                connectServiceLayout.setVisibility(View.GONE);
                                cancelLayout.setVisibility(View.GONE);
                                payLayout.setVisibility(View.GONE);
                                break;
                            case 2:
                            case 4:
                                // 未支付-在线支付 支付中
                                if (orderDetail.getSurplusPayDt() <= 0) {
                                    // A pending online payment with no time left is shown as
                                    // cancelled with delete and rebook, the same as order state 2.
                                    stateDes = getString(R.string.custom_view_appointment_order_state_cancle);
                                    connectServiceLayout.setVisibility(View.GONE);
                                    cancelLayout.setVisibility(View.VISIBLE);
                                    payLayout.setVisibility(View.GONE);
                                    cancelButton.setText(R.string.appointment_detail_delete);
                                    againButton.setVisibility(View.VISIBLE);
                                } else {
                                    bgResId = R.drawable.ic_order_waitpay;
                                    stateDes = getString(R.string.custom_view_appointment_order_state_waitpay);
                                    connectServiceLayout.setVisibility(View.GONE);
                                    cancelLayout.setVisibility(View.GONE);
                                    payLayout.setVisibility(View.VISIBLE);
                                    // The first tick is scheduled only here, so the countdown runs
                                    // only for pay states 2 or 4 with time remaining.
                                    countDownHandler.sendEmptyMessageDelayed(COUNT_DOWN_WHAT, 1000);
                                }
                                break;
                            case 3:
                                // 待审核
                                bgResId = R.drawable.ic_order_checking;
                                stateDes = getString(R.string.custom_view_appointment_order_state_checking);
                                connectServiceLayout.setVisibility(View.GONE);
                                cancelLayout.setVisibility(View.GONE);
                                payLayout.setVisibility(View.GONE);
                                break;
                            default:
                                bgResId = R.drawable.ic_order_checking;
                                break;
                        }
                    } else {
                        // 其他-待核实
                        bgResId = R.drawable.ic_order_checking;
                    }
                }
            }
        }

        // Tips fall back to the no-info string when the server message is empty.
        orderStateView.setState(bgResId, stateDes, tips);
    }

    private void updateCountDown() {
        // Splits the seconds into minutes and seconds. For example, 125 gives m=2, s=5, shown as
        // "02" and "05". A negative value is not clamped.
        int m = remainingSeconds / 60;
        int s = remainingSeconds % 60;

        String minutes = m >= 10 ? String.format(Locale.getDefault(), "%d", m) : String.format(Locale.getDefault(), "0%d", m);
        String seconds = s >= 10 ? String.format(Locale.getDefault(), "%d", s) : String.format(Locale.getDefault(), "0%d", s);
        String des = getString(R.string.appointment_detail_go_pay, minutes, seconds);
        payButton.setText(getString(R.string.inquiry_pay_count_down,des));
    }

    @OnClick(R.id.gz_appointment_detail_button_connect_service_rl)
    private void connectService(View view) {
        // serviceTel comes from the loaded order; if the dial activity cannot start, the exception
        // is caught and a toast replaces the call.
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceTel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.call_phone_exception_tips);
        }

    }

    @OnClick(R.id.gz_appointment_detail_button_pay_pay_bt)
    private void pay(View view) {
        final Intent intent = new Intent();
        intent.setClass(getContext(), GZAppointmentPayUI.class);
        intent.putExtra(ORDER_ID, orderId);
        intent.putExtra(GZAppointmentPayUI.SOURCE_TAG, TAG);
        startActivityForResult(intent, PAY_REQUEST);
    }

    @OnClick(R.id.gz_appointment_detail_button_again_bt)
    private void againAppointment(View view) {
        if (orderDetail != null) {
            // An expert id of "0" selects type 2, and any other id selects type 4, for the expert
            // lookup.
            int type = orderDetail.getExpertId().equals("0") ? 2 : 4;
            getManager(HomeDataManager.class).getExpertDetail(getContext(), orderDetail.getHospitalId(), orderDetail.getHdeptId(), orderDetail.getExpertId(), type, 1);
        }
    }

    @OnClick(R.id.gz_appointment_detail_button_cancle_bt)
    private void cancel(View view) {

        Button button = (Button) view;
        // The same button either cancels or deletes, depending on the label updateOrderState last
        // gave it. Cancel is refused with a toast when the shift date equals today.
        if (button.getText().toString().equals(getString(R.string.appointment_detail_cancle))) {
            if(todayDate.equals(shiftDate)){
                showToast(getString(R.string.appointment_no_cancel_order_online));
            } else {
                showCancelDialog();
            }
        } else {
            showDeleteDialog();
        }
    }

    @OnClick(R.id.gz_appointment_detail_button_pay_rl)
    private void cancelPay(View view) {

        // Returns early unless the clicked view is a Button, and then branches on its label the
        // same way as cancel().
        if (!(view instanceof Button)) {
            return;
        }
        Button button = (Button) view;
        if (button.getText().toString().equals(getString(R.string.appointment_detail_cancle))) {
            showCancelDialog();
        } else {
            showDeleteDialog();
        }
    }

    /**
     * Nothing runs when the negative button is pressed. The positive button shows progress, calls
     * cancelOrder and, on success, reloads the order so the state and buttons refresh.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.appointment_detail_cancle);
        builder.setMessage(R.string.appointment_detail_cancle_message);
        builder.setNegativeButton(R.string.appointment_detail_cancle_negtive, null);
        builder.setPositiveButton(R.string.appointment_detail_cancle_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showIndeterminateProgressDialog();
                payOrderManager.cancelOrder(orderId, new OnResultListener<String>() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        onCancelResult(resultCode, result);
                    }

                    public void onCancelResult(int resultCode, String msg) {
                        dismissIndeterminateProgressDialog();
                        if (resultCode == 0) {
                            loadOrderDetail();
                        } else {
                            // A non-empty server message is shown in a blocking error dialog; an
                            // empty one gets a generic no-result toast.
                            if(!TextUtils.isEmpty(msg)){
                                showErrorDialog(msg,getResources().getString(R.string.cancel_failure));
                            } else {
                                showToast(R.string.net_no_result_tip);
                            }
                        }
                    }
                });
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used for server errors on cancel and delete; the message is the server text and the title is
     * the action-specific failure string.
     */
    private void showErrorDialog(String message, String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.appointment_pay_ui_payment_payment_timeout_roger),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        // Not cancelable, so back or an outside tap cannot close it; only its single button
        // dismisses it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.appointment_detail_delete);
        builder.setMessage(R.string.appointment_detail_delete_message);
        builder.setNegativeButton(R.string.appointment_detail_delete_negtive, null);
        builder.setPositiveButton(R.string.appointment_detail_delete_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showIndeterminateProgressDialog();
                payOrderManager.deleteOrder(orderId, new OnResultListener<String>() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        onDeleteResult(resultCode, result);
                    }

                    public void onDeleteResult(int resultCode, String msg) {
                        dismissIndeterminateProgressDialog();
                        // A successful delete returns RESULT_OK to the caller and closes the
                        // screen, because the order no longer exists.
                        if (resultCode == 0) {
                            showToast(R.string.appointment_detail_delete_success);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if(!TextUtils.isEmpty(msg)){
                                showErrorDialog(msg,getResources().getString(R.string.delete_failed));
                            }else {
                                showToast(R.string.net_no_result_tip);
                            }
                        }
                    }
                });
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a started activity, such as the pay screen, closes this screen. Other
        // results leave it open without reloading.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Only the first back press is handled, with no repeat; it returns RESULT_OK,
                // opens the record list and closes. Held-key repeats fall through to the default
                // handling.
                if (event.getRepeatCount() == 0) {
                    setResult(RESULT_OK);
                    GZAppointmentRecordUI.startActivity(getContext());
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts to the main looper; each tick handled here schedules at most one next tick, so a
     * single chain runs per start.
     */
    private Handler countDownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == COUNT_DOWN_WHAT) {
                remainingSeconds--;
                updateCountDown();
                // The chain continues while both the tick counter and the real elapsed time allow
                // it. For example, with 300 seconds left at binding, it stops after 300 ticks, or
                // sooner if 300 real seconds have passed since startTime.
                if (remainingSeconds > 0 && (System.currentTimeMillis() - startTime) /1000 < orderDetail.getSurplusPayDt()) {
                    countDownHandler.sendEmptyMessageDelayed(COUNT_DOWN_WHAT, 1000);
                } else {
                    // 重新加载数据
                    loadOrderDetail();
                    // Runs after loadOrderDetail, so if that reload starts a new chain before the
                    // old ticks are cleared, it can drop the newly queued first tick too.
                    countDownHandler.removeMessages(COUNT_DOWN_WHAT);
                }
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        // Drops pending ticks so none fire after the activity is destroyed.
        countDownHandler.removeMessages(COUNT_DOWN_WHAT);
        super.onDestroy();
    }
}
