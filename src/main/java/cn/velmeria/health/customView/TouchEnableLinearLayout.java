/*
 * A LinearLayout that, while disabled, intercepts every touch so none reach its children; while
 * enabled it keeps the default interception.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchEnableLinearLayout extends LinearLayout {
	public TouchEnableLinearLayout(Context context) {
		super(context);
	}

	public TouchEnableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchEnableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the expression returns true without calling super.
		return !isEnabled() || super.onInterceptTouchEvent(ev);
	}
}
