package cn.velmeria.health.ui;

import cn.velmeria.health.customView.chart.BloodGlucoseLineChartView;

/** A new page of the blood-glucose chart: loads the readings of its window. */
class GlucoseChartPageListener implements BloodGlucoseLineChartView.OnPageChangeListener {
	private final HistoryRecordsStatisticChartsUI ui;

	GlucoseChartPageListener(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void OnPageChange(boolean isNext) {
		ChartMessageCallback.loadChartDelayed(ui, HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_MONTH);
	}
}
