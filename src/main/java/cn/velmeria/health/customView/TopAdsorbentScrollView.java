/*
 * A ScrollView that reports its current vertical offset to a listener on every touch event, also
 * caching it in scrollY. When the finger lifts, it posts a message 20 ms later to a
 * ScrollStopHandler built with this view.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 悬浮头部菜单滚动视图
 *
 */
public class TopAdsorbentScrollView extends ScrollView {
	/** 监听器 **/
	OnScrollListener scrollListener;
	/** Y轴 **/
	int scrollY;

	Handler scrollHandler = new ScrollStopHandler(this);

	public TopAdsorbentScrollView(Context context) {
		super(context, null);
	}

	public TopAdsorbentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public TopAdsorbentScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (scrollListener != null) {
			// The offset is read before super handles the event, so it is the position before this
			// event's scrolling applies.
			scrollListener.onScroll(scrollY = getScrollY());
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:

			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 滚动条的事件监听器
	 *
	 */
	public interface OnScrollListener {

		void onScroll(int scrollY);

	}
}
