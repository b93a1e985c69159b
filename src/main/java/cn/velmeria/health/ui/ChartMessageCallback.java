package cn.velmeria.health.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.ArrayList;

/**
 * The statistic screen's handler: a message with what ID loads the readings of the window the
 * chart (arg1 1, shown) or the month table (arg1 0, hidden) shows at that moment, arg2 giving the
 * scale sent to the server. A chart applies a reply only while it still shows the reply's window;
 * a table only while it still shows the reply's month (its start: a table's end time carries the
 * milliseconds of the call), and then drops the loading function 64 from the action bar.
 */
class ChartMessageCallback implements Handler.Callback {
	private final HistoryRecordsStatisticChartsUI ui;

	ChartMessageCallback(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what != HistoryRecordsStatisticChartsUI.ID) {
			return false;
		}
		if (msg.arg1 == 1) {
			loadChart(ui, msg.arg2);
			return true;
		} else if (msg.arg1 == 0) {
			loadTable(ui, msg.arg2);
			return true;
		}
		return false;
	}

	/**
	 * Loads the chart's window 100 ms from now, once the chart has drawn (and so computed) the
	 * window of its new page.
	 */
	static void loadChartDelayed(final HistoryRecordsStatisticChartsUI ui, final int scale) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				loadChart(ui, scale);
			}
		}, 100);
	}

	/** Loads the readings of the line chart's current window. */
	static void loadChart(final HistoryRecordsStatisticChartsUI ui, int scale) {
		switch (ui.recordType) {
		case 1:
			ui.getHistoricalMeasureRecords(ui.pressureChart.getStartTime(), ui.pressureChart.getEndTime(), scale,
					new MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback() {
						@Override
						public void onGetHistoricalMeasureRecordStateChanged(int state, int type, long startTime,
								long endTime, int recordNum, ArrayList<BaseMeasureResult> logLists) {
							if (state == 0 && startTime == ui.pressureChart.getStartTime()
									&& endTime == ui.pressureChart.getEndTime()) {
								ui.pressureChart.setRecordPoints(logLists);
							} else if (state != 0) {
								ui.showToast(R.string.net_nonet_tip);
							}
						}
					});
			break;
		case 5:
			ui.getHistoricalMeasureRecords(ui.glucoseChart.getStartTime(), ui.glucoseChart.getEndTime(), scale,
					new MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback() {
						@Override
						public void onGetHistoricalMeasureRecordStateChanged(int state, int type, long startTime,
								long endTime, int recordNum, ArrayList<BaseMeasureResult> logLists) {
							if (state == 0 && startTime == ui.glucoseChart.getStartTime()
									&& endTime == ui.glucoseChart.getEndTime()) {
								ui.glucoseChart.setRecordPoints(logLists);
							} else if (state != 0) {
								ui.showToast(R.string.net_nonet_tip);
							}
						}
					});
			break;
		case 11:
			ui.getHistoricalMeasureRecords(ui.stepChart.getStartTime(), ui.stepChart.getEndTime(), scale,
					new MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback() {
						@Override
						public void onGetHistoricalMeasureRecordStateChanged(int state, int type, long startTime,
								long endTime, int recordNum, ArrayList<BaseMeasureResult> logLists) {
							if (state == 0 && startTime == ui.stepChart.getStartTime()
									&& endTime == ui.stepChart.getEndTime()) {
								ui.stepChart.setRecordPoints(logLists);
							} else if (state != 0) {
								ui.showToast(R.string.net_nonet_tip);
							}
						}
					});
			break;
		default:
			break;
		}
	}

	/** Loads the readings of the month table's current month. */
	static void loadTable(final HistoryRecordsStatisticChartsUI ui, int scale) {
		switch (ui.recordType) {
		case 1:
			ui.getHistoricalMeasureRecords(ui.bloodPressureTable.getStartTime(), ui.bloodPressureTable.getEndTime(), scale,
					new MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback() {
						@Override
						public void onGetHistoricalMeasureRecordStateChanged(int state, int type, long startTime,
								long endTime, int recordNum, ArrayList<BaseMeasureResult> logLists) {
							if (startTime != ui.bloodPressureTable.getStartTime()) {
								return;
							}
							if (state == 0) {
								ui.bloodPressureTable.setBGData(logLists);
							} else {
								ui.bloodPressureTable.getDataFail();
								ui.showToast(R.string.net_nonet_tip);
							}
							ui.actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
						}
					});
			break;
		case 5:
			ui.getHistoricalMeasureRecords(ui.bloodSugarTable.getStartTime(), ui.bloodSugarTable.getEndTime(), scale,
					new MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback() {
						@Override
						public void onGetHistoricalMeasureRecordStateChanged(int state, int type, long startTime,
								long endTime, int recordNum, ArrayList<BaseMeasureResult> logLists) {
							if (startTime != ui.bloodSugarTable.getStartTime()) {
								return;
							}
							if (state == 0) {
								ui.bloodSugarTable.setBGData(logLists);
							} else {
								ui.bloodSugarTable.getDataFail();
								ui.showToast(R.string.net_nonet_tip);
							}
							ui.actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
						}
					});
			break;
		case 11:
			ui.getHistoricalMeasureRecords(ui.stepCountTable.getStartTime(), ui.stepCountTable.getEndTime(), scale,
					new MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback() {
						@Override
						public void onGetHistoricalMeasureRecordStateChanged(int state, int type, long startTime,
								long endTime, int recordNum, ArrayList<BaseMeasureResult> logLists) {
							if (startTime != ui.stepCountTable.getStartTime()) {
								return;
							}
							if (state == 0) {
								ui.stepCountTable.setBGData(logLists);
							} else {
								ui.stepCountTable.getDataFail();
								ui.showToast(R.string.net_nonet_tip);
							}
							ui.actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
						}
					});
			break;
		default:
			break;
		}
	}
}
