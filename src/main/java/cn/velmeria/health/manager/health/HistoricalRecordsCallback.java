package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallbackEx;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answers a history request (key "recordType_start_end_scale", the record type sent as the
 * request's action type and the statistic scale as its data type): parses the readings of the
 * range (not stored locally) and reports them with the record type, the range and the scale on the
 * UI thread, state 0, or -1 with an empty list when the request failed.
 */
class HistoricalRecordsCallback implements HWPCallbackEx {
	private final MeasureRecordManager manager;

	HistoricalRecordsCallback(MeasureRecordManager manager) {
		this.manager = manager;
	}

	@Override
	public void onHWPCallback(final String key, JSONObject json) {
		String[] parts = key.split("_");
		final int type = Integer.parseInt(parts[0]);
		final long startTime = Long.parseLong(parts[1]);
		final long endTime = Long.parseLong(parts[2]);
		final int scale = Integer.parseInt(parts[3]);
		final int state;
		final ArrayList<BaseMeasureResult> list;
		if (json != null && json.optInt("code", -1) == 0) {
			state = 0;
			list = manager.parseAndSaveRecords(type, false, json);
		} else {
			state = -1;
			list = new ArrayList<BaseMeasureResult>();
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback callback = manager.historicalRecordCallbacks.remove(key);
				if (callback != null) {
					callback.onGetHistoricalMeasureRecordStateChanged(state, type, startTime, endTime, scale, list);
				}
			}
		});
	}
}
