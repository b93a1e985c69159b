/*
 * Installed as the list's own scroll listener while the caller's listener is kept in
 * listView.scrollListener. Each callback first does the list's work and then forwards the same
 * arguments; onScroll only forwards.
 */
package cn.velmeria.health.customView.listView;

import android.widget.AbsListView;

/**
 * Closes an open row menu when the list starts to scroll, then forwards to the caller's listener.
 */
class MenuListScrollListener implements AbsListView.OnScrollListener {
    private final MenuListView listView;

    MenuListScrollListener(MenuListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change away from idle, whether a touch scroll or a fling, calls the adapter's
        // onScroll; a return to idle does not.
        if (scrollState != SCROLL_STATE_IDLE && listView.adapter != null) {
            listView.adapter.onScroll();
        }
        if (listView.scrollListener != null) {
            listView.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listView.scrollListener != null) {
            listView.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
