package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.hwp.util.HWPCallbackEx;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Answers a records request (key "type_cursor"): parses the reply's list, keeps the first page
 * ("0" cursor) in the local table, and reports to the waiting callback on the UI thread: state 0
 * with the type, whether the list is complete (no "token" for a next page) and that token; state
 * -1 when the request failed. A kept first page tells the single reports (message 16) to read
 * the local table again.
 */
class NetRecordsCallback implements HWPCallbackEx {
	private final MeasureRecordManager manager;

	NetRecordsCallback(MeasureRecordManager manager) {
		this.manager = manager;
	}

	@Override
	public void onHWPCallback(final String key, JSONObject json) {
		int split = key.indexOf('_');
		final int measureType = Integer.parseInt(key.substring(0, split));
		String cursor = key.substring(split + 1);
		final int state;
		final ArrayList<BaseMeasureResult> list;
		final String token;
		final boolean kept = "0".equals(cursor);
		if (json != null && json.optInt("code", -1) == 0) {
			state = 0;
			list = manager.parseAndSaveRecords(measureType, kept, json);
			token = json.optString("token", "");
		} else {
			state = -1;
			list = new ArrayList<BaseMeasureResult>();
			token = cursor;
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				MeasureRecordManager.IOnGetRecordFromNetCallback callback = manager.netRecordCallbacks.remove(key);
				if (callback != null) {
					callback.onGetRecordFromNetStateChanged(state, measureType, token.isEmpty(), token, list);
				}
				if (state == 0 && kept) {
					MessageSender.sendEmptyMessage(16);
				}
			}
		});
	}
}
