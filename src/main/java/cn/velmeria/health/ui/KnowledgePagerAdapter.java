package cn.velmeria.health.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** One page per knowledge title: the list fragments the screen made for its titles. */
class KnowledgePagerAdapter extends FragmentPagerAdapter {
	private final KnowledgeDetailUI ui;

	KnowledgePagerAdapter(KnowledgeDetailUI ui, FragmentManager fm) {
		super(fm);
		this.ui = ui;
	}

	@Override
	public Fragment getItem(int position) {
		return ui.mFragments[position];
	}

	@Override
	public int getCount() {
		return ui.mFragments.length;
	}
}
