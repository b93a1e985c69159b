/*
 * Stacks a state icon, a larger state line and a tips line; setState updates all three together,
 * so callers pass every value each time.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 订单状态：状态图标、状态说明及提示文字。
 */
public class OrderStateView extends LinearLayout {
    private ImageView stateImage;
    private TextView stateText;
    private TextView tipsText;

    public OrderStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        stateImage = new ImageView(context);
        addView(stateImage);
        stateText = new TextView(context);
        // 18 sp, since setTextSize(float) takes scaled pixels; the tips line below keeps the
        // default size.
        stateText.setTextSize(18);
        addView(stateText);
        tipsText = new TextView(context);
        addView(tipsText);
    }

    public void setState(int iconResId, String stateDes, String tips) {
        stateImage.setImageResource(iconResId);
        stateText.setText(stateDes);
        tipsText.setText(tips);
    }

}
