/*
 * Shows a large remaining-time text centred above a tip line. The view keeps no timer, so the
 * caller formats the time and calls showCountDownTime on every tick.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付倒计时：剩余时间及超时说明。
 */
public class PayCountDownView extends LinearLayout {
    private TextView timeText;
    private TextView tipText;

    public PayCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        timeText = new TextView(context);
        // 20 sp, the largest text in this view.
        timeText.setTextSize(20);
        addView(timeText);
        tipText = new TextView(context);
        addView(tipText);
    }

    /** 显示剩余时间（如 14:59）及提示。 */
    public void showCountDownTime(String time, String tip) {
        timeText.setText(time);
        tipText.setText(tip);
    }
}
