package cn.velmeria.health.customView.chart;

/**
 * Runs off the UI thread after a short drag of {@link BloodGlucoseLineChartView}: eases the scroll offset back to
 * zero in a few frames, then reports the chart idle.
 */
class AutoScrollRunnable implements Runnable {
	private final BloodGlucoseLineChartView chart;

	AutoScrollRunnable(BloodGlucoseLineChartView chart) {
		this.chart = chart;
	}

	@Override
	public void run() {
		float start = chart.scrollDistance;
		for (int i = 1; i <= 10; i++) {
			chart.scrollDistance = start * (10 - i) / 10f;
			chart.handler.sendEmptyMessage(BloodGlucoseLineChartView.VIEW_STATE_SCROLLING);
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		chart.scrollDistance = 0f;
		chart.handler.sendEmptyMessage(BloodGlucoseLineChartView.VIEW_STATE_IDLE);
	}
}
