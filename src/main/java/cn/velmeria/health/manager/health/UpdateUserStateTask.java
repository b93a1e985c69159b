package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

/**
 * Stores the user state (fasting, after a meal, ...) of the blood-sugar record measured at
 * measureTime, off the UI thread; other types have no user state.
 */
class UpdateUserStateTask extends AsyncTask<Void, Void, Void> {
	private final MeasureRecordManager manager;
	private final int uid;
	private final int measureType;
	private final long measureTime;
	private final int userState;

	UpdateUserStateTask(MeasureRecordManager manager, int uid, int measureType, long measureTime, int userState) {
		this.manager = manager;
		this.uid = uid;
		this.measureType = measureType;
		this.measureTime = measureTime;
		this.userState = userState;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (measureType == 5) {
			manager.healthDbHelper.getDbBloodSugar().updateUserState(uid, measureTime, userState);
		}
		return null;
	}
}
