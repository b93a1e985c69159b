package cn.velmeria.health.ui;

/**
 * Turns the sketch map to its next page, wrapping from the last to the first. The pager's scroll
 * state changes post it again, which keeps the pages turning.
 */
class AutoScrollRunnable implements Runnable {
	private final DeviceMeasureUI ui;

	AutoScrollRunnable(DeviceMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void run() {
		// A device type without sketch images has no pages (and no image list).
		if (ui.sketchMapViewPager.getChildCount() == 0) {
			return;
		}
		int position = ui.sketchMapViewPager.getCurrentItem() + 1;
		ui.sketchMapViewPager.setCurrentItem(position == ui.sketchMapImages.length ? 0 : position);
	}
}
