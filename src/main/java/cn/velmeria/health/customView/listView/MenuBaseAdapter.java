/*
 * Base adapter whose rows are MenuListViewItem views holding a content view and a menu view
 * supplied by subclasses. getView recycles the row, closes a menu left open in it, and passes the
 * row's previous content and menu views to getContentView and getMenuView for reuse. openItem
 * holds the row whose menu is open; closeMenuIfOpen closes and clears it, and onScroll does the
 * same.
 */
package cn.velmeria.health.customView.listView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class MenuBaseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null means no menu is open, as isOpen reports.
     */
    MenuListViewItem openItem;


    public MenuBaseAdapter(Context context) {
        super();
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    //子类通过 getContentView 和 getMenuView 提供条目内容
    @Override
    public final MenuListViewItem getView(final int position, View convertView, ViewGroup parent) {
        // The cast relies on recycled rows coming from this adapter, since getView is final and
        // returns only MenuListViewItem.
        MenuListViewItem slideView = (MenuListViewItem) convertView;
        View contentView = null;
        View menuView = null;

        if (slideView == null) {
            slideView = new MenuListViewItem(context);
            slideView.setOnMenuListViewSateListener(new AdapterMenuStateListener(this));
        } else {
            // A recycled row is closed before rebinding so the menu of another position does not
            // show in it.
            if (slideView.isOpen())
                //复用的View中有菜单
                slideView.close(0);
            contentView = slideView.getContentView();
            menuView = slideView.getMenuView();

        }

        View newContentView = getContentView(position, contentView);
        slideView.setContentView(newContentView);
        menuView = getMenuView(position, menuView);
        slideView.setMenuView(menuView);
        return slideView;
    }

    public void closeMenuIfOpen() {
        if (openItem != null) {
            openItem.close(200);
            openItem = null;
        }
    }

    public boolean isOpen() {
        return openItem != null;
    }


    public abstract View getContentView(int position, View convertView);

    public abstract View getMenuView(int position, View convertView);

    /**
     * Returns the position unchanged unless a subclass overrides it.
     */
    public int delData(int position) {
        return position;
    }

    public final void onScroll() {
        closeMenuIfOpen();
    }
}
