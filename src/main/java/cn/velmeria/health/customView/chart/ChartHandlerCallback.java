package cn.velmeria.health.customView.chart;

import android.os.Handler;
import android.os.Message;

/** Redraws the {@link LineChartView} when its records were laid out. */
class ChartHandlerCallback implements Handler.Callback {
	private final LineChartView view;

	ChartHandlerCallback(LineChartView view) {
		this.view = view;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == LineChartView.ID) {
			view.invalidate();
			return true;
		}
		return false;
	}
}
