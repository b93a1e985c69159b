/*
 * Footer wrapper that inflates the refresh_listview_footer layout and attaches a click listener to
 * it. The inflated view is visible only while load-more is enabled. When disabled it is GONE, so
 * the footer takes no space.
 */
package cn.velmeria.health.customView.listView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.velmeria.health.R;

public class PullRefreshFooter extends FrameLayout {

    /**
     * Defaults to false, so a new footer starts hidden.
     */
    private boolean enabledLoadMore = false;
    private View footerView;

    public PullRefreshFooter(Context context) {
        super(context);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview_footer, null);
        footerView.setOnClickListener(new FooterClickListener(this));
        addView(footerView);

        setEnabledLoadMore(enabledLoadMore);
    }

    public boolean isEnabledLoadMore() {
        return enabledLoadMore;
    }

    public void setEnabledLoadMore(boolean enabledLoadMore) {
        this.enabledLoadMore = enabledLoadMore;
        // GONE rather than INVISIBLE, so a disabled footer collapses to zero height.
        footerView.setVisibility(enabledLoadMore ? VISIBLE : GONE);
    }
}
