package cn.velmeria.health.customView.listView;

import android.view.View;

/**
 * Takes clicks on the load-more footer, so they do not reach the list as an item click.
 */
class FooterClickListener implements View.OnClickListener {
    private final PullRefreshFooter footer;

    FooterClickListener(PullRefreshFooter footer) {
        this.footer = footer;
    }

    @Override
    public void onClick(View v) {
    }
}
