package cn.velmeria.health.customView.chart;

/**
 * Runs off the UI thread after a long drag of {@link BloodGlucoseLineChartView}: slides the grid a whole page
 * (seven columns) in the drag's direction, moves the anchor day by one page (forward for isNextPage)
 * and reports the page turn.
 */
class PageScrollRunnable implements Runnable {
	private final BloodGlucoseLineChartView chart;
	private final boolean isNextPage;

	PageScrollRunnable(BloodGlucoseLineChartView chart, boolean isNextPage) {
		this.chart = chart;
		this.isNextPage = isNextPage;
	}

	@Override
	public void run() {
		float start = chart.scrollDistance;
		float end = (isNextPage ? -7 : 7) * chart.columnWidth;
		for (int i = 1; i <= 10; i++) {
			chart.scrollDistance = start + (end - start) * i / 10f;
			chart.handler.sendEmptyMessage(BloodGlucoseLineChartView.VIEW_STATE_SCROLLING);
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		ViewHandlerCallback.turnPage(chart, isNextPage);
		chart.scrollDistance = 0f;
		chart.handler.sendEmptyMessage(isNextPage ? BloodGlucoseLineChartView.PAGE_STATE_NEXT : BloodGlucoseLineChartView.PAGE_STATE_PREV);
	}
}
