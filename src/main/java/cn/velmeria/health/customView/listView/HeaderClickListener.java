package cn.velmeria.health.customView.listView;

import android.view.View;

/**
 * Takes clicks on the refresh header, so they do not reach the list as an item click.
 */
class HeaderClickListener implements View.OnClickListener {
    private final PullRefreshHeader header;

    HeaderClickListener(PullRefreshHeader header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
    }
}
