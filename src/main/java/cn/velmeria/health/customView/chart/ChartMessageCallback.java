package cn.velmeria.health.customView.chart;

import android.os.Handler;
import android.os.Message;

/** Redraws the {@link BarChartView} on message 998: a new colour or the next animation frame. */
class ChartMessageCallback implements Handler.Callback {
	private final BarChartView chart;

	ChartMessageCallback(BarChartView chart) {
		this.chart = chart;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 998) {
			chart.invalidate();
			return true;
		}
		return false;
	}
}
