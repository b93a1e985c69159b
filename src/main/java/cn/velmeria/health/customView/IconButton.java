/*
 * A Button that centers its text and one side icon together by recomputing padding on every
 * layout. The setCompoundDrawablesWithIntrinsicBounds override records which side holds the icon
 * and its intrinsic width, and the iconPadding attribute or setter sets the gap. Both request a
 * new layout, so onLayout reapplies the padding. Only left or right icons count; a top or bottom
 * drawable alone is treated as none.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import cn.velmeria.health.R;

public class IconButton extends Button {
	enum DrawablePosition{
		NONE, LEFT, RIGHT
	}
	Rect textBounds = new Rect();
	/**
	 * onLayout switches on this value, so it must be set through
	 * setCompoundDrawablesWithIntrinsicBounds before the first layout.
	 */
	protected DrawablePosition drawablePosition;
	/**
	 * Width of the left icon when present, else the right one; it keeps its old value when both
	 * are removed, which does no harm because NONE clears all padding.
	 */
	protected int drawableWidth;
	protected int iconPadding;
	
	public IconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	/**
	 * This form skips applyAttributes, leaving iconPadding at 0.
	 */
	public IconButton(Context context) {
		super(context);
	}
	
	protected void applyAttributes(AttributeSet attrs) {
		if (textBounds == null)
			textBounds = new Rect();
		TypedArray arr = getContext().obtainStyledAttributes(attrs,R.styleable.IconButton);
		// Index 0 of the IconButton styleable, in pixels; 0 when the attribute is absent.
		int iconPadding = arr.getDimensionPixelSize(0, 0);
		setIconPadding(iconPadding);
		arr.recycle();
	}
	
	public void setIconPadding(int iconPadding) {
		this.iconPadding = iconPadding;
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Paint mTextPanit = getPaint();
		String map = getText().toString();
		mTextPanit.getTextBounds(map, 0, map.length(), textBounds);
		// Half of the width left over around text, icon and gap. E.g. width 200, text 60, icon 40,
		// gap 10: 100 - 110/2 = 45.
		int leftPadding = (int) (getWidth() / 2.0 - (textBounds.width() + drawableWidth + iconPadding) / 2.0);
		int rightPadding = -leftPadding;
		// The drawable padding becomes iconPadding minus leftPadding, 10 - 45 = -35 in the example
		// above.
		setCompoundDrawablePadding(rightPadding + iconPadding);
		// The offset goes on the icon's side only.
		switch (drawablePosition) {
		case LEFT:
			setPadding(leftPadding, 0, 0, 0);
			break;
		case RIGHT:
			setPadding(0, 0, leftPadding, 0);
			break;
		case NONE:
		default:
			setPadding(0, 0, 0, 0);
		}
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
			Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		// A left icon wins over a right one when both are given.
		if (left != null) {
			drawableWidth = left.getIntrinsicWidth();
			drawablePosition = DrawablePosition.LEFT;
		} else if (right != null) {
			drawableWidth = right.getIntrinsicWidth();
			drawablePosition = DrawablePosition.RIGHT;
		} else {
			drawablePosition = DrawablePosition.NONE;
		}
		requestLayout();
	}
	
}
