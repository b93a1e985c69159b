package cn.velmeria.health.customView.chart;

/**
 * Runs off the UI thread after a long drag of {@link StepCountLineChartView}: slides the grid a whole page
 * (seven columns) in the drag's direction, moves the anchor day by one page (forward for sPageState)
 * and reports the page turn.
 */
class PageSwitchTask implements Runnable {
	private final StepCountLineChartView chart;
	private final boolean sPageState;

	PageSwitchTask(StepCountLineChartView chart, boolean sPageState) {
		this.chart = chart;
		this.sPageState = sPageState;
	}

	@Override
	public void run() {
		float start = chart.scrollOffset;
		float end = (sPageState ? -7 : 7) * chart.columnWidth;
		for (int i = 1; i <= 10; i++) {
			chart.scrollOffset = start + (end - start) * i / 10f;
			chart.handler.sendEmptyMessage(StepCountLineChartView.VIEW_STATE_SCROLLING);
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		StepCountChartMessageCallback.turnPage(chart, sPageState);
		chart.scrollOffset = 0f;
		chart.handler.sendEmptyMessage(sPageState ? StepCountLineChartView.PAGE_STATE_NEXT : StepCountLineChartView.PAGE_STATE_PREV);
	}
}
