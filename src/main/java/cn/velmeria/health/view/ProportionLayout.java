/*
 * Forces an exact height from the given width when scaleSize is positive; otherwise it measures
 * like a plain FrameLayout.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height follows its width: height = width * scaleSize, when scaleSize is set.
 */
public class ProportionLayout extends FrameLayout {
    private float scaleSize = 0f;

    public ProportionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scaleSize > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width 300 with scaleSize 0.5 gives an exact height of 150; the int cast cuts off any
            // fraction.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * scaleSize), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
