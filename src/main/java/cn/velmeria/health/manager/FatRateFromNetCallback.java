/*
 * Reduces the reply's "list" array to its JSON objects and forwards them unparsed to
 * onGetMeasureRODFromNet. The state is passed through exactly as received and is not derived from
 * the reply.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.MeasurementRecordOrDeleteMgr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Hands the fat rate records the server sent (its "list" entries) to the callback on the UI thread. */
class FatRateFromNetCallback implements MeasurementRecordOrDeleteMgr.MeasurementRecordOrDeleteListener {
	private final MesurementRecordOrDeleteManager.OnGetMeasureRODCallback callback;

	FatRateFromNetCallback(MesurementRecordOrDeleteManager.OnGetMeasureRODCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onMeasurementRecordOrDeleteChange(final int state, JSONObject list) {
		// Created before any null check, so a null reply or a missing array still delivers an
		// empty list, never null.
		final ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
		JSONArray arr = list == null ? null : list.optJSONArray("list");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			// optJSONObject returns null for entries that are not objects, and those entries are
			// dropped.
			if (o != null) {
				datas.add(o);
			}
		}
		// The state and the list are captured as finals so the UI-thread runnable can read them.
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onGetMeasureRODFromNet(state, datas);
				}
			}
		});
	}
}
