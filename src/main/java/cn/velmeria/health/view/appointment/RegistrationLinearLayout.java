/*
 * After each layout that changes its bounds, sums the heights of all children and tells the
 * listener whether that sum is greater than this view's own height.
 */
package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 填写订单页的内容容器：布局后告诉监听者内容是否超出了自身高度（需要滚动）。
 */
public class RegistrationLinearLayout extends LinearLayout {

    public interface OnScrollViewSizeChangeListener {
        void onScrollViewSizeChanged(boolean isOversize);
    }

    private OnScrollViewSizeChangeListener listener;

    public RegistrationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewSizeChangeListener(OnScrollViewSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when this view's bounds changed, so a child growing inside unchanged bounds
        // produces no new report.
        if (changed && listener != null) {
            int contentHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                contentHeight += getChildAt(i).getHeight();
            }
            // Margins and padding are not counted. E.g. children of 300 and 400 px in a 600 px
            // view report true.
            listener.onScrollViewSizeChanged(contentHeight > getHeight());
        }
    }
}
