package cn.velmeria.health.fragment;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.entity.Weather;
import cn.velmeria.hwp.manager.HWPWeatherManager;

/** The weather of the user's city: its temperature shows on the my-health page (on the UI thread). */
class WeatherCallback implements HWPWeatherManager.HWPOnGetWeatherInfoCallback {
	private final MyHealthFragment fragment;

	WeatherCallback(MyHealthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetWeatherInfoStateChanged(final int state, final Weather weather) {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				fragment.temperatureTextView.setText(state == 0 && weather != null ? weather.getTemperature() : "--");
			}
		});
	}
}
