/*
 * Feeds a fixed list of HealthPointFragment pages to a ViewPager. saveState returns null, so no
 * page state is saved. Because getItemPosition always returns POSITION_NONE, resetDate can swap in
 * a new list and every page is rebuilt.
 */
package cn.velmeria.health.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.velmeria.health.fragment.HealthPointFragment;

import java.util.List;

public class HealthPointFragmentAdapter extends FragmentStatePagerAdapter {

	List<HealthPointFragment> fragments;

	public HealthPointFragmentAdapter(FragmentManager fm, List<HealthPointFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as gone on each notifyDataSetChanged, which makes the pager recreate
		// all pages from the new list.
		return POSITION_NONE;
	}

	public void resetDate(List<HealthPointFragment> objects) {
		this.fragments = objects;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
