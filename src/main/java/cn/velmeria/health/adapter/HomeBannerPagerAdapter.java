/*
 * Serves a fixed list of ready-made views to a ViewPager. Each page is attached to the container
 * when created and detached when destroyed, and the view itself is the page's key object.
 */
package cn.velmeria.health.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the banner's prebuilt page views, one view per banner.
 */
public class HomeBannerPagerAdapter extends PagerAdapter {
	private List<View> views;

	public HomeBannerPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Comparing by identity works because instantiateItem returns the very view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The same view object is added each time this position is created, so it must have no
		// other parent at that moment.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
