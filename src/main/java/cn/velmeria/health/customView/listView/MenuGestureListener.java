package cn.velmeria.health.customView.listView;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Decides for MenuListViewItem.onInterceptTouchEvent: a mostly horizontal scroll is taken by the
 * item, to drag its menu.
 */
class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MenuListViewItem item;

    MenuGestureListener(MenuListViewItem item) {
        this.item = item;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceX) > Math.abs(distanceY);
    }
}
