package cn.velmeria.health.manager.health;

import cn.velmeria.hwp.manager.HWPBriefReportManager;

import org.json.JSONObject;

/**
 * A brief-report reply as (task id, result code, reply text): the reply of a failed request is the
 * empty text.
 */
interface HWPStatueCallBack extends HWPBriefReportManager.HWPOnGetBriefReportCallback {
	void HWPCallBack(String selfID, int statCode, String mainDatas);

	@Override
	default void onGetBriefReportStateChanged(int resultCode, String taskId, JSONObject returnJson) {
		HWPCallBack(taskId, resultCode, returnJson == null ? "" : returnJson.toString());
	}
}
