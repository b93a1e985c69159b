/*
 * Grows its own layout height while a PullRefreshScrollView reports a downward drag, then animates
 * back to a base height. onStart cancels any running return animation and records the base height
 * once. onOffset sets the height to the base plus 40 percent of the clamped drag, and onFinish
 * animates back over 200 ms.
 */
package cn.velmeria.health.customView.pullscrollview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullRefreshContainer extends FrameLayout implements PullRefreshScrollView.OnPullRefreshListener {
    private int baseHeight;

    private Animator heightAnimator;


    public PullRefreshContainer(Context context) {
        super(context);
    }

    public PullRefreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onStart() {
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }
        // The base is recorded only once, so a later pull that starts on a stretched height does
        // not adopt it as the base.
        if (baseHeight == 0) {
            baseHeight = getHeight();
        }
    }

    @Override
    public boolean onOffset(float value) {
        if (value > 0) {
            // The drag is clamped to the view's width. For example, a width of 1080 and a 1500 px
            // drag clamp to 1080, which adds 432 pixels.
            if (value > getWidth()) {
                value = getWidth();
            }
            setContentHeight(baseHeight + (int) (value * 0.4));
            return true;
        }
        return false;
    }

    public void setContentHeight(float value) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) value;
        setLayoutParams(params);
    }

    @Override
    public void onFinish() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height >= 0) {
            // "contentHeight" makes ObjectAnimator call setContentHeight on each frame. Negative
            // heights such as MATCH_PARENT or WRAP_CONTENT are not animated.
            heightAnimator = ObjectAnimator.ofFloat(this, "contentHeight", params.height, baseHeight);
            heightAnimator.setDuration(200);
            heightAnimator.start();
        }
    }


}
