package cn.velmeria.health.ui;

import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.CustomBloodPressureTable;

/** Another month in the blood-pressure table: shows the loading function when switched by button and loads the month. */
class PressureTableMonthListener implements CustomBloodPressureTable.OnMonthChangeListener {
	private final HistoryRecordsStatisticChartsUI ui;

	PressureTableMonthListener(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onMonthChange(int switchType) {
		if (switchType == CustomBloodPressureTable.SWITCH_TYPE_BUTTON) {
			ui.actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
		}
		ChartMessageCallback.loadTable(ui, HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_MONTH);
	}
}
