/*
 * A vertical LinearLayout that scrolls its own content by up to the top view's height, so the top
 * view folds away and the indicator pins to the top above a ViewPager that fills the rest.
 * onInterceptTouchEvent decides whether a vertical drag belongs to this layout or to the scrolling
 * view inside the pager's current fragment. onTouchEvent moves the layout with the finger and, on
 * release, starts an OverScroller fling that computeScroll advances frame by frame. Every position
 * passes through scrollTo, which clamps it and keeps isTopAdsorbed current for the intercept
 * checks.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import cn.velmeria.health.R;

/**
 * 顶部视图可折叠、指示器可悬停的滑动layout
 */
public class StickyNavLayout extends LinearLayout {

    /**
     * Set in onSizeChanged and used as the largest allowed scroll offset; the smallest is 0.
     */
    private int         topViewHeight;      // 悬浮布局的高度
    private View        topView;
    /**
     * Refreshed on each move by getCurrentScrollView; the intercept rules only handle a ScrollView
     * or a ListView here.
     */
    private ViewGroup   innerScrollView;    // 嵌套滚动布局
    private View        indicatorView;      // viewPager指示器
    private ViewPager   viewPager;          // viewPager

    private float       lastTouchY;         // 记录上次滑到的位置
    private boolean     isDragging;         // 是否正在滑动
    /**
     * True exactly when the scroll offset equals topViewHeight, meaning the top view is fully
     * folded away.
     */
    private boolean     isTopAdsorbed = false;  // 悬浮是否已经贴在顶部

    private OverScroller scroller;          // 滑动控制类
    private VelocityTracker velocityTracker;    // 速度跟踪类

    private int         touchSlop;          // 认为是滑动的临界值
    private int         maxFlingVelocity;   // 最大滑动速度
    private int         minFlingVelocity;   // 最小滑动速度

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        // One tracker serves the view's whole life; it is cleared on each down and each up instead
        // of being re-obtained.
        velocityTracker = VelocityTracker.obtain();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        topView = findViewById(R.id.activity_reservation_doctor_topview);
        indicatorView = findViewById(R.id.activity_reservation_doctor_indicator);

        // A missing id gives null, which fails instanceof, so both a missing view and a
        // non-ViewPager throw at inflation.
        View view = findViewById(R.id.activity_reservation_doctor_viewpager);
        if (view instanceof ViewPager) {
            viewPager = (ViewPager) view;
        } else {
            throw new RuntimeException("id_stickynavlayout_viewpager show used by ViewPager !");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager is sized to the layout height minus the indicator, e.g. 1000 - 120 = 880 px,
        // so once folded the indicator and pager exactly fill the view; the new height is only
        // written to the params and takes effect on a later measure pass.
        params.height = getMeasuredHeight() - indicatorView.getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. a 300 px top view gives a scroll range of 0..300.
        topViewHeight = topView.getMeasuredHeight();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 触点按下
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算y方向滑动距离
                float dy = y - lastTouchY;
                // Must run before the checks below; if the adapter is neither fragment adapter
                // type, the previous innerScrollView is kept.
                getCurrentScrollView();

                // 如果滑动距离大于临界值则拦截事件
                if (Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    if(innerScrollView instanceof ScrollView){
                        // E.g. folded, inner ScrollView at offset 0, finger moving down (dy > 0):
                        // intercept so the layout unfolds the top view; moving up, the inner view
                        // keeps the event.
                        if(!isTopAdsorbed ||
                                (innerScrollView.getScrollY() == 0 && isTopAdsorbed && dy > 0)){
                            // 顶部视图未完全折叠时拦截事件；
                            // 完全折叠后，仅当ScrollView位于顶部且向下滑动时拦截事件
                            return true;
                        }
                    }else if(innerScrollView instanceof ListView){
                        ListView listView = (ListView) innerScrollView;
                        View firstChildView = listView.getChildAt(listView.getFirstVisiblePosition());

                        if(!isTopAdsorbed ||
                                (firstChildView != null && firstChildView.getTop() == 0 && isTopAdsorbed && dy > 0)){
                            return true;
                        }
                    }
                }
                break;
        }

        // In every other case the default handling runs, leaving the event with the children.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 获取当前的ScrollView
     */
    private void getCurrentScrollView() {
        int currentItem = viewPager.getCurrentItem();
        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter instanceof FragmentPagerAdapter) {
            // The page fragment is fetched through the adapter's getItem for the current index,
            // and its view is searched for the fixed inner id; the cast requires that view to be a
            // ViewGroup.
            Fragment fragment = ((FragmentPagerAdapter) adapter).getItem(currentItem);
            innerScrollView = (ViewGroup) fragment.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            Fragment fragment = ((FragmentStatePagerAdapter) adapter).getItem(currentItem);
            innerScrollView = (ViewGroup) fragment.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = true;
        // Recording every event before the switch lets the velocity at ACTION_UP include the last
        // movements.
        velocityTracker.addMovement(ev); // 每次都记录下历史记录用于计算。
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling so the finger takes over at the current
                // offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                velocityTracker.clear();
                // Clearing and re-adding the down event starts the velocity history from this
                // gesture only.
                velocityTracker.addMovement(ev);
                lastTouchY = y;
                // Returning true on down claims the gesture, so the following moves are delivered
                // here.
                return consume;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                if (!isDragging && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    // Scrolling opposes finger motion: a 20 px downward move gives scrollBy(0,
                    // -20), revealing the top view; scrollTo clamps the result.
                    scrollBy(0, (int) -dy);
                    // Updated only while dragging, so before the slop is passed dy keeps measuring
                    // from the down point.
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                //计算离开时的速度。
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                //获取竖直方向速度
                int velocityY = (int) velocityTracker.getYVelocity();
                //当前速度大于最小速度
                if (Math.abs(velocityY) > minFlingVelocity) {
                    //发起惯性动画。
                    fling(-velocityY);
                }
                velocityTracker.clear();
                break;
        }
        // For move, cancel and up, the returned value is whatever the superclass handler reports.
        consume = super.onTouchEvent(ev);
        return consume;
    }

    /**
     * 以y方向的速度发起惯性滑动。
     *
     * @param velocityY
     */
    public void fling(int velocityY) {
        // The fling starts at the current offset with y bounded to 0..topViewHeight and x fixed at
        // 0; invalidate triggers computeScroll.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // E.g. with topViewHeight 300, a request for 350 becomes 300 and one for -10 becomes 0.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // Skips the call when the clamped offset is unchanged.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        //悬停的判断
        isTopAdsorbed = getScrollY() == topViewHeight;
    }

    @Override
    public void computeScroll() {
        // While the scroller is running, each frame jumps to its current Y and requests another
        // frame; it stops once computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
