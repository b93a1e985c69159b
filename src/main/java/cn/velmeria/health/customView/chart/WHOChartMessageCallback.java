package cn.velmeria.health.customView.chart;

import android.os.Handler;
import android.os.Message;

/** Redraws the {@link WHOChart} (message 998) once its readings were set. */
class WHOChartMessageCallback implements Handler.Callback {
	private final WHOChart chart;

	WHOChartMessageCallback(WHOChart chart) {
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
