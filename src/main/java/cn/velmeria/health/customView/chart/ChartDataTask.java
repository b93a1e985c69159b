package cn.velmeria.health.customView.chart;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the {@link BarChartView} its data once it is laid out: waits off the UI thread for the
 * layout, then sets up the chart with the crowd's bars (valueLabel: a JSON array of
 * {"name", "value"}) beside the user's own value, and draws it with the given animation.
 */
class ChartDataTask extends AsyncTask<String, Void, Void> {
	private final BarChartView chart;
	private final int animType;
	private final String valueLabel;
	private final float value;

	ChartDataTask(BarChartView chart, int animType, String valueLabel, float value) {
		this.chart = chart;
		this.animType = animType;
		this.valueLabel = valueLabel;
		this.value = value;
	}

	@Override
	protected Void doInBackground(String... params) {
		while (!chart.laidOut) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		chart.initialize();
		chart.animType = animType;
		chart.selfValue = value;
		try {
			JSONArray crowd = new JSONArray(valueLabel == null || valueLabel.isEmpty() ? "[]" : valueLabel);
			for (int i = 0; i < crowd.length(); i++) {
				JSONObject o = crowd.getJSONObject(i);
				Map<String, String> bar = new HashMap<String, String>();
				bar.put("name", o.optString("name"));
				bar.put("value", o.optString("value", "0"));
				chart.dataList.add(bar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		chart.computeLayout();
		chart.invalidate();
	}
}
