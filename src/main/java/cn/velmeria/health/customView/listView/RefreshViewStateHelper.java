/*
 * Abstract holder of refresh and load-more state that outlives any one PullRefreshView binding.
 * Subclasses supply the adapter and the two task hooks. initState attaches wrapper listeners to a
 * view and restores its state from the flags. The start and stop methods change the flags and
 * forward to the view only while one is bound. The wrappers set a flag before calling the hook, so
 * a subclass ends each task with stopRefresh or stopLoadMore.
 */
package cn.velmeria.health.customView.listView;

import android.widget.BaseAdapter;

public abstract class RefreshViewStateHelper {

    /**
     * Sets loadingMore before delegating, so the later stopLoadMore call finds something to clear.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore(PullRefreshView list) {
            loadingMore = true;
            RefreshViewStateHelper.this.onLoadMore();
        }
    };

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {

        @Override
        public void onPullDownRefresh(PullRefreshView list) {
            refreshing = true;
            RefreshViewStateHelper.this.onPullDownRefresh();
        }
    };

    private PullRefreshView pullRefreshView;
    /**
     * Track tasks in flight independently of whether a view is bound.
     */
    boolean loadingMore = false;
    boolean refreshing = false;

    // 默认关闭加载更多，开启刷新
    private boolean loadMoreEnabled = false;
    private boolean pullRefreshEnabled = true;

    public abstract BaseAdapter getAdapter();

    /**
     * pull down refresh task
     */
    public abstract void onPullDownRefresh();

    public abstract void onLoadMore();

    /**
     * Listeners are attached before state is restored. An active refresh takes precedence over an
     * active load-more. The adapter is set last.
     */
    public void initState(PullRefreshView view) {
        pullRefreshView = view;
        pullRefreshView.setOnLoadMoreListener(loadMoreListener);
        pullRefreshView.setOnPullRefreshListener(pullRefreshListener);

        if (refreshing) {
            // 如果之前已经在刷新，继续显示刷新状态
            pullRefreshView.startPullRefresh(0);
        } else if (loadingMore) {
            // 如果正在加载更多的数据
            // 不允许刷新
            pullRefreshView.setLoadMoreEnable(true);
            pullRefreshView.setPullRefreshEnable(false);
        } else {
            // 用户的设置
            pullRefreshView.setLoadMoreEnable(loadMoreEnabled);
            pullRefreshView.setPullRefreshEnable(pullRefreshEnabled);
        }

        pullRefreshView.setAdapter(getAdapter());
    }

    public void uninitState() {
        // Only drops the reference; the listeners stay registered on the old view.
        pullRefreshView = null;
    }

    public void setloadmoreEnable(boolean enable) {
        // Stored so a later initState reapplies it, and forwarded at once if a view is bound.
        loadMoreEnabled = enable;
        if (pullRefreshView != null) {
            pullRefreshView.setLoadMoreEnable(enable);
        }
    }

    public void setRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (pullRefreshView != null) {
            pullRefreshView.setPullRefreshEnable(enable);
        }
    }

    public void stopLoadMore() {
        // Does nothing unless a load-more is in flight, so repeated calls have no effect.
        if (loadingMore) {
            loadingMore = false;
            if (pullRefreshView != null) {
                pullRefreshView.stopLoadMore();
            }
        }
    }

    public void stopRefresh() {
        // TODO 正在刷新加锁
        stopRefresh(400);
    }

    /**
     * stop pull refresh task
     *
     * @param duration
     *            PullRefreshView.stopPullRefresh(duration)
     */
    public void stopRefresh(int duration) {
        // Does nothing unless a refresh is in flight.
        if (refreshing) {
            refreshing = false;
            if (pullRefreshView != null) {
                pullRefreshView.stopPullRefresh(duration);
            }
        }
    }

    public void startRefresh() {
        startRefresh(400);
    }

    /**
     * start pull refresh task
     *
     * @param duration
     *            PullRefreshView.startPullRefresh(duration)
     */
    public void startRefresh(int duration) {
        // Ignored while a refresh is already running. The flag is set even with no view bound, so
        // the next initState shows the refreshing state. The hook is called directly, not through
        // the listener.
        if (!refreshing) {
            refreshing = true;
            if (pullRefreshView != null) {
                pullRefreshView.startPullRefresh(duration);
            }

            // invoke refresh callback
            onPullDownRefresh();
        }
    }
}
