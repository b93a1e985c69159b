/*
 * A horizontal scroll view whose single LinearLayout child holds a menu panel and a content panel
 * side by side. Scroll X 0 shows the menu, and scroll X equal to the menu width hides it.
 * Measuring sizes the menu from menuOffset and the content to the screen width until the first
 * changed layout. That layout scrolls the menu away, and every scroll change then rescales and
 * fades both panels by the hidden fraction of the menu. menuOpen is updated with each snap, and
 * the open, close and toggle methods decide from it.
 */
package cn.velmeria.health.customView.slidingmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.util.common.ScreenUtils;

import com.nineoldandroids.view.ViewHelper;

public class SlidingMenu extends HorizontalScrollView {
    private int screenWidth;
    /**
     * Set by the first layout that reports a change. Until then, onMeasure reapplies the panel
     * widths on every pass.
     */
    private boolean laidOut; // 标识首次布局
    /**
     * Equal to menuOffset once measured. It is both the menu's width and the scroll X at which the
     * menu is fully hidden.
     */
    private int menuWidth;
    /**
     * 菜单宽度（自定义属性）
     */
    private int menuOffset;
    /**
     * 菜单画面容器
     */
    private ViewGroup menuView;
    /**
     * 内容画面容器
     */
    private ViewGroup contentView;

    /*
     * 表示滑动的临界值, 为菜单宽度的一半，即当滑动超过菜单宽度的一半就可以全部显示出来
     */
    private int snapThreshold;

    /**
     * When false, onTouchEvent returns false without dragging or snapping.
     */
    private boolean slidingEnabled = true;


    /**
     * 代表菜单当前的状态，是否是打开的
     */
    private boolean menuOpen; // 标识当前菜单状态

    /**
     * 未使用自定义属性时的构造方法
     *
     * @param context 上下文
     */
    public SlidingMenu(Context context) {
        this(context, null, 0);
    }

    /**
     * 没有调用 defStyle 的构造方法
     *
     * @param context 上下文
     * @param attrs   属性集合
     */
    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context  上下文
     * @param attrs    属性集合
     * @param defStyle 属性
     */
    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获取手机屏幕宽度
        screenWidth = ScreenUtils.getScreenWidth(context);
        // 获取自定义属性
        TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingMenu, defStyle, 0);
        // Only attributes set in XML are visited, so when the menu width is absent, menuOffset
        // keeps the 50dp default.
        menuOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
                getResources().getDisplayMetrics());
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    // 菜单宽度，默认50dp
                    menuOffset = typedArray.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
                                    getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }
        // 释放空间
        typedArray.recycle();
    }

    /**
     * 修改菜单的宽度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!laidOut) {
            // 此时menu还未能显示出来
            /*
            在HorizontalScrollView中放置一个水平方向的LinearLayout，
            在LinearLayout只放置菜单布局和内容布局
             */
            // Horizontal scrollView只有一个child
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            // Both children are cast to ViewGroup, so the wrapper needs two ViewGroup children in
            // this order or the cast throws.
            this.menuView = (ViewGroup) wrapper.getChildAt(0); // 左侧菜单
            this.contentView = (ViewGroup) wrapper.getChildAt(1); // 右侧内容

            // 1 设置View的宽度
            this.menuWidth = this.menuOffset;
            // For example, a 300 px menu gives a threshold of 150, and releasing with scroll X
            // above 150 closes the menu.
            this.snapThreshold = this.menuWidth / 2;
            // 设置左侧和右侧View的宽度
            this.menuView.getLayoutParams().width = this.menuWidth;
            // Together the children are menuWidth plus screenWidth wide, which is what lets the
            // scroll range run from 0 to menuWidth.
            this.contentView.getLayoutParams().width = this.screenWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 布局Layout内部控件。如果隐藏了菜单，会将滚动条xoffset调整到应该隐藏的位置
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every size change scrolls the menu out of view and marks it closed.
        if (changed) {
            // changed表示View有新的尺寸，如果view的大小变了，l，t，r，b是它的新坐标
            this.scrollTo(this.menuWidth, 0); // 隐藏左侧菜单
            this.menuOpen = false;
            this.laidOut = true;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        if (!slidingEnabled) {
            handled = false;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // ACTION_UP is not passed to HorizontalScrollView, so no fling starts, and
                    // release snaps only by position against the threshold.
                    if (getScrollX() > snapThreshold) {
                        this.smoothScrollTo(this.menuWidth, 0);
                        this.menuOpen = false;
                    } else {
                        this.smoothScrollTo(0, 0);
                        this.menuOpen = true;
                    }
                    break;
                default:
                    // Down and move events go to HorizontalScrollView, which performs the
                    // dragging.
                    handled = super.onTouchEvent(ev);
                    break;
            }
        }
        return handled;
    }



    /* ============ API Methods ============ */

    public boolean isOpen() {
        return menuOpen;
    }

    /**
     * 打开左侧菜单
     */
    public void openMenu() {
        if (!this.menuOpen) {
            this.smoothScrollTo(0, 0);
            // The flag changes at once, before the smooth scroll finishes.
            this.menuOpen = true;
        }
    }

    /**
     * 关闭左侧菜单
     */
    public void closeMenu() {
        if (this.menuOpen) {
            this.smoothScrollTo(this.menuWidth, 0);
            this.menuOpen = false;
        }
    }

    /**
     * 不管当前菜单是否打开着，强制关闭菜单
     */
    public void forceCloseMenu() {
        // Unlike closeMenu, this scrolls and clears the flag whatever menuOpen currently holds.
        this.smoothScrollTo(this.menuWidth, 0);
        menuOpen = false;
    }

    /**
     * 是否开启Slidingable
     */
    public boolean getSlidingAble() {
        return this.slidingEnabled;
    }

    /**
     * 设置是否开启Slidingable
     */
    public void setSlidingAble(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    /**
     * 切换当前菜单打开状态
     */
    public void toggle() {
        if (this.menuOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /*------------ API Methods ------------*/


    /*
    这个方法会在 View 滚动时被调用，根据滚动比例对菜单和内容做缩放、透明度和位移动画。
    pivotX 和 pivotY 界定缩放时支撑点相对于 View 自身的位置。
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The hidden fraction of the menu is 0 when fully open and 1 when closed. For example, l =
        // 150 with menuWidth 300 gives 0.5.
        float scale = 1.0f * l / this.menuWidth;
        // The menu shrinks from 1.0 to 0.7 as it closes, while the content grows from 0.8 to 1.0.
        // At 0.5 they are 0.85 and 0.9.
        float menuScale = 1.0f - 0.3f * scale; // 缩放
        float contentScale = 0.8f + scale * 0.2f;

        // 缩放系数
        /* --------- 目的是：--------
        1。通过放大和缩小改变动画
        2。通过透明度改变动画
         */
        ViewHelper.setScaleX(this.menuView, menuScale);
        ViewHelper.setScaleY(this.menuView, menuScale);
        // Alpha runs from 1.0 when open to 0.6 when closed, so at 0.5 it is 0.8.
        ViewHelper.setAlpha(this.menuView, 0.6f + 0.4f * (1 - scale));
        // 目的是：
        // 设置进入和退出时位移时系数 TranslationX，这个系数是跟位移一样
        ViewHelper.setTranslationX(this.menuView, this.menuWidth * scale * 0.7f);

        // 主页面的设置
        ViewHelper.setPivotX(this.contentView, 0); // 缩放支撑点，位于左侧边缘
        // With the pivot at the vertical middle, scaling shrinks the content equally above and
        // below its center line.
        ViewHelper.setPivotY(this.contentView, this.contentView.getHeight() / 2);
        ViewHelper.setScaleX(this.contentView, contentScale);
        ViewHelper.setScaleY(this.contentView, contentScale);
    }


}
