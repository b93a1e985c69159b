package cn.velmeria.health.manager.health;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.HWPSpecialReportManager;

import org.json.JSONObject;

/**
 * Passes a special-report reply from the request thread to the manager's report callback on the
 * UI thread, with the request's task id (the key the report was asked under).
 */
class SpecialReportRequestCallbackAdapter implements HWPSpecialReportManager.HWPOnGetSpecialReportCallBack {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetSpecialReportCallback callback;

	SpecialReportRequestCallbackAdapter(SpecialReportManger manager, SpecialReportManger.OnGetSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onHWPGetSpecialReportStateChanged(final int state, final String taskId, final JSONObject jsonObject) {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				callback.onGetSpecialReportStateChanged(state, taskId, jsonObject);
			}
		});
	}
}
