package cn.velmeria.health.customView.chart;

import cn.velmeria.health.util.common.OnViewLayoutFinishUtil;

/**
 * Runs once the {@link LineChartView} has its size: computes the value range and the position of
 * each record, marks the data ready and asks for a redraw.
 */
class LayoutFinishCallback implements OnViewLayoutFinishUtil.OnLayoutFinishCallback {
	private final LineChartView view;

	LayoutFinishCallback(LineChartView view) {
		this.view = view;
	}

	@Override
	public void onLayoutFinish() {
		view.computeValueRange(view.records);
		view.layoutRecords(view.records);
		view.dataReady = true;
		view.handler.sendEmptyMessage(LineChartView.ID);
	}
}
