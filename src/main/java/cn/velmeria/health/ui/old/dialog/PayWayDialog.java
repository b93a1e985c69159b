/*
 * A bottom sheet built in code with a price line, a health-insurance-card checkbox with its tip,
 * two checkboxes that act as a pair for online or at-hospital payment, and a confirm button. The
 * caller shows it and configures it through the setters. isOnline holds the value reported on
 * confirm. The chosen flag, reset by show(), decides whether a dismissal reports the closed code.
 * Card checkbox changes made by the user go straight to the listener.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * 挂号下单时选择支付方式：在线支付或到院支付，可选使用医保卡。确定时把所选方式交给监听者
 * （1 在线，2 到院）；不确定就关闭时交出 3。医保卡开关的变化即时通知监听者。
 */
public class PayWayDialog extends Dialog {

    public interface SelectPayWayListener {
        /** 1 在线支付，2 到院支付，3 未选择就关闭 */
        void payWaySelect(int isOnline);

        void carteVitalIsOpened(boolean isOpened);
    }

    private static final int PAY_ONLINE = 1;
    private static final int PAY_OFFLINE = 2;
    private static final int CLOSED = 3;

    private final SelectPayWayListener listener;
    private int isOnline = PAY_ONLINE;
    /**
     * True only after confirm during the current showing; read by the dismiss listener.
     */
    private boolean chosen;

    private TextView payMoneyText;
    private LinearLayout carteVitalContainer;
    private CheckBox carteVitalCheck;
    private TextView carteVitalTip;
    private LinearLayout onlinePayContainer;
    private CheckBox onlinePayCheck;
    private LinearLayout offlinePayContainer;
    private CheckBox offlinePayCheck;
    /**
     * Raised only while setCarteVitalSelected changes the box, so that a change made in code is
     * not reported as the user's.
     */
    private boolean settingCarteVital;

    public PayWayDialog(Context context, SelectPayWayListener listener) {
        super(context);
        this.listener = listener;
        Window window = getWindow();
        // Requested before setContentView below, because a window feature cannot be requested
        // after content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        setCanceledOnTouchOutside(true);
        setContentView(createContent(context));
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal that did not come from confirm, such as a tap outside or the back
                // key, reports the closed code.
                if (!chosen) {
                    PayWayDialog.this.listener.payWaySelect(CLOSED);
                }
            }
        });
    }

    private View createContent(Context context) {
        // 12 dp converted to pixels and truncated, e.g. density 2.0 gives 24 px and density 1.5
        // gives 18 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(context);
        title.setText(R.string.dialog_pay_way_title);
        title.setTextSize(18);
        root.addView(title);
        payMoneyText = new TextView(context);
        root.addView(payMoneyText);

        carteVitalContainer = new LinearLayout(context);
        carteVitalContainer.setOrientation(LinearLayout.VERTICAL);
        carteVitalCheck = new CheckBox(context);
        carteVitalCheck.setText(R.string.dialog_pay_way_carte_vital);
        carteVitalCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!settingCarteVital) {
                    listener.carteVitalIsOpened(isChecked);
                }
            }
        });
        carteVitalContainer.addView(carteVitalCheck);
        carteVitalTip = new TextView(context);
        carteVitalContainer.addView(carteVitalTip);
        root.addView(carteVitalContainer);

        onlinePayContainer = new LinearLayout(context);
        onlinePayCheck = new CheckBox(context);
        onlinePayCheck.setText(R.string.dialog_pay_way_online);
        onlinePayContainer.addView(onlinePayCheck);
        root.addView(onlinePayContainer);
        offlinePayContainer = new LinearLayout(context);
        offlinePayCheck = new CheckBox(context);
        offlinePayCheck.setText(R.string.dialog_pay_way_offline);
        offlinePayContainer.addView(offlinePayCheck);
        root.addView(offlinePayContainer);
        // A tap first toggles the tapped box itself; selectOnline then sets both boxes, so tapping
        // an already checked online box leaves it checked rather than clearing it.
        onlinePayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnline(true);
            }
        });
        offlinePayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOnline(false);
            }
        });

        Button sureButton = new Button(context);
        sureButton.setId(R.id.dialog_pay_way_sure);
        sureButton.setText(R.string.dialog_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so the dismiss listener sees a choice and does not also send
                // the closed code; the selection is reported after the dialog has closed.
                chosen = true;
                dismiss();
                listener.payWaySelect(isOnline);
            }
        });
        root.addView(sureButton);
        return root;
    }

    /**
     * Keeps isOnline and the two boxes in step, so exactly one box ends up checked.
     */
    private void selectOnline(boolean online) {
        isOnline = online ? PAY_ONLINE : PAY_OFFLINE;
        onlinePayCheck.setChecked(online);
        offlinePayCheck.setChecked(!online);
    }

    @Override
    public void show() {
        // Reset on every show so a reused dialog again reports the closed code if it is dismissed
        // without confirm.
        chosen = false;
        super.show();
    }

    /** 号源支持的支付方式：0 都可以，1 仅在线，2 仅到院 */
    public void setPayType(int payType) {
        // For 2 the online box becomes invisible but keeps its space, and offline is selected. For
        // 1 the offline row is removed from the layout (GONE) and online is selected. Any other
        // value, 0 included, keeps both rows and selects online.
        if (payType == 2) {
            onlinePayCheck.setVisibility(View.INVISIBLE);
            onlinePayContainer.setEnabled(false);
            selectOnline(false);
        } else if (payType == 1) {
            offlinePayContainer.setVisibility(View.GONE);
            selectOnline(true);
        } else {
            selectOnline(true);
        }
    }

    public void setPayMoney(String money) {
        payMoneyText.setText(getContext().getString(R.string.custom_view_appointment_cost_money, money));
    }

    /** 当前选择：1 在线，2 到院 */
    public void setIsOnline(int isOnline) {
        // Changes only the value sent on confirm; the checkboxes keep their current state.
        this.isOnline = isOnline;
    }

    public void setCarteVitalContainerVisible(int visibility) {
        carteVitalContainer.setVisibility(visibility);
    }

    public void setCarteVitalSelected(boolean selected) {
        settingCarteVital = true;
        carteVitalCheck.setChecked(selected);
        settingCarteVital = false;
    }

    public void setCarteVitalTip(String tip) {
        carteVitalTip.setText(tip);
    }

    public void setOnlinePayCheckBoxVisible(int visibility) {
        onlinePayCheck.setVisibility(visibility);
    }

    public void setOnlinePayContainerEnabled(boolean enabled) {
        onlinePayContainer.setEnabled(enabled);
        onlinePayCheck.setEnabled(enabled);
    }

    public void setOnlinePayCheckSelected(boolean selected) {
        // Changes only the box; isOnline, the value that is reported, stays as it was.
        onlinePayCheck.setChecked(selected);
    }

    public void setOfflinePayContainerEnabled(boolean enabled) {
        offlinePayContainer.setEnabled(enabled);
        offlinePayCheck.setEnabled(enabled);
    }

    public void setOfflinePayCheckSelected(boolean selected) {
        offlinePayCheck.setChecked(selected);
    }
}
