/*
 * Shows one clinic payment order, fetched by the id passed in the launching intent, and offers the
 * actions its status allows. onCreate hides every section, then loadOrder fetches the order
 * through ClinicPayManager. showOrderDetail fills the head, registration, recipe, payment and
 * base-info sections, and updateActionButtons then picks the bottom bar. For a pending order, a
 * PayTimeManager listener registered under TAG ticks the pay countdown; on expiry it marks the
 * order timed out, notifies the manager and redraws. orderInfo holds the base remaining time while
 * surplusPayDt holds the live value, and the countdown listener is removed on refetch and on
 * destroy.
 */
package cn.velmeria.health.ui.home.clinicpay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.clinicpay.ClinicPayManager;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.manager.clinicpay.model.RecipeInfo;
import cn.velmeria.health.manager.registration.OnPayTimeChangeListener;
import cn.velmeria.health.manager.registration.PayTimeManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.clinicpay.view.ClinicOrderHeadView;
import cn.velmeria.health.ui.home.clinicpay.view.ClinicOrderPayInfoView;
import cn.velmeria.health.ui.home.clinicpay.view.ClinicOrderRecipeInfoView;
import cn.velmeria.health.ui.home.clinicpay.view.ClinicOrderRegistrationView;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.util.List;

import org.json.JSONObject;

public class ClinicOrderDetailUI extends BaseActivity{

    /**
     * Key under which this screen's countdown listener is registered in PayTimeManager and later
     * removed from it.
     */
    private static final String TAG = ClinicOrderDetailUI.class.getSimpleName();
    ///////////////////////////////////////////////////////
    private final static String ORDER_KEY = "order_key";
    /**
     * Request code for the fill-order screen; only a RESULT_OK reply under this code triggers a
     * refetch in onActivityResult.
     */
    private static final int REQUEST_FILL_ORDER = 1;
    ///////////////////////////////////////////////////////
    @HApplication.Manager private ClinicPayManager clinicPayManager;
    @HApplication.Manager private PayTimeManager payTimeManager;
    @FindViewById(R.id.activity_clinic_order_detail_action_bar) private HActionBar actionBar;
    @FindViewById(R.id.activity_clinic_order_detail_head) private ClinicOrderHeadView headView;
    @FindViewById(R.id.activity_clinic_order_detail_registration) private ClinicOrderRegistrationView registrationView;
    @FindViewById(R.id.activity_clinic_order_detail_recipe_info_container) private LinearLayout recipeInfoContainer;
    @FindViewById(R.id.activity_clinic_order_detail_pay_info) private ClinicOrderPayInfoView payInfoView;
    @FindViewById(R.id.activity_clinic_order_detail_base_info_layout) private LinearLayout baseInfoLayout;
    @FindViewById(R.id.activity_clinic_order_detail_order_id) private TextView orderIdView;
    @FindViewById(R.id.activity_clinic_order_detail_create_dt) private TextView createDtView;
    @FindViewById(R.id.activity_clinic_order_detail_bottom_bar) private RelativeLayout bottomBar;
    @FindViewById(R.id.activity_clinic_order_delete_and_refund) private LinearLayout deleteAndRefundLayout;
    @FindViewById(R.id.activity_clinic_order_delete) private TextView deleteView;
    @FindViewById(R.id.activity_clinic_order_refund) private TextView refundView;
    @FindViewById(R.id.activity_clinic_order_cancel_and_pay) private LinearLayout cancelAndPayLayout;
    @FindViewById(R.id.activity_clinic_order_cancel) private TextView cancelView;
    @FindViewById(R.id.activity_clinic_order_to_pay) private TextView toPayView;

    /**
     * Order id read from the launch intent; loadOrder closes the screen when it is null or empty.
     */
    private String orderId;
    /**
     * Live remaining pay time from the latest countdown tick; orderInfo keeps the base value that
     * each tick subtracts from, and toPayOrder passes this live value on.
     */
    private int surplusPayDt;
    /**
     * Null until fetchOrderDetail succeeds; every render and every action reads from this object.
     */
    private ClinicPayOrderInfo orderInfo;

    /**
     * Launches the detail screen for one order; only the id is passed, and the order itself is
     * fetched when the screen opens.
     */
    public static void startActivity(Context context, String orderId) {
        Intent intent = new Intent(context, ClinicOrderDetailUI.class);
        intent.putExtra(ORDER_KEY, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_pay_order_detail);
        // Runs after setContentView so the annotated views exist in the inflated layout when they
        // are looked up.
        ViewInjecter.inject(this);

        initViews();
        bindClickListeners();
        // Loading comes last because both of its paths write into the views injected and hidden
        // above.
        loadOrder();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        orderId = getIntent().getStringExtra(ORDER_KEY);
        // Every content section starts hidden so nothing shows until an order has been rendered;
        // showOrderDetail makes each one visible again.
        headView.setVisibility(View.GONE);
        registrationView.setVisibility(View.GONE);
        recipeInfoContainer.setVisibility(View.GONE);
        payInfoView.setVisibility(View.GONE);
        baseInfoLayout.setVisibility(View.GONE);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners(){
        deleteView.setOnClickListener(clickListener);
        refundView.setOnClickListener(clickListener);
        toPayView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
    }

    /**
     * 加载订单
     */
    private void loadOrder() {
        // Without an id there is nothing to fetch, so the screen shows a failure toast and closes.
        if (TextUtils.isEmpty(orderId)) {
            showToast(getString(R.string.health_market_get_data_failed));
            finish();
        } else {
            // orderInfo starts null, so the first load always goes to the network; an order
            // already held is only redrawn.
            if (orderInfo == null) {
                fetchOrderDetail();
            } else {
                showOrderDetail();
            }
        }
    }

    /**
     * 加载订单详情
     */
    private void fetchOrderDetail(){
        // The progress dialog is dismissed first in the callback, whatever the result.
        showIndeterminateProgressDialog();
        clinicPayManager.getClinicPayOrderDetail(orderId, new OnResultListener<ClinicPayOrderInfo>() {
            @Override
            public void onResult(int resultCode, ClinicPayOrderInfo order) {
                dismissIndeterminateProgressDialog();
                // Result 0 stores and renders the order; -100 is reported as a network error and
                // any other code as a data failure, and both failures close the screen.
                if (resultCode == 0) {
                    orderInfo = order;
                    showOrderDetail();
                } else if (resultCode == -100) {
                    showToast(R.string.net_error);
                    finish();
                } else {
                    showToast(R.string.health_market_get_data_failed);
                    finish();
                }
            }
        });
    }

    /**
     * 显示订单详情
     */
    private void showOrderDetail(){
        // Each render resets the live countdown value to the base remaining time held in
        // orderInfo.
        surplusPayDt = (int) orderInfo.getSurplusPayDt();
        headView.setVisibility(View.VISIBLE);
        headView.showHead(orderInfo);
        registrationView.setVisibility(View.VISIBLE);
        registrationView.showRegistration(orderInfo);
        recipeInfoContainer.setVisibility(View.VISIBLE);
        // Clearing first matters because this method runs again after a cancel and after countdown
        // expiry; without it the recipe rows would be appended a second time.
        recipeInfoContainer.removeAllViews();
        List<RecipeInfo> recipeInfoList = orderInfo.getRecipeInfoList();
        for (int i = 0; i < recipeInfoList.size(); i++){
            ClinicOrderRecipeInfoView recipeInfoView = new ClinicOrderRecipeInfoView(getContext());
            RecipeInfo recipeInfo = recipeInfoList.get(i);
            recipeInfoView.showRecipeInfo(recipeInfo);

            // Only the first row shows the section head and only the last row hides its divider.
            // With three recipes, row 0 gets head and line, row 1 the line only, and row 2
            // neither; a single recipe gets the head but no line.
            if (i == 0){
                recipeInfoView.setHeadStatus(View.VISIBLE);
            } else {
                recipeInfoView.setHeadStatus(View.GONE);
            }

            if (i == recipeInfoList.size() - 1){
                recipeInfoView.setBottomLine(View.GONE);
            } else {
                recipeInfoView.setBottomLine(View.VISIBLE);
            }

            recipeInfoContainer.addView(recipeInfoView);
        }
        payInfoView.setVisibility(View.VISIBLE);
        payInfoView.showPayInfo(orderInfo);
        baseInfoLayout.setVisibility(View.VISIBLE);
        orderIdView.setText(getContext().getString(R.string.clinic_pay_order_detail_order_id, orderInfo.getOrderId()));
        createDtView.setText(getContext().getString(R.string.clinic_pay_order_detail_create_dt,
                DateUtils.formatMillisecondToDateYMDHMS(orderInfo.getInsertDt() * 1000L)));

        // Buttons are chosen last because a pending order starts its countdown from there.
        updateActionButtons();
    }

    /**
     * 刷新按钮属性 （根据不同状态显示不同操作）
     */
    private void updateActionButtons(){
        // Statuses 0, 4, 6, 7 and 9 show the delete group and hide cancel/pay; status 2 shows
        // cancel/pay and starts the countdown; any other status hides the whole bar. The countdown
        // sets status 9 on expiry, so an expired order lands in the delete group.
        int statusFlag = orderInfo.getOrderStatus();
        if (statusFlag == 0
                || statusFlag == 4
                || statusFlag == 7
                || statusFlag == 9
                || statusFlag == 6){
            bottomBar.setVisibility(View.VISIBLE);
            deleteAndRefundLayout.setVisibility(View.VISIBLE);
            cancelAndPayLayout.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
        } else if (statusFlag == 2){
            //待支付
            bottomBar.setVisibility(View.VISIBLE);
            deleteAndRefundLayout.setVisibility(View.GONE);
            cancelAndPayLayout.setVisibility(View.VISIBLE);
            startPayCountdown();
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * 支付倒计时
     */
    private void startPayCountdown(){
        // The button shows the base remaining time at once, before the first tick arrives.
        String showTime = CommonUtils.getShowTime(getContext(), (int) orderInfo.getSurplusPayDt());
        String orderStatus = getString(R.string.clinic_pay_order_detail_timer, showTime);
        toPayView.setText(orderStatus);

        // Clearing the earlier registration under TAG before adding a new one keeps repeated
        // renders from stacking listeners for this screen.
        payTimeManager.removePayTimeByTag(TAG);
        payTimeManager.addPayTimeChangeByTag(TAG, new OnPayTimeChangeListener() {

            @Override
            public void onPayTimeChange(int surplusTime) {
                // A zero base means the order is already out of time, which the else branch
                // handles.
                if (orderInfo.getSurplusPayDt() != 0){
                    //当前剩余支付时间
                    int currentSurplusPayDt = (int) (orderInfo.getSurplusPayDt() - surplusTime);
                    surplusPayDt = currentSurplusPayDt;
                    String timeStr = CommonUtils.getShowTime(getContext(), currentSurplusPayDt);
                    String orderStatus = getString(R.string.clinic_pay_order_detail_timer, timeStr);
                    toPayView.setText(orderStatus);
                    //倒计时结束，刷新界面
                    if (currentSurplusPayDt <= 0){
                        if (orderInfo.getOrderStatus() == 2){
                            orderInfo.setOrderStatus(9);
                        }
                        orderInfo.setSurplusPayDt(0);
                        orderInfo.setOrderTig(getString(R.string.clinic_pay_order_payment_timeout_tig));
                        clinicPayManager.onOrderChanged(orderInfo);
                        showOrderDetail();
                    }
                } else {
                    if (orderInfo.getOrderStatus() == 2){
                        orderInfo.setOrderStatus(9);
                    }
                    orderInfo.setSurplusPayDt(0L);
                    orderInfo.setOrderTig(getString(R.string.clinic_pay_order_payment_timeout_tig));
                    clinicPayManager.onOrderChanged(orderInfo);
                    payTimeManager.removePayTimeChangeListenerByOrderId(TAG, orderInfo.getOrderId());
                    showOrderDetail();
                }
            }
        });
    }

    /**
     * 支付订单
     */
    private void toPayOrder(){
        // Passes the live countdown value so the fill-order screen starts from the current
        // remaining time, then restores the base value the countdown listener subtracts from.
        long baseSurplusPayDt = orderInfo.getSurplusPayDt();
        orderInfo.setSurplusPayDt(surplusPayDt);
        // The fill-order reply comes back through onActivityResult under REQUEST_FILL_ORDER.
        FillClinicPayOrderUI.startActivityForResult(getActivity(), orderInfo, REQUEST_FILL_ORDER);
        orderInfo.setSurplusPayDt(baseSurplusPayDt);
    }

    /**
     * 取消订单
     */
    private void showCancelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(getString(R.string.clinic_pay_cancel_order_message));

        builder.setPositiveButton(getString(R.string.clinic_pay_cancel_order_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming dismisses the dialog and sends the cancel request; only result 0
                // counts as success.
                dialog.dismiss();
                showIndeterminateProgressDialog();
                clinicPayManager.cancelClinicPayOrder(orderInfo, new OnResultListener<ClinicPayOrderInfo>() {
                    @Override
                    public void onResult(int resultCode, ClinicPayOrderInfo order) {
                        dismissIndeterminateProgressDialog();
                        if (resultCode == 0) {
                            showToast(R.string.clinic_pay_order_cancel_order_success);
                            // After a successful cancel, the screen is redrawn from the orderInfo
                            // object passed to the manager, so the bar follows whatever status
                            // that object now holds. Any failure code is shown as a network error
                            // and the screen stays open.
                            showOrderDetail();
                        } else {
                            showToast(R.string.net_error);
                        }
                    }
                });
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The negative button only dismisses the dialog; no request is sent.
        builder.show();
    }

    /**
     * 删除订单
     */
    private void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));
        builder.setMessage(getString(R.string.clinic_pay_delete_order_message));

        builder.setPositiveButton(getString(R.string.clinic_pay_delete_order_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showIndeterminateProgressDialog();
                // Deletion uses the same progress handling; success closes the screen, and failure
                // leaves it open with a network-error toast.
                clinicPayManager.deleteClinicPayOrder(orderInfo, new OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(int resultCode, JSONObject order) {
                        dismissIndeterminateProgressDialog();
                        if (resultCode == 0) {
                            showToast(R.string.clinic_pay_order_delete_order_success);
                            finish();
                        } else {
                            showToast(R.string.net_error);
                        }
                    }
                });
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * 控件点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Routes bottom-bar clicks by view id; delete and cancel ask for confirmation first,
            // while pay goes straight to the fill-order screen.
            switch (view.getId()) {
                //删除
                case R.id.activity_clinic_order_delete:
                    showDeleteDialog();
                    break;
                //去支付
                case R.id.activity_clinic_order_to_pay:
                    toPayOrder();
                    break;
                //取消订单
                case R.id.activity_clinic_order_cancel:
                    showCancelDialog();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful payment stops the countdown and refetches, so the new order replaces
        // orderInfo and the bar is rebuilt from the fetched status; if that status is still 2, the
        // countdown starts again.
        if (requestCode == REQUEST_FILL_ORDER && resultCode == RESULT_OK) {
            payTimeManager.removePayTimeByTag(TAG);
            fetchOrderDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps later ticks from updating the views of a destroyed screen.
        payTimeManager.removePayTimeByTag(TAG);
    }

}
