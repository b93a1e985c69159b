/*
 * Shows the confirmation screen for a booked registration order: it reads the order id from the
 * launching intent, fetches the order details and fills in the masked phone number, QR code,
 * vouchers and a paid-amount line. In parallel it asks for a banner for channel 3 and shows a
 * tappable image only when one is returned. Every exit path, whether the action bar back button,
 * the hardware back key or an OK result from the detail screen, finishes with RESULT_OK so the
 * screen that opened it can react.
 */
package cn.velmeria.health.ui.home.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.GZOrderDetail;
import cn.velmeria.health.manager.advertisement.ChannelBannerCountRequester;
import cn.velmeria.health.manager.advertisement.ChannelBannerInfo;
import cn.velmeria.health.manager.advertisement.ChannelBannerRequester;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.registration.PayOrderManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.ui.home.registration.fillorder.FillRegistrationOrderUI;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.ProportionLayout;
import cn.velmeria.health.view.TriageQRCodeView;
import cn.velmeria.health.view.appointment.MedicalVoucherView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.text.DecimalFormat;

/**
 * The order id is the only state carried between the launch intent, the detail request and the
 * detail button.
 */
public class AppointmentSuccessUI extends BaseActivity implements HActionBar.OnActionBarClickListener {
    /**
     * When a result for this request code comes back with RESULT_OK, this screen closes and passes
     * RESULT_OK on to its caller.
     */
    public static final int REQUEST_CODE_DETAIL = 201;
    public static final String ORDER_ID = "order_id";
    @FindViewById(R.id.appointment_success_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.appointment_success_info_sv)
    private ScrollView infoScrollView;
    @FindViewById(R.id.appointment_success_order_state_tv)
    private TextView orderStateView;
    @FindViewById(R.id.appointment_success_info_tel_tv)
    private TextView telView;
    @FindViewById(R.id.appointment_success_info_TriageQRCodeView)
    private TriageQRCodeView qrCodeView;
    @FindViewById(R.id.appointment_success_info_medicalVoucherView)
    private MedicalVoucherView medicalVoucherView;
    @FindViewById(R.id.appointment_success_detail_btn_rlt)
    private RelativeLayout detailButtonLayout;
    @FindViewById(R.id.appointment_success_detail_See_btn)
    private TextView detailSeeButton;

    @FindViewById(R.id.bottom_contain)
    private LinearLayout bottomContainer;
    @FindViewById(R.id.advertisement_contain)
    private ProportionLayout advertisementContainer;
    @FindViewById(R.id.advertisement_image)
    private AsyncImageView advertisementImage;

    @HApplication.Manager
    private PayOrderManager payOrderManager;
    @HApplication.Manager
    private HomeDataManager homeDataManager;
    private String orderId;

    /**
     * Launches for a result under the fill-order screen's request code, so that screen receives
     * the RESULT_OK this activity sets on exit.
     */
    public static void startActivity(Activity activity, String orderId) {
        Intent intent = new Intent();
        intent.putExtra(ORDER_ID, orderId);
        intent.setClass(activity, AppointmentSuccessUI.class);
        activity.startActivityForResult(intent, FillRegistrationOrderUI.REQUEST_CODE_SUCCESS_UI);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_success);

        // The id must be read before the order and banner requests that use it are started.
        orderId = getIntent().getStringExtra(ORDER_ID);

        // Injection must follow setContentView so the annotated views exist, and must precede any
        // use of actionBar or the other view fields.
        ViewInjecter.inject(this);
        actionBar.setOnActionBarClickListener(this);
        loadOrderDetail();
        setDetailClickListener();
    }

    private void setDetailClickListener() {
        detailSeeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the detail screen for the same order id that this screen loaded.
                GZAppointmentDetailUI.startActivity(getActivity(), orderId);
            }
        });
    }

    // 加载订单信息。
    private void loadOrderDetail() {
        // Only an exactly empty id stops here, and it skips both the order request and the banner
        // request.
        if ("".equals(orderId)) {
            return;
        }
        payOrderManager.getOrderDetail(orderId, new OnResultListener<GZOrderDetail>() {
            @Override
            public void onResult(int resultCode, GZOrderDetail detail) {

                // A result code of 0 means success; any other code shows a timeout toast and
                // closes the screen.
                if (resultCode == 0) {
                    // An empty certificate number together with hospital style 2 selects the
                    // uncertified branch; every other combination is treated as certified.
                    if (detail.getCertificateNo().equals("") && detail.getHospitalStyle() == 2) {// 未正号
                        showUncertifiedOrderDetail(detail);
                    } else {
                        showCertifiedOrderDetail(detail);
                    }
                } else {

                    showToast(R.string.fragment_reservation_time_timeout);

                    finish();
                }
            }
        });

        // The banner request starts right after the detail request is issued and does not wait for
        // its result.
        loadAdvertisement();
    }

    // 显示信息
    private void showOrderDetail(GZOrderDetail detail) {
        // The scroll view, detail button and state line are revealed only once details have loaded
        // successfully.
        infoScrollView.setVisibility(View.VISIBLE);

        detailButtonLayout.setVisibility(View.VISIBLE);

        orderStateView.setVisibility(View.VISIBLE);

        // tel
        String TryHealthMobile = detail.getPhone();
        // The phone is masked by keeping its first three characters and everything from index 7
        // onward, so 12345678901 becomes 123****8901.
        String telStr = getString(R.string.appointment_success_tel_info, TryHealthMobile.substring(0, 3) + "****" + TryHealthMobile.substring(7));
        telView.setText(telStr);

        // QR code
        String qrcode = detail.getQrCodeUrl();
        // A missing or empty QR URL hides the QR view rather than leaving an empty frame.
        if (qrcode == null || TextUtils.isEmpty(qrcode)) {
            qrCodeView.setVisibility(View.GONE);
        } else {
            qrCodeView.setVisibility(View.VISIBLE);
            qrCodeView.showQrCode(qrcode);
        }

        // 添加凭证
        medicalVoucherView.addMedicalVoucher(detail.getMedicalVoucher());

        // 显示订单状态
        Double result = new Double(0);
        // The pattern always gives two decimals with at least one integer digit, so 37.5 prints as
        // 37.50 and 0.5 as 0.50.
        DecimalFormat df = new DecimalFormat("##0.00");

        // For hospital style 2 the total is the registration fee plus only the first check item's
        // cost, plus each extra fee that is not exactly "0.00" (an empty record book or card fee
        // adds nothing). Fees of 10.00, 25.50 and a 2.00 service fee give 37.50.
        if (detail.getHospitalStyle() == 2) {

            // 挂号费
            result += Double.valueOf(detail.getRegFee());

            // Only the first check item counts toward the total; any further items are ignored.
            GZOrderDetail.Check check = null;
            if (detail.getCheckItems().size() > 0) {
                check = detail.getCheckItems().get(0);
            }

            if (check != null) {// 检查费
                result += Double.valueOf(check.getCost());
            }

            if (!detail.getServiceFee().equals("0.00")) {// 服务费
                result += Double.valueOf(detail.getServiceFee());
            }

            if (!TextUtils.isEmpty(detail.getMedicalBookPrice()) && !detail.getMedicalBookPrice().equals("0.00")) {// 病历本费
                result += Double.valueOf(detail.getMedicalBookPrice());
            }

            if (!TextUtils.isEmpty(detail.getMedicalCardPrice()) && !detail.getMedicalCardPrice().equals("0.00")) {// 医保卡费
                result += Double.valueOf(detail.getMedicalCardPrice());
            }
        } else {
            // 挂号费
            result = Double.valueOf(detail.getRegFee()) + Double.valueOf(detail.getServiceFee());
        }

        String stateText;
        // Pay state 9 shows the offline-payment text with no amount; every other state shows the
        // computed total.
        if (detail.getPayState() == 9) {// 线下支付
            stateText = getString(R.string.appointment_success_pay_state_offline);
        } else {
            stateText = getString(R.string.appointment_success_pay_state_payed, df.format(result));
        }
        orderStateView.setText(stateText);
    }

    // 显示正号信息
    private void showCertifiedOrderDetail(GZOrderDetail detail) {
        // Both this and the uncertified variant delegate to showOrderDetail, so the two branches
        // currently render the same way.
        showOrderDetail(detail);
    }

    // 显示未正号信息
    private void showUncertifiedOrderDetail(GZOrderDetail detail) {
        showOrderDetail(detail);
    }

    @Override
    public boolean onActionBarClickListener(int viewId) {
        // Action bar back behaves like the hardware back key: it sets RESULT_OK, opens the
        // appointment record list and closes this screen.
        if (viewId == HActionBar.FUNCTION_BACK) {
            setResult(Activity.RESULT_OK);
            GZAppointmentRecordUI.startActivity(getContext());
            finish();
        }
        // Returns false for every view id, including the back button it has already handled.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means that holding the key down does not open the
        // record list several times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(Activity.RESULT_OK);
            GZAppointmentRecordUI.startActivity(getContext());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from the detail screen leaves this screen open.
        if (requestCode == REQUEST_CODE_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 加载广告
    private void loadAdvertisement() {

        ChannelBannerRequester requester = new ChannelBannerRequester(new OnResultListener<ChannelBannerInfo>() {
            @Override
            public void onResult(int resultCode, final ChannelBannerInfo info) {
                // Code 0 means a banner exists; any other code hides the whole bottom area.
                if (resultCode == 0) {// 有广告

                    // 设置封面显示
                    ChannelBannerInfo.SizeInfo sizeInfo = info.getCoverInfo().getSizeInfo();
                    // The container's aspect ratio is height divided by width, so a 600 by 300
                    // cover gives 0.5.
                    float scale = (float) (Float.valueOf(sizeInfo.getHeight()) / sizeInfo.getWidth());

                    advertisementContainer.setScaleSize(scale);

                    advertisementImage.loadUrlImage(info.getCoverInfo().getImageUrl());

                    // The bottom area becomes visible only after the scale and image URL have been
                    // set.
                    bottomContainer.setVisibility(View.VISIBLE);

                    // 点击事件
                    advertisementContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is counted before navigating, and navigation does not wait
                            // for the count request to finish.
                            countBannerClick(info.getActionId());

                            ChannelBannerInfo.FunctionInfo functionInfo = info.getFunctionInfo();
                            // The jump type, column and content from the banner's function info
                            // decide which screen the home data manager opens.
                            homeDataManager.startActivity(functionInfo.getJumpType(), functionInfo.getAppColum(),
                                    functionInfo.getContent(), getContext());
                        }
                    });
                } else {// 没广告
                    bottomContainer.setVisibility(View.GONE);
                }
            }
        });
        requester.channelId = 3;
        requester.execute();
    }

    // 广告计数。
    private void countBannerClick(String actionId) {
        ChannelBannerCountRequester requester = new ChannelBannerCountRequester(new OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String t) {
            }
        });
        // The count result is ignored, so a failed count has no visible effect and does not stop
        // the navigation.
        requester.actionId = actionId;
        requester.execute();
    }
}
