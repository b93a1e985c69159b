package cn.velmeria.health.customView.healthscore;

import android.view.View;

/**
 * The shared click handler of the {@link HealthTableLayout} tabs: works out the clicked tab's
 * number (counted from 1, indicators and dividers skipped), slides the indicator to it and tells
 * the tab listener.
 */
class TabViewClickListener implements View.OnClickListener {
	private final HealthTableLayout layout;

	TabViewClickListener(HealthTableLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		int tab = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (layout.isTab(child)) {
				tab++;
				if (child == v) {
					break;
				}
			}
		}
		layout.setCurrentPosition(tab, 300);
		if (layout.tabClickListener != null) {
			layout.tabClickListener.onTabClick(tab);
		}
	}
}
