/*
 * Shows the details of one store order, which arrives as a Parcelable intent extra, and lets the
 * user pay, cancel, refund or delete it. onCreate binds the layout's views through ViewInjecter,
 * reads the order into orderInfo, attaches click listeners, and then draws the screen with
 * refreshViews. orderInfo is the one piece of shared state: every fill method reads it, and
 * cancel, refund and reload replace it with the server's copy and redraw. Which sections and
 * buttons appear depends on the order's buy type, goods type and deal state. Network calls go
 * through UserOrderManager and report back through OnResultListener result codes.
 */
package cn.velmeria.health.ui.mine.score.market.myorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.market.UserOrderManager;
import cn.velmeria.health.manager.mine.market.model.GoodAnnotation;
import cn.velmeria.health.manager.mine.market.model.UserOrderInfo;
import cn.velmeria.health.ui.home.medicinal.HealthMapGuideUI;
import cn.velmeria.health.ui.mine.score.market.HealthMarketGoodsDetailUI;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.old.task.OnResultListener;

public class OrderDetailUI extends BaseActivity {
    /**
     * Intent extra key for the order. startActivity writes it and loadOrderInfo reads it back with
     * getParcelableExtra, so both sides must use this same key.
     */
    private static final String ORDER_INFO_EXTRA = "order_info";

    /**
     * Request code passed to FillCashOrderUI in goToPay. onActivityResult only acts on results
     * carrying this code.
     */
    private static final int REQUEST_CODE_FILL_CASH_ORDER = 1;

    /**
     * Delete button in the bottom bar. updateBottomBar decides whether it shows, and
     * bottomBarClickListener handles its click.
     */
    @FindViewById(R.id.activity_order_delete)
    private TextView deleteBtn;
    /**
     * Refund button. It only shows for buy types other than 1 in deal state 1 or 3, and its dialog
     * calls the same cancelOrder request as the cancel button.
     */
    @FindViewById(R.id.activity_order_refund)
    private TextView refundBtn;

    // 订单状态
    @FindViewById(R.id.activity_order_detail_state)
    private TextView stateText;
    // 订单创建时间
    @FindViewById(R.id.activity_order_detail_create_dt)
    private TextView createTimeText;

    // ----------------------------------------------------------
    // 收货地址相关
    @FindViewById(R.id.activity_order_detail_shipping_address_layout)
    private LinearLayout shippingAddressLayout;
    // 收件人姓名
    @FindViewById(R.id.activity_order_detail_shipping_address_name)
    private TextView shippingNameText;
    // 收件人电话
    @FindViewById(R.id.activity_order_detail_shipping_address_phone)
    private TextView shippingPhoneText;
    // 收货详细地址
    @FindViewById(R.id.activity_order_detail_shipping_address_detail)
    private TextView shippingDetailText;
    // ---------------------------------------------------------
    // 产品相关
    @FindViewById(R.id.activity_order_detail_goods_layout)
    private RelativeLayout goodsLayout;
    // 产品图片
    @FindViewById(R.id.activity_order_detail_goods_pic)
    private AsyncImageView goodsPicImage;
    // 产品标题
    @FindViewById(R.id.activity_order_detail_goods_name)
    private TextView goodsNameText;
    // 产品当前价格
    @FindViewById(R.id.activity_order_detail_goods_current_price)
    private TextView goodsCurrentPriceText;
    // 产品旧的价格
    @FindViewById(R.id.activity_order_detail_goods_elder_price)
    private TextView goodsElderPriceText;
    // ---------------------------------------------------------
    // 验证码相关
    @FindViewById(R.id.activity_order_detail_verify_layout)
    private LinearLayout verifyLayout;
    // 验证码
    @FindViewById(R.id.activity_order_detail_verify_verify_code)
    private TextView verifyCodeText;
    // 验证码有效期
    @FindViewById(R.id.activity_order_detail_verify_verify_during_time)
    private TextView verifyDuringTimeText;
    // 验证二维码
    @FindViewById(R.id.activity_order_detail_verify_verify_qr_code)
    private AsyncImageView verifyQrCodeImage;
    // ---------------------------------------------------------
    // 商家相关
    @FindViewById(R.id.activity_order_detail_shop_layout)
    private LinearLayout shopLayoutPlaceholder;

    /**
     * Shop name. It is only filled when the shop section is visible, which needs a non-empty shop
     * name.
     */
    @FindViewById(R.id.activity_order_detail_shop_name)
    private TextView shopNameText;

    /**
     * Location icon. Tapping it, like tapping the shop address text, runs navigateListener to open
     * the map guide.
     */
    @FindViewById(R.id.activity_order_detail_shop_location)
    private ImageView shopLocationImage;

    @FindViewById(R.id.activity_order_detail_shop_address)
    private TextView shopAddressText;

    /**
     * Phone icon. It opens a confirm dialog showing the shop number before dialling.
     */
    @FindViewById(R.id.activity_order_detail_shop_phone_call_btn)
    private ImageView shopPhoneCallBtn;
    // ---------------------------------------------------------
    // 订单信息
    @FindViewById(R.id.activity_order_detail_order_layout)
    private LinearLayout orderLayout;
    // 订单号
    @FindViewById(R.id.activity_order_detail_order_number)
    private TextView orderNumberText;
    // 下单支付时间
    @FindViewById(R.id.activity_order_detail_order_pay_time)
    private TextView orderPayTimeText;

    /**
     * Order being displayed. It is set from the intent in loadOrderInfo and replaced by the
     * results of cancel, refund and reload. Listeners read it when clicked, not when bound, so
     * they always use the latest copy.
     */
    private UserOrderInfo orderInfo;

    /**
     * Supplies the cancel, delete, detail and change-notification calls. In every callback here,
     * code 0 counts as success.
     */
    @HApplication.Manager
    private UserOrderManager userOrderManager;
    @FindViewById(R.id.activity_order_detail_action_bar)
    private HActionBar actionBar;
    /**
     * Holds the action buttons. The whole bar is hidden for buy types other than 1 when the deal
     * state is 4 or 5.
     */
    @FindViewById(R.id.activity_order_detail_bottom_bar)
    private LinearLayout bottomBar;
    @FindViewById(R.id.activity_order_go_to_pay)
    private TextView goToPayBtn;
    @FindViewById(R.id.activity_order_cancel)
    private TextView cancelBtn;

    /**
     * Opens the map guide with the shop's longitude, latitude and name. These are read from
     * orderInfo at click time, so a reloaded order is used.
     */
    private View.OnClickListener navigateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HealthMapGuideUI.startActivity(getContext(), orderInfo.getLongitude(),
                    orderInfo.getLatitude(), orderInfo.getShopName());
        }
    };

    /**
     * Leads into showCallShopDialog rather than dialling directly, so the user confirms the number
     * first.
     */
    private View.OnClickListener callPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCallShopDialog();
        }
    };

    /**
     * One listener shared by the four bottom-bar buttons. It picks the action from the clicked
     * view's id, and other ids are ignored.
     */
    private View.OnClickListener bottomBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_order_go_to_pay:
                    goToPay();
                    break;
                case R.id.activity_order_cancel:
                    showCancelOrderDialog();
                    break;
                case R.id.activity_order_delete:
                    showDeleteOrderDialog();
                    break;
                case R.id.activity_order_refund:
                    showRefundOrderDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the goods detail screen for the order's goods id.
     */
    private View.OnClickListener goodsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HealthMarketGoodsDetailUI.startActivity(getContext(), orderInfo.getGoodsId());
        }
    };

    /**
     * Entry point for other screens. The order travels as a Parcelable extra under
     * ORDER_INFO_EXTRA, so this screen needs no fetch before its first draw.
     */
    public static void startActivity(Context context, UserOrderInfo orderInfo) {
        Intent intent = new Intent(context, OrderDetailUI.class);
        intent.putExtra(ORDER_INFO_EXTRA, orderInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_layout);
        // Must run after setContentView, because the annotated fields are looked up by id in the
        // layout that was just set.
        ViewInjecter.inject(this);

        // finish() inside loadOrderInfo does not stop onCreate. The null check below is what keeps
        // refreshViews from running without an order.
        loadOrderInfo();
        bindListeners();
        if (orderInfo == null) {
            return;
        }
        refreshViews();
    }

    /**
     * Reads the order from the intent. If the extra is missing, it shows a toast and closes the
     * screen.
     */
    private void loadOrderInfo() {
        orderInfo = getIntent().getParcelableExtra(ORDER_INFO_EXTRA);
        if (orderInfo == null) {
            showToast(R.string.fragment_reservation_time_timeout);
            finish();
        }
    }

    /**
     * Attaches listeners once. The handlers read orderInfo when clicked, so later redraws need no
     * rebinding.
     */
    private void bindListeners() {
        shopLocationImage.setOnClickListener(navigateListener);
        shopPhoneCallBtn.setOnClickListener(callPhoneListener);
        goToPayBtn.setOnClickListener(bottomBarClickListener);
        cancelBtn.setOnClickListener(bottomBarClickListener);
        deleteBtn.setOnClickListener(bottomBarClickListener);
        refundBtn.setOnClickListener(bottomBarClickListener);
        shopAddressText.setOnClickListener(navigateListener);
        goodsLayout.setOnClickListener(goodsClickListener);
    }

    /**
     * Rebuilds every section from orderInfo. It runs at start and again after each successful
     * cancel, refund or reload, so each branch sets visibility both ways and no old state lingers.
     */
    private void refreshViews() {
        fillOrderStatus();

        // The shipping address only shows when buy type is 1 and goods type is 2. Every other
        // combination hides it.
        if (orderInfo.getBuyType() == 1 && orderInfo.getGoodsType() == 2) {
            shippingAddressLayout.setVisibility(View.VISIBLE);
            fillShippingAddress();
        } else {
            shippingAddressLayout.setVisibility(View.GONE);
        }

        fillGoodsInfo();

        // The verify section only shows for buy type 2 with a deal state other than 0 or 4. Even
        // then, fillVerifyInfo hides it again when there is no verify code.
        if (orderInfo.getBuyType() == 2) {
            if (orderInfo.getDealState() == 0
                    || orderInfo.getDealState() == 4) {
                verifyLayout.setVisibility(View.GONE);
            } else {
                verifyLayout.setVisibility(View.VISIBLE);
                fillVerifyInfo();
            }
        } else {
            verifyLayout.setVisibility(View.GONE);
        }

        // The shop section depends only on the shop name. An empty or null name hides it, even if
        // an address or coordinates exist.
        if (!TextUtils.isEmpty(orderInfo.getShopName())) {
            shopLayoutPlaceholder.setVisibility(View.VISIBLE);
            fillShopInfo();
        } else {
            shopLayoutPlaceholder.setVisibility(View.GONE);
        }

         // Runs for every order. fillOrderNumber itself decides whether the pay-time line shows.
         fillOrderNumber();

        updateBottomBar();
    }

    /**
     * Sets the bottom bar and its buttons. For buy type 1, only delete shows. For other buy types:
     * states 4 and 5 hide the bar; 2, 6, 7, 8 and 9 show only delete; 0 shows cancel and pay; 1
     * and 3 show only refund. Any other state shows the bar but leaves the four buttons as they
     * already were.
     */
    private void updateBottomBar() {
        if (orderInfo.getBuyType() == 1) {
            bottomBar.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            refundBtn.setVisibility(View.GONE);
            goToPayBtn.setVisibility(View.GONE);
        } else {
            int dealState = orderInfo.getDealState();
            if (dealState == 4
                    || dealState == 5) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                if (dealState == 8
                        || dealState == 2
                        || dealState == 6
                        || dealState == 7
                        || dealState == 9) {
                    deleteBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.GONE);
                    refundBtn.setVisibility(View.GONE);
                    goToPayBtn.setVisibility(View.GONE);
                } else if (dealState == 0) {
                    deleteBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    refundBtn.setVisibility(View.GONE);
                    goToPayBtn.setVisibility(View.VISIBLE);
                } else if (dealState == 1
                        || dealState == 3) {
                    deleteBtn.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    refundBtn.setVisibility(View.VISIBLE);
                    goToPayBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Buy type 1 always gets the same fixed status text. Other orders get a label chosen by
     * GoodAnnotation from the deal state.
     */
    private void fillOrderStatus() {
        int dealState = orderInfo.getDealState();
        if (orderInfo.getBuyType() == 1) {
            stateText.setText("兑换成功");
        } else {
            stateText.setText(GoodAnnotation.getDealStateAtCashMode(dealState));
        }

        // The insert time goes to the date formatter as is. Pay time and expiry are multiplied by
        // 1000 first, so this field is treated as milliseconds and those two as seconds.
        createTimeText.setText(getString(R.string.order_detail_order_create_time,
                DateUtils.millisecondToStandardDate(orderInfo.getInsertDt())));
    }

    /**
     * Fills the recipient's name, phone and address. It is only called when the shipping section
     * is visible.
     */
    private void fillShippingAddress() {
        shippingNameText.setText(orderInfo.getConsignee());
        shippingPhoneText.setText(orderInfo.getUserPhone());
        shippingDetailText.setText(orderInfo.getUserAddr());
    }

    /**
     * Fills the goods picture, name and prices. For buy type 1, the current price line shows the
     * integral amount; other orders show the current price formatted to 2 digits.
     */
    private void fillGoodsInfo() {
        goodsPicImage.loadUrlImage(orderInfo.getGoodsPic());
        goodsNameText.setText(orderInfo.getGoodsName());
        if (orderInfo.getBuyType() == 1) {
            goodsCurrentPriceText.setText(getString(R.string.health_market_please_integral, orderInfo.getIntegral()));
        } else {
            goodsCurrentPriceText.setText(getString(R.string.health_market_goods_price_rmb,
                    CommonUtils.getDoubleWithDigit(2, orderInfo.getCurrentPrice())));
        }
        // The old price always shows as money, whatever the buy type, and is drawn struck through.
        goodsElderPriceText.setText(getString(R.string.health_market_goods_price_rmb,
                CommonUtils.getDoubleWithDigit(2, orderInfo.getGoodsPrice())));
        // setFlags replaces all of the paint's flags. Anti-aliasing is therefore listed again next
        // to the strike-through so the text stays smooth.
        goodsElderPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Shows the verify code, its validity and its QR image. With no code, it hides the whole
     * section and leaves the other fields unfilled.
     */
    private void fillVerifyInfo() {
        if (TextUtils.isEmpty(orderInfo.getVerifyCode())) {
            verifyLayout.setVisibility(View.GONE);
            return;
        }
        verifyCodeText.setText(getString(R.string.order_detail_order_verify_code, orderInfo.getVerifyCode()));
        // An expiry of 0 means the code never expires, so the "always enabled" text is shown
        // instead of a date.
        if (orderInfo.getExpiryDate() == 0) {
            verifyDuringTimeText.setText(getString(R.string.order_detail_order_verify_during,
                    getString(R.string.order_detail_order_during_always_enabled)));
        } else {
            // The L suffix makes the product a long. A seconds value such as 1,600,000,000 becomes
            // 1,600,000,000,000 milliseconds without int overflow.
            verifyDuringTimeText.setText(getString(R.string.order_detail_order_verify_during,
                    DateUtils.millisecondToDate(orderInfo.getExpiryDate() * 1000L)));
        }
        verifyQrCodeImage.loadUrlImage(orderInfo.getQrCode());
    }

    /**
     * Fills the shop name and address. Both are only shown when the shop name is non-empty.
     */
    private void fillShopInfo() {
        shopNameText.setText(orderInfo.getShopName());
        shopAddressText.setText(orderInfo.getShopAddress());
    }

    /**
     * The order number always shows. The pay time is hidden for buy type 1, or when the deal time
     * is 0; otherwise the deal time is treated as seconds and shown as a standard date.
     */
    private void fillOrderNumber() {
        orderNumberText.setText(getString(R.string.order_detail_order_number, orderInfo.getOrderId()));
        if (orderInfo.getBuyType() == 1) {
            orderPayTimeText.setVisibility(View.GONE);
        } else {
            if (orderInfo.getDealDt() == 0) {
                orderPayTimeText.setVisibility(View.GONE);
            } else {
                orderPayTimeText.setVisibility(View.VISIBLE);
                orderPayTimeText.setText(getString(R.string.order_detail_order_pay_time,
                        DateUtils.millisecondToStandardDate(orderInfo.getDealDt() * 1000L)));
            }
        }
    }

    /**
     * The message is the shop's phone number, so the user sees it before choosing to call. Cancel
     * only closes the dialog.
     */
    private void showCallShopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(orderInfo.getShopTel());
        builder.setNegativeButton(getString(R.string.activity_modify_visiting_person_dialog_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.fragment_mine_setting_about_call),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callPhone();
                    }
                });
        builder.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     * If no app handles the intent, the exception is caught and a toast is shown instead.
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + orderInfo.getShopTel()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.call_phone_exception_tips);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FILL_CASH_ORDER: {
                if (resultCode == Activity.RESULT_OK) { // 完善订单信息成功
                    showToast(R.string.health_market_fill_cash_order_success);
                    reloadOrderDetail(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // 取消填写订单后重新拉取订单详情
                    reloadOrderDetail(true);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Payment happens in FillCashOrderUI. Its result comes back through onActivityResult under
     * REQUEST_CODE_FILL_CASH_ORDER.
     */
    private void goToPay() {
        FillCashOrderUI.startActivityForResult(getActivity(), orderInfo, REQUEST_CODE_FILL_CASH_ORDER);
    }

    /**
     * Asks before cancelling. The confirm action sits on the negative button and plain dismiss on
     * the positive one, so the labels, not the button slots, show which does what.
     */
    private void showCancelOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(getString(R.string.health_market_cancel_order_message));
        builder.setNegativeButton(getString(R.string.health_market_cancel_order_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showIndeterminateProgressDialog();
                        // A progress dialog covers the request. On code 0, the returned order
                        // replaces orderInfo and the screen is redrawn. Code -889 shows a failure
                        // toast and reloads from the server; any other code only shows a network
                        // error.
                        userOrderManager.cancelOrder(orderInfo, new OnResultListener<UserOrderInfo>() {
                            @Override
                            public void onResult(int code, UserOrderInfo info) {
                                dismissIndeterminateProgressDialog();
                                if (code == 0) {
                                    showToast(R.string.health_market_cancel_order_success);
                                    orderInfo = info;
                                    refreshViews();
                                } else if (code == -889) {
                                    showToast(getString(R.string.health_market_cancel_order_failed));
                                    reloadOrderDetail(true);
                                } else {
                                    showToast(R.string.net_error);
                                }
                            }
                        });
                    }
                });
        builder.setPositiveButton(getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Asks before deleting. Confirm is again on the negative button.
     */
    private void showDeleteOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(getString(R.string.health_market_delete_order_message));
        builder.setNegativeButton(getString(R.string.health_market_delete_order_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showIndeterminateProgressDialog();
                        // On success the screen closes, since the order is gone. Any non-zero code
                        // only shows a network error and leaves the screen open.
                        userOrderManager.deleteOrder(orderInfo, new OnResultListener<UserOrderInfo>() {
                            @Override
                            public void onResult(int code, UserOrderInfo orderInfo) {
                                dismissIndeterminateProgressDialog();
                                if (code == 0) {
                                    showToast(R.string.health_market_delete_order_success);
                                    finish();
                                } else {
                                    showToast(R.string.net_error);
                                }
                            }
                        });
                    }
                });
        builder.setPositiveButton(getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Asks before refunding. It uses the same manager call and result handling as cancelling, with
     * only the strings changed.
     */
    private void showRefundOrderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(getString(R.string.health_market_refund_order_message));
        builder.setNegativeButton(getString(R.string.health_market_refund_order_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showIndeterminateProgressDialog();
                        // Code 0 replaces orderInfo with the returned order and redraws. Code -889
                        // reports failure and reloads; other codes show a network error.
                        userOrderManager.cancelOrder(orderInfo, new OnResultListener<UserOrderInfo>() {
                            @Override
                            public void onResult(int code, UserOrderInfo info) {
                                dismissIndeterminateProgressDialog();
                                if (code == 0) {
                                    showToast(R.string.health_market_refund_order_success);
                                    orderInfo = info;
                                    refreshViews();
                                } else if (code == -889) {
                                    showToast(getString(R.string.health_market_refund_order_failed));
                                    reloadOrderDetail(true);
                                } else {
                                    showToast(R.string.net_error);
                                }
                            }
                        });
                    }
                });
        builder.setPositiveButton(getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    // 拉一下订单的详情噢
    private void reloadOrderDetail(final boolean refresh) {
        showIndeterminateProgressDialog();
        userOrderManager.getOrderDetail(orderInfo.getOrderId(), new OnResultListener<UserOrderInfo>() {
            @Override
            public void onResult(int code, UserOrderInfo info) {
                dismissIndeterminateProgressDialog();
                if (code == 0) {
                    orderInfo = info;
                    refreshViews();
                    if (refresh) {
                        // Passes the fresh copy from the server, not the one this screen started
                        // with, so other listeners get the current state.
                        userOrderManager.onOrderChanged(orderInfo);
                    }
                } else {
                    showToast(R.string.net_error);
                    if (refresh) {
                        finish();
                    }
                }
            }
        });
    }
}
