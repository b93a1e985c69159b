/*
 * Pages through a fixed list of prepared views in a ViewPager. Each page object is the view
 * itself, so isViewFromObject compares by identity. Pages are added to and removed from the pager
 * by their position in mListViews.
 */
package cn.velmeria.health.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MeasureSketchMapAdapter extends PagerAdapter {
	public List<View> mListViews;

	public MeasureSketchMapAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return view == object;
	}

}
