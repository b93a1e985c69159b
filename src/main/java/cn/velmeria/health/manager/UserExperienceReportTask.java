package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * Reads the signed-in user's stored experience report and hands it to the callback on the UI
 * thread with the load type asked for: code 0 with the report, or -1 with null when none is kept.
 */
class UserExperienceReportTask extends AsyncTask<Void, Void, UserExperienceReportInfo> {
	private final SubmitAndGetUserExperienceReportManager manager;
	private final int loadType;
	private final SubmitAndGetUserExperienceReportManager.OnSubmitAndGetUserExperienceReportCallBack callback;

	UserExperienceReportTask(SubmitAndGetUserExperienceReportManager manager, int loadType,
			SubmitAndGetUserExperienceReportManager.OnSubmitAndGetUserExperienceReportCallBack callback) {
		this.manager = manager;
		this.loadType = loadType;
		this.callback = callback;
	}

	@Override
	protected UserExperienceReportInfo doInBackground(Void... params) {
		return DBManager.getInstance().getHealthDBHelper().getDbUserExperienceReport()
				.loadUserExperienceReportInfo(PesLoginManager.getInstance().getUid());
	}

	@Override
	protected void onPostExecute(UserExperienceReportInfo info) {
		if (callback != null) {
			callback.onSubmitAndGetUserExperienceReportChange(loadType, info != null ? 0 : -1, info);
		}
	}
}
