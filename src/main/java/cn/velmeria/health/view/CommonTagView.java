/*
 * Rebuilds its children from an adapter, offering each old child back as the convert view for the
 * same position. It then flows them left to right with a fixed gap, starting a new row when a tag
 * would pass the right padding edge. onMeasure and onLayout use the same wrap rule, so the
 * measured height matches the rows laid out, and gone children take no space.
 */
package cn.velmeria.health.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays tags out in rows, left to right, wrapping to a new row when a tag no longer fits. The tags
 * come from a CommonTagViewAdapter; setting the adapter (again) rebuilds them, reusing the views
 * shown before.
 */
public class CommonTagView extends ViewGroup {

    /** Supplies the tags: their count, their items and a view for each. */
    public interface CommonTagViewAdapter {
        int getCount();

        Object getItem(int position);

        View getView(View convertView, int position, CommonTagView parent);
    }

    /**
     * Gap between tags and between rows: 8dp, which is 16 pixels at density 2.
     */
    private final int spacing;

    public CommonTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A null adapter leaves the view empty. Old children beyond the new count are dropped, not
     * reused.
     */
    public void setAdapter(CommonTagViewAdapter adapter) {
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View view = adapter.getView(i < old.size() ? old.get(i) : null, i, this);
            addView(view);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, all tags stay on one row and the width becomes that row's width
        // plus padding.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a tag wider than the row on a row of its own instead of
            // wrapping before it. With a 300px row, 16px gaps and three 120px tags, x goes 0, 136,
            // 272, and since 272 + 120 > 300 the third tag moves to a new row.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // x already holds a trailing gap, so the gap is taken off to get the row's real width.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added here because the loop only adds a row when it wraps.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = unbounded ? widest + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure, shifted by the left padding because x starts at the
            // padding here.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
