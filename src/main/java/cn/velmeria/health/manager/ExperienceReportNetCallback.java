package cn.velmeria.health.manager;

import cn.velmeria.health.db.DBUserExperienceReport;
import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.SubmitAndGetUserExperienceReportMgr;

import org.json.JSONObject;

/**
 * The server's answer to a submitted experience report: a report it sends back (code 0) replaces
 * the user's stored one, and the callback hears LOAD_FROM_NET with the code and the report on the
 * UI thread.
 */
class ExperienceReportNetCallback implements SubmitAndGetUserExperienceReportMgr.SubmitAndGetUserExperienceReport {
	private final SubmitAndGetUserExperienceReportManager manager;
	private final SubmitAndGetUserExperienceReportManager.OnSubmitAndGetUserExperienceReportCallBack callback;

	ExperienceReportNetCallback(SubmitAndGetUserExperienceReportManager manager,
			SubmitAndGetUserExperienceReportManager.OnSubmitAndGetUserExperienceReportCallBack callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onSubmitAndGetUserExperienceReportChange(final int result, JSONObject jsonObject) {
		final UserExperienceReportInfo info = jsonObject == null ? null : manager.parseExperienceReport(jsonObject);
		if (info != null) {
			DBUserExperienceReport db = DBManager.getInstance().getHealthDBHelper().getDbUserExperienceReport();
			db.deleteUserExperienceReport(info.getUserID());
			db.addUserExperienceReportToDB(info);
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSubmitAndGetUserExperienceReportChange(SubmitAndGetUserExperienceReportManager.LOAD_FROM_NET,
							result, info);
				}
			}
		});
	}
}
