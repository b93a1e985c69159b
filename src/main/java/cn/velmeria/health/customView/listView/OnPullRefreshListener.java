/*
 * Pull-down refresh callback; RefreshViewStateHelper registers one on each PullRefreshView it
 * binds.
 */
package cn.velmeria.health.customView.listView;

public interface OnPullRefreshListener {
    void onPullDownRefresh(PullRefreshView view);
}
