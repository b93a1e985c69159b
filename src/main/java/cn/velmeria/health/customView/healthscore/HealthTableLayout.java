/*
 * Lays out a horizontal row of child views as tabs, dividers and one indicator, chosen per child
 * by the mode in its LayoutParams, and slides the indicator under the selected tab. onMeasure
 * sizes dividers and, unless averageWidth is set, tabs from their own widths, then splits the
 * remaining width evenly among tabs when it is set. onLayout places tabs and dividers left to
 * right at full height and the indicator at the bottom. setCurrentPosition stores a 1-based tab
 * position, repaints tab backgrounds and animates offset back to zero, and onLayout adds that
 * offset to the indicator's x so it glides from the old tab. Children without this class's
 * LayoutParams count as tabs.
 */
package cn.velmeria.health.customView.healthscore;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import cn.velmeria.health.R;

/**
 * 显示健康评分子项 tab的控件
 */
public class HealthTableLayout extends ViewGroup {

    public static final int ANIMATOR_DURATION = 400;

    /**
     * Background for unselected tabs; each such tab gets its own copy from newNormalDrawable.
     */
    private Drawable normalDrawable;
    /**
     * Background for the selected tab, set as this one instance since only one tab holds it at a
     * time.
     */
    private Drawable checkedDrawable;
    /**
     * When true, tabs share the width left after the other children are measured instead of using
     * their own widths.
     */
    private boolean averageWidth;
    /**
     * 1-based: the first tab is 1, matching updateTabBackgrounds and the currentPosition - 1
     * lookups; a value of 0 selects no tab.
     */
    private int currentPosition = 1;
    /**
     * Kept so a new selection can cancel a slide still in progress.
     */
    private ObjectAnimator animator;
    /**
     * Horizontal shift in pixels added to the indicator's left edge in onLayout; animated from a
     * negative gap up to 0.
     */
    private int offset = 0;
    OnTabClickListener tabClickListener;
    /**
     * One shared click handler attached to every tab that passes through addView.
     */
    private OnClickListener tabClickHandler = new TabViewClickListener(this);

    public HealthTableLayout(Context context) {
        this(context, null);
    }

    public HealthTableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthTableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HealthTableLayout);
        // Runs before any child exists, so no gap is measured and no background is set; the
        // drawable setters below repaint nothing until children are added.
        setCurrentPosition(array.getInt(0, 0), 0);
        setIsAverageWidth(array.getBoolean(1, false));
        setNormalDrawable(array.getDrawable(2));
        setCheckedDrawable(array.getDrawable(3));
        array.recycle();
    }

    public Drawable getNormalDrawable() {
        return normalDrawable;
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
        updateTabBackgrounds();
    }

    public Drawable getCheckedDrawable() {
        return checkedDrawable;
    }

    public void setCheckedDrawable(Drawable checkedDrawable) {
        this.checkedDrawable = checkedDrawable;
        updateTabBackgrounds();
    }

    public boolean isAverageWidth() {
        return averageWidth;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView overload in ViewGroup ends here, so children from XML and from code both
        // get the tab check.
        super.addView(child, index, params);
        if (isTab(child)) {
            updateTabBackgrounds();
            child.setOnClickListener(tabClickHandler);
        }
        requestLayout();
    }

    private void updateTabBackgrounds() {
        // Counts tabs from 1 so the count compares directly with currentPosition; dividers and the
        // indicator are skipped and keep their own backgrounds.
        int tab = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isTab(child)) {
                if (currentPosition == tab) {
                    child.setBackgroundDrawable(checkedDrawable);
                } else {
                    child.setBackgroundDrawable(newNormalDrawable());
                }
                tab++;
            }
        }
    }

    /**
     * Returns a fresh instance built from the drawable's constant state, because one Drawable
     * object keeps a single callback and bounds and cannot serve several views; falls back to the
     * shared instance when there is no constant state, and to null when nothing is set.
     */
    private Drawable newNormalDrawable() {
        if (normalDrawable == null) {
            return null;
        }
        Drawable.ConstantState state = normalDrawable.getConstantState();
        return state != null ? state.newDrawable() : normalDrawable;
    }

    public void setIsAverageWidth(boolean averageWidth) {
        this.averageWidth = averageWidth;
        requestLayout();
    }

    @SuppressWarnings("unused")
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    @SuppressWarnings("unused")
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition, int duration) {
        // Gap from the indicator's current center to the target tab's center, taken from the last
        // layout; stays 0 before the first layout or when the indicator or tab is missing.
        int startValue = 0;
        View indicator = getHealthIndicatorView();
        View current = getHealthTabViewAt(currentPosition - 1);
        if (indicator != null && current != null) {
            // Example: indicator centered at 50 and target tab spanning 100 to 200 give 150 - 50 =
            // 100, so offset runs from -100 to 0 and the indicator starts where it was and
            // decelerates to 150.
            startValue = current.getRight() - current.getWidth() / 2 - (indicator.getRight()
                    - indicator.getWidth() / 2);
        }
        // Cancelling stops the old animation from writing offset alongside the new one.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // ObjectAnimator drives the property named offset by calling setOffset, which requests a
        // layout on every frame.
        animator = ObjectAnimator.ofInt(this, "offset", -startValue, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        // The field changes only after the gap is measured; onLayout then centers on the new tab
        // while the negative offset holds the indicator back.
        this.currentPosition = currentPosition;
        updateTabBackgrounds();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        // Tabs and dividers go edge to edge from x = 0 in child order, each at full height; the
        // indicator is placed separately afterwards.
        int start = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (!isIndicator(childView)) {
                int end = start + childView.getMeasuredWidth();
                childView.layout(start, 0, end, height);
                start = end;
            }
        }
        View actionIndicator = getHealthIndicatorView();
        if (actionIndicator == null) {
            return;
        }
        // With no indicator, or no tab at currentPosition (for example position 0 or past the tab
        // count), the indicator gets no layout call.
        View child = getHealthTabViewAt(currentPosition - 1);
        if (child == null) {
            return;
        }
        // Bottom-aligned at its measured height and centered on the tab plus offset, e.g. a tab
        // spanning 100 to 200 and an indicator 20 wide give l = 150 - 10 + offset.
        int t = height - actionIndicator.getMeasuredHeight();
        int l = (int) (child.getRight() - child.getWidth() / 2f - actionIndicator
                .getMeasuredWidth() / 2f) + getOffset();
        actionIndicator.layout(l, t, l + actionIndicator.getMeasuredWidth(), height);
    }

    /**
     * 返回第 index 个 tab，未设置模式的子view默认为 tab
     */
    public View getHealthTabViewAt(int index) {
        // Counts only tabs, so index is 0-based among tabs and ignores dividers and the indicator;
        // returns null when out of range.
        int tabIndex = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isTab(child)) {
                if (index == tabIndex) {
                    return child;
                }
                tabIndex++;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children receive this height as their exact height, so an AT_MOST or UNSPECIFIED height
        // throws.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("高度只能写死");
        }
        //先测量 非 tab view
        int usedArea = 0;
        // First pass: the indicator gets its natural size and does not add to usedArea; every
        // other child, except tabs in average mode, is measured from its layout width.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isIndicator(child)) {
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else if (!isAverageWidth() || (isAverageWidth() && !isTab(child))) {
                int childWidthSpec, childHeightSpec;
                int width = child.getLayoutParams().width;
                // WRAP_CONTENT measures without a limit, MATCH_PARENT throws, and any other value
                // is taken as an exact pixel width.
                if (width == LayoutParams.WRAP_CONTENT) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.UNSPECIFIED);
                } else if (width == LayoutParams.MATCH_PARENT) {
                    throw new IllegalStateException("控件宽度不支持写成：MATCH_PARENT");
                } else {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                }
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                child.measure(childWidthSpec, childHeightSpec);
                usedArea += child.getMeasuredWidth();
            }
        }

        //measure tab view
        int childCount = getTabCount();
        if (isAverageWidth() && childCount != 0) {
            // The remainder is split evenly and truncated, e.g. width 300, dividers using 2 and
            // three tabs give 298 / 3 = 99 each and usedArea 299, leaving one pixel unused.
            float averageWidth = (float) (widthSize - usedArea) / childCount;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isTab(child)) {
                    int childWidthSpec = MeasureSpec.makeMeasureSpec((int) averageWidth,
                            MeasureSpec.EXACTLY);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                    child.measure(childWidthSpec, childHeightSpec);
                    usedArea += child.getMeasuredWidth();
                }
            }
        }
        // getDefaultSize returns usedArea only for an UNSPECIFIED width; under EXACTLY or AT_MOST
        // the view takes the full spec size.
        setMeasuredDimension(getDefaultSize(usedArea, widthMeasureSpec), heightSize);
    }

    public int getTabCount() {
        int childCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (isTab(getChildAt(i))) {
                childCount++;
            }
        }
        return childCount;
    }

    public View getHealthIndicatorView() {
        // Only the first child in indicator mode is returned, and only that one is positioned by
        // onLayout.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (isIndicator(view)) {
                return view;
            }
        }
        return null;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Foreign params fail this check and are converted through generateLayoutParams, whose
        // copy constructor leaves the mode at tab.
        return p instanceof LayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    final boolean isTab(View child) {
        return getViewMode(child) == LayoutParams.MODE_TAB;
    }

    private boolean isIndicator(View child) {
        return getViewMode(child) == LayoutParams.MODE_INDICATOR;
    }

    private boolean isDivider(View child) {
        return getViewMode(child) == LayoutParams.MODE_DIVIDER;
    }

    /**
     * Missing or foreign LayoutParams mean tab mode, so plain views added to this layout behave as
     * tabs.
     */
    private int getViewMode(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || !(params instanceof LayoutParams)) {
            return LayoutParams.MODE_TAB;
        }
        return ((LayoutParams) params).mode;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int MODE_TAB = 0;
        public static final int MODE_INDICATOR = 1;
        public static final int MODE_DIVIDER = 2;

        /**
         * Tab by default; only the XML constructor reads another mode.
         */
        private int mode = MODE_TAB;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.HealthTableLayout_LayoutParams);
            mode = array.getInt(0, MODE_TAB);
            array.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Copies width and height only; mode stays at MODE_TAB.
            super(source);
        }


    }

    /**
     * Tab点击后，实时更新
     */
    public interface OnTabClickListener {
        void onTabClick(int currentTabIdx);
    }
}
