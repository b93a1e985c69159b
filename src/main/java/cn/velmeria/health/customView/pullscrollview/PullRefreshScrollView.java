/*
 * A ScrollView that, while scrolled to the top, turns a downward drag into OnPullRefreshListener
 * callbacks. onStart fires once when the pull begins, and onOffset receives the distance from that
 * point on each move. onFinish fires on release or cancel. The refreshing flag marks an active
 * pull, and lastRawY, updated after every event, tells whether a move went downward.
 */
package cn.velmeria.health.customView.pullscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class PullRefreshScrollView extends ScrollView {
    private boolean refreshing = false;
    private float touchDownY;
    private OnPullRefreshListener listener;
    private float lastRawY = 0;
    private float dragDistance;

    public interface OnPullRefreshListener {
        void onStart();

        boolean onOffset(float value);

        void onFinish();
    }


    public PullRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public PullRefreshScrollView(Context context) {
        this(context, null, 0);
    }

    public PullRefreshScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View childView = getChildAt(0);
        // Without a listener or a child, events go straight to ScrollView, but lastRawY is still
        // kept current for the next comparison.
        if (this.listener == null || childView == null) {
            lastRawY = ev.getRawY();
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && getScrollY() == 0) {
                    // Raw screen coordinates are compared, so the direction test does not change
                    // with the view's own scrolling.
                    if (ev.getRawY() - lastRawY > 0) {
                        refreshing = true;
                        this.listener.onStart();
                        touchDownY = ev.getRawY();
                        // The starting move is consumed, and touchDownY becomes the zero point for
                        // later offsets.
                        return true;
                    }
                } else if (refreshing) {
                    dragDistance = ev.getRawY() - touchDownY;
                    // If the listener accepts the offset, ScrollView never sees the move.
                    // Otherwise it scrolls as usual.
                    if (this.listener.onOffset(dragDistance)) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing) {
                    refreshing = false;
                    this.listener.onFinish();
                }
                break;
        }
        lastRawY = ev.getRawY();
        return super.onTouchEvent(ev);
    }


}
