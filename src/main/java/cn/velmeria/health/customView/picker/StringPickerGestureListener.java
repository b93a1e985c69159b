/*
 * Gesture callbacks that change the picker's scrollOffset, scroller and snapPending directly and
 * call invalidate after each change; the picker's drawing works from these shared fields.
 */
package cn.velmeria.health.customView.picker;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drags move the picker's list with the finger; a fling keeps it moving and then snaps to the
 * nearest item.
 */
class StringPickerGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final StringPicker picker;

    StringPickerGestureListener(StringPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch down stops any fling still running and cancels a pending snap, so the finger
        // takes over at the current offset.
        picker.scroller.forceFinished(true);
        picker.snapPending = false;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the previous y minus the current y, so dragging the finger upward raises
        // scrollOffset.
        picker.scrollOffset += distanceY;
        picker.invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The velocity is negated to match the offset's direction, x is fixed at 0, and y is given
        // no bounds here.
        picker.scroller.fling(0, (int) picker.scrollOffset, 0, (int) -velocityY, 0, 0,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        picker.snapPending = true;
        picker.invalidate();
        return true;
    }
}
