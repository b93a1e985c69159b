package cn.velmeria.health.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * When the pager settles on a page its title is drawn selected and the title row scrolls so that
 * the title stays in view.
 */
class KnowledgePageChangeListener implements ViewPager.OnPageChangeListener {
	private final KnowledgeDetailUI ui;

	KnowledgePageChangeListener(KnowledgeDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ui.selectedIndex = position;
		ui.titleAdapter.setLastPosition(position);
		for (int i = 0; i < ui.titleGridView.getChildCount(); i++) {
			View child = ui.titleGridView.getChildAt(i);
			child.findViewById(cn.velmeria.health.R.id.title).setSelected(i == position);
		}
		int columnWidth = ui.screenWidth / 6;
		ui.titleScrollView.smoothScrollTo(Math.max(0, (position - 2) * columnWidth), 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
