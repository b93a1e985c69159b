/*
 * Lays out children left to right, wrapping to a new row when the running width fills the
 * available width. onMeasure measures every child at its own preferred size, computes each one's
 * bounds and stores them in childBoundsMap keyed by the child view; onLayout then places each
 * child at its stored bounds. Horizontal gaps come from spacingX, rows from spacingY, both in dp.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.util.CommonUtils;

import java.util.Hashtable;

public class LineBreakLayout extends ViewGroup {

	/**
	 * Written by onMeasure and read by onLayout, so a layout pass uses the bounds from the last
	 * measure pass.
	 */
	Hashtable childBoundsMap;

	int currentLeft, currentRight, currentTop, currentBottom;

	/**
	 * In dp; converted to pixels each time they are used.
	 */
	int spacingX = 10, spacingY = 10;

	private class ChildBounds {
		int left;
		int top;
		int right;
		int bottom;
	}

	public LineBreakLayout(Context context) {
		super(context);
		childBoundsMap = new Hashtable();
	}

	public LineBreakLayout(Context context, int spacingX, int spacingY) {
		super(context);
		childBoundsMap = new Hashtable();
		this.spacingX = spacingX;
		this.spacingY = spacingY;
	}

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		childBoundsMap = new Hashtable();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The available width is the spec size less 26.66 dp, and the same value becomes this
		// view's measured width.
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewWidth = viewWidth - CommonUtils.dipToPx(HApplication.getInstance(), 26.66f);

		int childCount, sumWidth;
		int lineStartIndex = 0, currentLineHeigth = 0;
		childCount = this.getChildCount();
		currentLeft = 0;
		currentRight = 0;
		// The first row starts 13.33 dp down.
		currentTop = CommonUtils.dipToPx(HApplication.getInstance(), 13.33f);
		currentBottom = 0;
		sumWidth = 0;

		// 收集子元素的尺寸
		for (int i = 0; i < childCount; i++) {

			int lineLeft = 0;
			View childView = getChildAt(i);
			// measure(0, 0) passes UNSPECIFIED specs, so each child takes its preferred size
			// whatever this layout's width.
			childView.measure(0, 0);
			int measuredWidth = childView.getMeasuredWidth();
			int measuredHeight = childView.getMeasuredHeight();

			sumWidth += measuredWidth; // 累加所有构件宽度
			ChildBounds bounds = new ChildBounds();

			lineLeft = i - lineStartIndex;
			// Left = paddingLeft + widths of earlier children in the row + spacingX dp per gap. Example:
			// with widths 100 and 80 and gap g, the third child starts at 180 + 2g.
			currentLeft = getPosition(lineLeft, i); // 计算左边起点
			currentRight = currentLeft + childView.getMeasuredWidth(); // 计算右边座标值
			// The test adds widths without gaps or padding and runs after adding this child, so
			// the child that reaches the limit starts the next row. Example: limit 300 with widths
			// 120, 120 and 100 gives 340 >= 300, so the third child wraps.
			if (sumWidth >= viewWidth) { // 判断行宽是否够用
				lineStartIndex = i;
				currentLeft = 0;
				currentRight = currentLeft + childView.getMeasuredWidth();
				// New row top = previous top + this child's height + spacingY dp.
				currentTop = currentLineHeigth + measuredHeight + CommonUtils.dipToPx(HApplication.getInstance(), spacingY); // 换行，移到下一行
				sumWidth = currentRight; // 重置行宽度的累加器
			}
			currentBottom = currentTop + childView.getMeasuredHeight(); // 计算底部座标值
			currentLineHeigth = currentTop;
			bounds.left = currentLeft;
			// Only the top is moved down 3 px, so each child is laid out 3 px shorter than
			// measured.
			bounds.top = currentTop + 3;
			bounds.right = currentRight;
			bounds.bottom = currentBottom;

			childBoundsMap.put(childView, bounds); // 保存子构件位置尺寸信息
		}
		// The height is the last child's bottom, or 0 with no children.
		this.setMeasuredDimension(viewWidth, currentBottom);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// These 1 x 1 sizes play no part in measuring, since onMeasure uses unspecified specs.
		return new LayoutParams(1, 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = this.getChildCount();
		for (int i = 0; i < count; ++i) {
			View childView = getChildAt(i);
			ChildBounds bounds = (ChildBounds) this.childBoundsMap.get(childView);
			if (bounds != null) { // 使用保存的子构件位置信息对子构件重定位
				childView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
			} else {
				Log.i("MyLayout", "error");
			}
		}
	}

	/**
	 * Recursive: walks back indexInRow children, adding each width plus one gap, and ends at the
	 * left padding for index 0 within a row.
	 */
	public int getPosition(int indexInRow, int index) {

		if (indexInRow > 0) {
			return getPosition(indexInRow - 1, index - 1) + getChildAt(index - 1).getMeasuredWidth()
					+ CommonUtils.dipToPx(HApplication.getInstance(), spacingX);
		} else {
			return 0 + getPaddingLeft();
		}
	}
}
