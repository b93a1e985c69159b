/*
 * A row of page-indicator dots, each an ImageView showing either the selected or the unselected
 * drawable. The constructor reads the spacing, dot count and both drawables from styled
 * attributes, falls back to bundled drawables when none are given, and builds the dots. select
 * then moves the highlight to one index.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.health.R;

public class ViewPagerIntroduction extends LinearLayout {
    /**
     * 圆点的间隔
     */
    private int dotMargin = 15;

    /**
     * 选中Drawable
     */
    private Drawable selectedDrawable;

    /**
     * 非选中Drawable
     */
    private Drawable unselectedDrawable;

    public ViewPagerIntroduction(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);

        // Attributes are read by position in the styleable array: 0 unselected drawable, 1
        // selected drawable, 2 spacing, 3 count.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIntroduction);
        //面板指示点间的间隔
        dotMargin = typedArray.getDimensionPixelSize(2, 15);

        //指示点数量
        int size = typedArray.getInt(3, 0);

        //未被选中的指示点图片
        unselectedDrawable = typedArray.getDrawable(0);
        if (unselectedDrawable == null) {
            unselectedDrawable = getResources().getDrawable(R.drawable.ic_health_poit_index_shallow);
        }

        //被选中的指示点图片
        selectedDrawable = typedArray.getDrawable(1);
        if (selectedDrawable == null) {
            selectedDrawable = getResources().getDrawable(R.drawable.ic_health_poit_index_deep);
        }

        // This runs only after both drawables are resolved, because setSize assigns them to the
        // new dots; a count of 0 leaves the row empty.
        setSize(size);

        // The TypedArray is recycled only after every read is done.
        typedArray.recycle();
    }

    public ViewPagerIntroduction(Context context) {
        this(context, null);
    }

    /**
     * 设定圆点的数量
     *
     * @param size 指示点的数量
     */
    public void setSize(int size) {
        // Rebuilding drops the old dots and always marks the first one selected; e.g. setSize(3)
        // gives selected, then two unselected dots, each with a dotMargin left margin.
        removeAllViews();
        for (int index = 0; index < size; index++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            if (index == 0) {
                imageView.setImageDrawable(selectedDrawable);
            } else {
                layoutParams.leftMargin = dotMargin;
                imageView.setImageDrawable(unselectedDrawable);
            }
            addView(imageView, layoutParams);
        }
    }

    /**
     * 更新选择的项
     *
     * @param index 选择的项
     */
    public void select(int index) {
        // An index at or beyond the dot count is ignored; a negative index matches no dot, so all
        // dots become unselected.
        if (index < getChildCount()) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i == index) {
                    ImageView imageView = (ImageView) getChildAt(index);
                    if (imageView != null)
                        imageView.setImageDrawable(selectedDrawable);
                } else {
                    ImageView imageView = (ImageView) getChildAt(i);
                    if (imageView != null)
                        imageView.setImageDrawable(unselectedDrawable);
                }
            }
        }
    }
}
