/*
 * Looks up the single latest local record of one measure type, off the UI thread. The type code
 * chooses which table of HealthDBHelper is asked. The user id is read when the task runs, not when
 * it is built.
 */
package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * Reads the logged-in user's latest stored record of one measure type and hands it to the
 * callback on the UI thread: state 0 with the record, or state -1 with null when there is none.
 */
class FetchLastRecordFromDbTask extends AsyncTask<Void, Void, BaseMeasureResult> {
	/**
	 * The manager is held only for its healthDbHelper.
	 */
	private final MeasureRecordManager manager;
	private final int measureType;
	private final MeasureRecordManager.IOnGetLastRecordFromDbCallback callback;

	FetchLastRecordFromDbTask(MeasureRecordManager manager, int measureType,
			MeasureRecordManager.IOnGetLastRecordFromDbCallback callback) {
		this.manager = manager;
		this.measureType = measureType;
		this.callback = callback;
	}

	@Override
	protected BaseMeasureResult doInBackground(Void... params) {
		HealthDBHelper db = manager.healthDbHelper;
		int uid = PesLoginManager.getInstance().getUid();
		// Only codes 1 to 5, 7 to 12 and 14 to 17 have a table here. For example, 6 or 13 falls to
		// default, and the caller gets state -1.
		switch (measureType) {
		case 1:
			return db.getDbBloodPressure().getLatestBloodPressureInfo(uid);
		case 2:
			return db.getDbHeight().getLastHeightInfo(uid);
		case 3:
			return db.getDbWeight().getLastWeightInfo(uid);
		case 4:
			return db.getDbHeartRate().getLatestHeartRateInfo(uid);
		case 5:
			return db.getDbBloodSugar().getLatestBloodSugarInfo(uid);
		case 7:
			return db.getDbBMR().getLastBmrInfo(uid);
		case 8:
			return db.getDbWaterRate().getLastWaterInfo(uid);
		case 9:
			return db.getDbVisceralFatRate().getLastVisceralFatInfo(uid);
		case 10:
			return db.getDbBMI().getLastBMIInfo(uid);
		case 11:
			return db.getDbStepCount().getLatestStepCountInfo(uid);
		case 12:
			return db.getDbSleep().getLastSleepInfo(uid);
		case 14:
			return db.getDbMuscleRate().getLastMuscleRateInfo(uid);
		case 15:
			return db.getDbFatRate().getLastFatRateInfo(uid);
		case 16:
			return db.getDbBone().getLatestBoneInfo(uid);
		case 17:
			return db.getDbProtein().getLatestProteinInfo(uid);
		// An unknown type looks the same to the caller as a known type with no stored row: null,
		// then state -1.
		default:
			return null;
		}
	}

	@Override
	protected void onPostExecute(BaseMeasureResult result) {
		if (callback != null) {
			// State is decided only by whether a record came back, never by the type. An empty
			// table and an unknown type both give -1.
			callback.onGetLastRecordFromDbStateChanged(result != null ? 0 : -1, result);
		}
	}
}
