/*
 * Receives every row's open and close events and keeps adapter.openItem pointing at the row whose
 * menu is open.
 */
package cn.velmeria.health.customView.listView;

/**
 * Keeps one open row per adapter: opening a row closes the one open before.
 */
class AdapterMenuStateListener implements MenuListViewItem.OnMenuListViewSateListener {
    private final MenuBaseAdapter adapter;

    AdapterMenuStateListener(MenuBaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMenuListViewItemOpen(MenuListViewItem item) {
        if (adapter.openItem != null && adapter.openItem != item) {
            adapter.openItem.close(MenuListViewItem.DEFAULT_TIME);
        }
        adapter.openItem = item;
    }

    @Override
    public void onMenuListViewItemClose(MenuListViewItem item) {
        // A close only clears the record if that row is the recorded one, so a late close of an
        // already replaced row leaves the newer row recorded.
        if (adapter.openItem == item) {
            adapter.openItem = null;
        }
    }
}
