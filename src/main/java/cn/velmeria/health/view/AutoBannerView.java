package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's banners one at a time and moves on to the next every waitMilliSecond while
 * it is attached to a window; after the last it starts again at the first. Setting an adapter
 * again rebuilds the banners from it.
 */
public class AutoBannerView extends FrameLayout {

    /**
     * Gives the banner views; a view made earlier for the position may be passed back to be
     * reused.
     */
    public interface AutoBannerAdapter {
        int getCount();

        View getView(View view, int position);
    }

    private List<View> bannerViews = new ArrayList<>();
    private int current;
    private long waitMilliSecond = 3000;
    private boolean attached;

    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerViews.size() > 1) {
                showBanner((current + 1) % bannerViews.size());
            }
            scheduleNext();
        }
    };

    public AutoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWaitMilliSceond(long waitMilliSecond) {
        this.waitMilliSecond = waitMilliSecond;
        scheduleNext();
    }

    public void setAdapter(AutoBannerAdapter adapter) {
        List<View> oldViews = bannerViews;
        bannerViews = new ArrayList<>();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i < oldViews.size() ? oldViews.get(i) : null, i);
            bannerViews.add(view);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showBanner(current < bannerViews.size() ? current : 0);
        scheduleNext();
    }

    private void showBanner(int position) {
        current = position;
        for (int i = 0; i < bannerViews.size(); i++) {
            bannerViews.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    private void scheduleNext() {
        removeCallbacks(nextRunnable);
        if (attached && bannerViews.size() > 1) {
            postDelayed(nextRunnable, waitMilliSecond);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }
}
