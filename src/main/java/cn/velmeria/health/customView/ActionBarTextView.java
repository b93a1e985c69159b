/*
 * A text view that shows HActionBar's pressed color while touched and goes back to its default
 * color on release or cancel. It still returns the superclass result, so normal click handling is
 * kept.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ActionBarTextView extends TextView {

	public ActionBarTextView(Context context) {
		super(context);
	}
	
	public ActionBarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionBarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setTextColor(HActionBar.prsssTextColor);
			break;		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setTextColor(HActionBar.defaultTextColor);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
