package cn.velmeria.health.ui;

import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.CustomStepCountTable;

/** Another month in the step table: shows the loading function when switched by button and loads the month. */
class StepTableMonthListener implements CustomStepCountTable.OnMonthChangeListener {
	private final HistoryRecordsStatisticChartsUI ui;

	StepTableMonthListener(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onMonthChange(int switchType) {
		if (switchType == CustomStepCountTable.SWITCH_TYPE_BUTTON) {
			ui.actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
		}
		ChartMessageCallback.loadTable(ui, HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_WEEK);
	}
}
