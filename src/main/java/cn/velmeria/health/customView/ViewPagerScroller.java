package cn.velmeria.health.customView;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller for ViewPager that turns pages slowly (a fixed duration), so that the sketch map
 * pages glide rather than jump.
 */
public class ViewPagerScroller extends Scroller {
	private int scrollDuration = 1000;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}
}
