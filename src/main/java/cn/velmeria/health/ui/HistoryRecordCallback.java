package cn.velmeria.health.ui;

import android.view.View;

import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.util.TypeConvertUtil;

import java.util.ArrayList;

/**
 * The recent local records of the result's type: a hand-entered result shows them in the recent
 * line chart.
 */
class HistoryRecordCallback implements MeasureRecordManager.IOnGetRecordFromDbCallback {
	private final MeasureResultUI ui;

	HistoryRecordCallback(MeasureResultUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRecordFromDbStateChanged(int state, ArrayList<BaseMeasureResult> list) {
		if (ui.deviceType == 0) {
			ui.recentLayout.setVisibility(View.VISIBLE);
			LineChartView.setupLineChartView(ui.recentLineChart, TypeConvertUtil.measureType2RecordType(ui.recorderType), list);
		}
	}
}
