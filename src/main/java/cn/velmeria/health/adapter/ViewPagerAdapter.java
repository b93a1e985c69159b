/*
 * Pages a fixed list of prebuilt views. Each view serves as its own page key: it is added to the
 * ViewPager when instantiated and removed when destroyed. A null list gives zero pages.
 */
package cn.velmeria.health.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{
	private List<View> pages;
	
	public ViewPagerAdapter(List<View> pages){
		this.pages = pages;
	}
	@Override
	public int getCount() {
		return pages!=null ? pages.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pages.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pages.get(position), 0);
		return pages.get(position);
	}

}
