/*
 * Works like a ViewPager, except that an IllegalArgumentException thrown while intercepting a
 * touch is caught and treated as not intercepting, which leaves the event to the child view.
 */
package cn.velmeria.health.ui.common.album;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 预览用的ViewPager：缩放中的图片手势偶尔让ViewPager抛出越界异常，这里吞掉它
 */
public class PicPreviewViewPager extends ViewPager {
    public PicPreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
