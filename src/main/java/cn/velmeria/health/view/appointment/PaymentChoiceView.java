/*
 * Inflates a two-row layout and keeps the chosen pay channel in choiceMode: MODE_NONE, MODE_WECHAT
 * or MODE_ALIPAY. Taps arrive in onClick, which works out the next mode, draws it through
 * setChoiceMode and then tells the listener. Direct calls to setChoiceMode redraw without telling
 * anyone. setPayment fills each row's fee-rate text and hides it when that channel has no fee.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.registration.GetPayServiceFeeRate;

/**
 * The pay screens' choice between WeChat Pay and Alipay, each row showing the service fee rate
 * of its channel. A tap on a row selects it and tells the listener; a tap on the selected row
 * clears the choice unless canceling was turned off.
 */
public class PaymentChoiceView extends LinearLayout implements View.OnClickListener {

    /**
     * These values are checked at compile time through PaymentMode. Any other int passed to
     * setChoiceMode leaves both rows unchecked.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_WECHAT = 1;
    public static final int MODE_ALIPAY = 2;

    @IntDef({MODE_NONE, MODE_WECHAT, MODE_ALIPAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentMode {
    }

    private View wechatLayout;
    private View alipayLayout;
    private TextView wechatFeeView;
    private TextView alipayFeeView;
    private ImageView wechatCheckView;
    private ImageView alipayCheckView;

    /**
     * Starts at MODE_NONE. The check icons are drawn only when setChoiceMode runs, so until then
     * they show whatever the layout gives them.
     */
    private int choiceMode = MODE_NONE;
    private boolean canCancel = true;
    private OnChoiceModeChangeListener onChoiceModeChangeListener;

    public PaymentChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the inflated views under this LinearLayout, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_payment_choice, this, true);
        wechatLayout = findViewById(R.id.payment_choice_wechat_layout);
        alipayLayout = findViewById(R.id.payment_choice_alipay_layout);
        wechatFeeView = (TextView) findViewById(R.id.payment_choice_wechat_fee);
        alipayFeeView = (TextView) findViewById(R.id.payment_choice_alipay_fee);
        wechatCheckView = (ImageView) findViewById(R.id.payment_choice_wechat_check);
        alipayCheckView = (ImageView) findViewById(R.id.payment_choice_alipay_check);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
    }

    /**
     * Shows each channel's fee rate (a percentage); a channel without a fee shows none.
     */
    public void setPayment(GetPayServiceFeeRate.ServiceFeeRate feeRate) {
        // feeRate is dereferenced here, so it must not be null; each channel is shown or hidden on
        // its own.
        showFeeRate(wechatFeeView, feeRate.getWxPay());
        showFeeRate(alipayFeeView, feeRate.getAliPay());
    }

    private void showFeeRate(TextView view, String rate) {
        // Null or empty hides the text, and so does any value that parses to zero, e.g. "0" or
        // "0.00". A value such as "0.6" is shown through the percentage resource. Text that is not
        // a number makes parseDouble throw NumberFormatException.
        if (TextUtils.isEmpty(rate) || Double.parseDouble(rate) == 0) {
            view.setVisibility(GONE);
        } else {
            view.setText(getContext().getString(R.string.payment_choice_fee_rate, rate));
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Selects a mode without telling the listener.
     */
    public void setChoiceMode(@PaymentMode int mode) {
        choiceMode = mode;
        wechatCheckView.setImageResource(mode == MODE_WECHAT
                ? R.drawable.optional_patient_checked : R.drawable.optional_patient_not_checked);
        alipayCheckView.setImageResource(mode == MODE_ALIPAY
                ? R.drawable.optional_patient_checked : R.drawable.optional_patient_not_checked);
    }

    @PaymentMode
    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * false: a tap on the selected row keeps it selected.
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setOnChoiceModeChangeListener(OnChoiceModeChangeListener listener) {
        this.onChoiceModeChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the two rows carry this listener, so any view other than the WeChat row is taken as
        // the Alipay row.
        int mode = v == wechatLayout ? MODE_WECHAT : MODE_ALIPAY;
        // Tapping the selected row again is ignored when canceling is off; otherwise it clears the
        // choice. E.g. with WeChat selected and canCancel true, a tap on WeChat sets MODE_NONE,
        // and the listener receives MODE_NONE.
        if (mode == choiceMode) {
            if (!canCancel) {
                return;
            }
            mode = MODE_NONE;
        }
        setChoiceMode(mode);
        // The listener is optional and is called only after the icons are redrawn.
        if (onChoiceModeChangeListener != null) {
            onChoiceModeChangeListener.onChanged(mode);
        }
    }

    public interface OnChoiceModeChangeListener {
        void onChanged(@PaymentMode int mode);
    }
}
