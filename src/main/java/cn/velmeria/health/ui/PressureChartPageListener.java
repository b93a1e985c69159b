package cn.velmeria.health.ui;

import cn.velmeria.health.customView.chart.BloodPressureLineChartView;

/** A new page of the blood-pressure chart: loads the readings of its window. */
class PressureChartPageListener implements BloodPressureLineChartView.OnPageChangeListener {
	private final HistoryRecordsStatisticChartsUI ui;

	PressureChartPageListener(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void OnPageChange(boolean toLeft) {
		ChartMessageCallback.loadChartDelayed(ui, HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_MONTH);
	}
}
