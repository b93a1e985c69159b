package cn.velmeria.health.customView.chart;

/**
 * Runs off the UI thread after a long drag of {@link BloodPressureLineChartView}: slides the grid a whole page
 * (seven columns) in the drag's direction, moves the anchor day by one page (forward for toLeft)
 * and reports the page turn.
 */
class FlingRunnable implements Runnable {
	private final BloodPressureLineChartView chart;
	private final boolean toLeft;

	FlingRunnable(BloodPressureLineChartView chart, boolean toLeft) {
		this.chart = chart;
		this.toLeft = toLeft;
	}

	@Override
	public void run() {
		float start = chart.scrollOffset;
		float end = (toLeft ? -7 : 7) * chart.columnWidth;
		for (int i = 1; i <= 10; i++) {
			chart.scrollOffset = start + (end - start) * i / 10f;
			chart.handler.sendEmptyMessage(BloodPressureLineChartView.VIEW_STATE_SCROLLING);
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		HandlerCallback.turnPage(chart, toLeft);
		chart.scrollOffset = 0f;
		chart.handler.sendEmptyMessage(toLeft ? BloodPressureLineChartView.PAGE_STATE_NEXT : BloodPressureLineChartView.PAGE_STATE_PREV);
	}
}
