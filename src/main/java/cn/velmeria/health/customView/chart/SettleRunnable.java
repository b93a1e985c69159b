package cn.velmeria.health.customView.chart;

/**
 * Runs off the UI thread after a short drag of {@link BloodPressureLineChartView}: eases the scroll offset back to
 * zero in a few frames, then reports the chart idle.
 */
class SettleRunnable implements Runnable {
	private final BloodPressureLineChartView chart;

	SettleRunnable(BloodPressureLineChartView chart) {
		this.chart = chart;
	}

	@Override
	public void run() {
		float start = chart.scrollOffset;
		for (int i = 1; i <= 10; i++) {
			chart.scrollOffset = start * (10 - i) / 10f;
			chart.handler.sendEmptyMessage(BloodPressureLineChartView.VIEW_STATE_SCROLLING);
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				break;
			}
		}
		chart.scrollOffset = 0f;
		chart.handler.sendEmptyMessage(BloodPressureLineChartView.VIEW_STATE_IDLE);
	}
}
