/*
 * Pull-refresh list that installs a MenuListScrollListener on itself and keeps its MenuBaseAdapter
 * in a field. setOnScrollListener stores the caller's listener in scrollListener rather than
 * replacing the installed one, and setAdapter sends a MenuBaseAdapter through setMenuBaseAdapter
 * so the field is set before the adapter reaches the list.
 */
package cn.velmeria.health.customView.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class MenuListView extends PullRefreshView {
    AbsListView.OnScrollListener scrollListener;
    MenuBaseAdapter adapter;

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new MenuListScrollListener(this));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof MenuBaseAdapter) {
            setMenuBaseAdapter((MenuBaseAdapter) adapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setMenuBaseAdapter(MenuBaseAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }
}
