/*
 * Load-more callback; RefreshViewStateHelper registers one on each PullRefreshView it binds.
 */
package cn.velmeria.health.customView.listView;

public interface OnLoadMoreListener {
    void onLoadMore(PullRefreshView view);
}
