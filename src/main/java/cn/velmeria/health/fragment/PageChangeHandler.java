package cn.velmeria.health.fragment;

import android.support.v4.view.ViewPager;

/** Moves the health-info panel's page dots to the page the user turned to. */
class PageChangeHandler implements ViewPager.OnPageChangeListener {
	private final HealthInfoFragment fragment;

	PageChangeHandler(HealthInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		fragment.indexIntroduction.select(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
