package cn.velmeria.health.manager.health;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallbackEx;

import org.json.JSONObject;

/**
 * Answers a delete request (key "type_measureTime"): when the server removed the record, the local
 * row goes too; the waiting callback hears state 0 (deleted) or -1 (failed) on the UI thread.
 */
class DelRecordCallback implements HWPCallbackEx {
	private final MeasureRecordManager manager;
	private final int userId;
	private final long logTime;

	DelRecordCallback(MeasureRecordManager manager, int userId, long logTime) {
		this.manager = manager;
		this.userId = userId;
		this.logTime = logTime;
	}

	@Override
	public void onHWPCallback(final String key, JSONObject json) {
		int split = key.indexOf('_');
		final int measureType = Integer.parseInt(key.substring(0, split));
		final long measureTime = Long.parseLong(key.substring(split + 1));
		final int state = json != null && json.optInt("code", -1) == 0 ? 0 : -1;
		if (state == 0) {
			manager.deleteRecordFromDb(userId, measureType, measureTime, logTime);
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				MeasureRecordManager.IOnDelRecordCallback callback = manager.delRecordCallbacks.remove(key);
				if (callback != null) {
					callback.onDelRecordStateChanged(state, measureType, measureTime);
				}
			}
		});
	}
}
