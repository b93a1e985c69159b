package com.velmerex.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Space is a lightweight View subclass that may be used to create gaps between
 * components in layouts. It is invisible and draws nothing.
 */
public final class Space extends View {
	/**
	 * Creates a new Space object.
	 * 
	 * @param context
	 *            The application's environment.
	 * @param attrs
	 *            Attributes for configuring the View
	 * @param defStyle
	 *            A default style to apply to this view
	 */
	public Space(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only a VISIBLE view is switched to INVISIBLE, so GONE set in attributes stays GONE.
		if ((getVisibility() == VISIBLE)) {
			setVisibility(INVISIBLE);
		}
	}

	public Space(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Space(Context context) {
		this(context, null);
	}

	/**
	 * Example: a suggested size of 40 with AT_MOST 30 gives 30, with EXACTLY 100 gives 100, and
	 * with UNSPECIFIED stays 40.
	 */
	private static int resolveDimension(int d, int spec) {
		switch (MeasureSpec.getMode(spec)) {
		case MeasureSpec.AT_MOST:
			// use the suggested size, but no more than the limit
			d = Math.min(d, MeasureSpec.getSize(spec));
			break;

		case MeasureSpec.UNSPECIFIED:
			// do nothing
			break;

		case MeasureSpec.EXACTLY:
			// exact size
			d = MeasureSpec.getSize(spec);
			break;
		}

		return d;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int measuredWidth = resolveDimension(getSuggestedMinimumWidth(),
				widthMeasureSpec), measuredHeight = resolveDimension(
				getSuggestedMinimumHeight(), heightMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	/**
	 * Skips all drawing, including any background.
	 */
	@Override
	public void draw(Canvas canvas) {
		//DO NOT DRAW ANYTHING.
	}
}
