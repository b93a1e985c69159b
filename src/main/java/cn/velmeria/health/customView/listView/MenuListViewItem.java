/*
 * A swipe-to-reveal row. Child 0 is the content and fills the row. Child 1 is a menu laid out just
 * past the right edge. The row's own scrollX, kept between 0 and menuWidth, slides the menu into
 * view. Touches with a menu present go to gestureDetector for interception. onTouchEvent claims a
 * drag, follows the finger, and on release settles open or closed with the Scroller; computeScroll
 * drives that animation frame by frame. menuWidth is only filled in by onLayout, so it is 0 until
 * the first layout pass.
 */
package cn.velmeria.health.customView.listView;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class MenuListViewItem extends ViewGroup {
    private View contentView;
    private View menuView;

    private GestureDetector gestureDetector;
    private Scroller scroller;

    /**
     * Measured width of the menu child, cached in onLayout; it is the upper bound for scrollX.
     */
    private int menuWidth = 0;

    /**
     * -1 means no position recorded; both coordinates are reset to -1 after every up or cancel.
     */
    private float lastX = -1;
    private float lastY = -1;

    /**
     * True from the move that claims the gesture until the matching up or cancel.
     */
    private boolean dragging = false;
    /**
     * The state being animated towards: it flips when an animation starts, not when it ends.
     */
    private boolean opened = false;
    /**
     * Settle-animation duration after a drag, passed to Scroller.startScroll in milliseconds.
     */
    public static final int DEFAULT_TIME = 200;

    public interface OnMenuListViewSateListener {
        void onMenuListViewItemOpen(MenuListViewItem item);

        void onMenuListViewItemClose(MenuListViewItem item);
    }

    public MenuListViewItem(Context context) {
        super(context);

        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new MenuGestureListener(this));
    }

    void setOnMenuListViewSateListener(OnMenuListViewSateListener stateListener) {
        this.stateListener = stateListener;
    }

    private OnMenuListViewSateListener stateListener;

    public boolean isOpen() {
        return opened;
    }

    /**
     * Animates scrollX back to 0 from wherever it is; for example, scrollX 120 gives dx -120. It
     * does nothing when already closed and does not call stateListener.
     */
    public void close(int time) {
        if (!opened) {
            return;
        }

        opened = false;
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, time);
        // The redraw this requests is what makes computeScroll run and advance the Scroller.
        invalidate();
    }

    /**
     * Needs a menu view. If it runs before layout, menuWidth is 0, so opened becomes true but
     * nothing moves.
     */
    public void open(int time) {
        if (opened) {
            return;
        }

        if (menuView == null) {
            return;
        }

        opened = true;
        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, time);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // 特别地，我们先计算contentview
            if (i == 0) {
                // Layout coordinates are local, so r - l is the row width; the content fills the
                // padded box.
                child.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t
                        - getPaddingBottom());
            } else if (i == 1) {
                // The menu's left edge sits on the inner right edge, so it is off-screen at
                // scrollX 0 and fully shown at scrollX == its width.
                child.layout(r - l - getPaddingRight(), getPaddingTop(), r - l - getPaddingRight()
                        + child.getMeasuredWidth(), b - t - getPaddingBottom());

                // some member variabled update here
                menuWidth = child.getMeasuredWidth();
            }
        }

    }

    public View getMenuView() {
        return menuView;
    }

    /**
     * Replaces any previous menu. Passing null removes it, and the touch methods then fall back to
     * plain ViewGroup behaviour.
     */
    public void setMenuView(View menuView) {
        if (this.menuView != null) {
            super.removeView(this.menuView);
        }
        this.menuView = menuView;
        if (menuView != null) {
            addView(this.menuView);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        if (this.contentView != null) {
            // Assumes the current content sits at index 0; the new content is inserted there,
            // which pushes an existing menu to index 1.
            super.removeViewAt(0);
        }
        this.contentView = contentView;
        addView(this.contentView, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int width = 0;
        int height = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (i == 0) {
                child.measure(widthMeasureSpec, heightMeasureSpec);

                width = Math.max(child.getMeasuredWidth(), width);
                height = Math.max(child.getMeasuredHeight(), height);
            } else if (i == 1) {
                final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
                final int childHeightSpec = MeasureSpec.makeMeasureSpec(height,
                        MeasureSpec.EXACTLY);
                child.measure(childWidthSpec, childHeightSpec);
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // With a menu present, interception is decided entirely by gestureDetector's result.
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean res = false;
        if (menuView == null) {
            res = super.onTouchEvent(ev);
            return res;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives with no recorded down uses its own position as the origin.
                if (lastX == -1) {
                    lastX = ev.getX();
                }
                if (lastY == -1) {
                    lastY = ev.getY();
                }

                // 当前并没有在拖拽
                // 关闭状态下水平向左滑动，或者已经打开时，我们现在启动拖拽
                if (!dragging) {
                    // lastX and lastY are not updated before the drag starts, so the delta is
                    // measured from the down point. Example: down at x=300, move to x=280 with y
                    // changing by 5. That gives deltaX -20, and |20| > 5, so a closed row starts
                    // dragging. An open row starts on any move.
                    float deltaX = ev.getX() - lastX;
                    float deltaY = ev.getY() - lastY;
                    if ((!opened && deltaX < 0 && Math.abs(deltaX) > Math.abs(deltaY)) || opened) {
                        dragging = true;

                        // prevent parent view to intercept touch event
                        if (getParent() != null) {
                            // While dragging, the parent may not take the gesture away, for
                            // example to scroll vertically.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        res = true;
                    }
                    return res;
                } else {
                    float deltaX = ev.getX() - lastX;
                    lastX = ev.getX();

                    // Moving left gives a negative delta, which raises scrollX and reveals more
                    // menu. With menuWidth 200, scrollX 190 and deltaX -30, the target is 220,
                    // clamped to 200.
                    float targetScrollX = getScrollX() - deltaX;

                    if (targetScrollX > menuWidth) {
                        targetScrollX = menuWidth;
                    } else if (targetScrollX < 0) {
                        targetScrollX = 0;
                    }
                    scrollTo((int) targetScrollX, 0);
                    res = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    dragging = false;
                    // decide move finally
                    if (getScrollX() > menuWidth / 2) {
                        // open
                        scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, DEFAULT_TIME);
                        invalidate();

                        // The listener fires only on an actual state change, checked before opened
                        // is updated.
                        if (stateListener != null && !opened) {
                            stateListener.onMenuListViewItemOpen(this);
                        }
                        opened = true;
                    } else {
                        // close
                        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, DEFAULT_TIME);
                        invalidate();

                        if (stateListener != null && opened) {
                            stateListener.onMenuListViewItemClose(this);
                        }
                        opened = false;
                    }

                    res = true;
                }
                lastX = -1;
                lastY = -1;
                break;
            default:
                break;
        }

        // Every event reaching this point reports itself as consumed, so the rest of the gesture
        // keeps arriving here.
        res = true;
        return res;
    }

}
