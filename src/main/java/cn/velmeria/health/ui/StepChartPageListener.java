package cn.velmeria.health.ui;

import cn.velmeria.health.customView.chart.StepCountLineChartView;

/** A new page of the step chart: loads the readings of its window (by month for the day chart, else by week). */
class StepChartPageListener implements StepCountLineChartView.OnPageChangeListener {
	private final HistoryRecordsStatisticChartsUI ui;

	StepChartPageListener(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void OnPageChange(boolean sPageState) {
		ChartMessageCallback.loadChartDelayed(ui, ui.stepChart.getChartType() == HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_DAY
				? HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_MONTH : HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_WEEK);
	}
}
