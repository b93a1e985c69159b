package cn.velmeria.health.ui;

import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.CustomBloodSugarTable;

/** Another month in the blood-sugar table: shows the loading function when switched by button and loads the month. */
class GlucoseTableMonthListener implements CustomBloodSugarTable.OnMonthChangeListener {
	private final HistoryRecordsStatisticChartsUI ui;

	GlucoseTableMonthListener(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onMonthChange(int switchType) {
		if (switchType == CustomBloodSugarTable.SWITCH_TYPE_BUTTON) {
			ui.actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
		}
		ChartMessageCallback.loadTable(ui, HistoryRecordsStatisticChartsUI.LINE_CHART_TYPE_MONTH);
	}
}
