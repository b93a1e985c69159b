/*
 * Loads every local record of one measure type for the logged-in user in a background task. The
 * table lookup lives in the static readRecords, so code holding a HealthDBHelper and a user id can
 * use it without a task. The user id is read when the task runs.
 */
package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.account.PesLoginManager;

import java.util.ArrayList;

/**
 * Reads the logged-in user's stored records of one measure type from the local tables and hands
 * them to the callback on the UI thread (state 0).
 */
class FetchRecordsFromDbTask extends AsyncTask<Void, Void, ArrayList<BaseMeasureResult>> {
	private final MeasureRecordManager manager;
	private final int measureType;
	private final MeasureRecordManager.IOnGetRecordFromDbCallback callback;

	FetchRecordsFromDbTask(MeasureRecordManager manager, int measureType,
			MeasureRecordManager.IOnGetRecordFromDbCallback callback) {
		this.manager = manager;
		this.measureType = measureType;
		this.callback = callback;
	}

	@Override
	protected ArrayList<BaseMeasureResult> doInBackground(Void... params) {
		// Runs on the background thread, and reads the user id at that moment.
		return readRecords(manager.healthDbHelper, PesLoginManager.getInstance().getUid(), measureType);
	}

	/** The user's rows of one type, newest first; an unknown type gives an empty list. */
	static ArrayList<BaseMeasureResult> readRecords(HealthDBHelper db, int uid, int measureType) {
		ArrayList<BaseMeasureResult> list = new ArrayList<BaseMeasureResult>();
		switch (measureType) {
		case 1:
			list.addAll(db.getDbBloodPressure().getAllRecords(uid, "insert_dt", true));
			break;
		case 2:
			list.addAll(db.getDbHeight().getAllRecords(uid, "insert_dt", true));
			break;
		case 3:
			list.addAll(db.getDbWeight().getAllRecords(uid, "insert_dt", true));
			break;
		case 4:
			list.addAll(db.getDbHeartRate().getAllRecords(uid, "insert_dt", true));
			break;
		case 5:
			list.addAll(db.getDbBloodSugar().getAllRecords(uid, "insert_dt", true));
			break;
		case 7:
			// BMR, and BMI below, use a different query overload with -1 in place of the column
			// and order arguments. Their row order is not set by this call.
			list.addAll(db.getDbBMR().getAllRecords(uid, -1));
			break;
		case 8:
			list.addAll(db.getDbWaterRate().getAllRecords(uid, "insert_dt", true));
			break;
		case 9:
			list.addAll(db.getDbVisceralFatRate().getAllRecords(uid, "insert_dt", true));
			break;
		case 10:
			list.addAll(db.getDbBMI().getAllRecords(uid, -1));
			break;
		case 11:
			list.addAll(db.getDbStepCount().getAllRecords(uid, "insert_dt", true));
			break;
		case 12:
			list.addAll(db.getDbSleep().getAllRecords(uid, "insert_dt", true));
			break;
		case 14:
			list.addAll(db.getDbMuscleRate().getAllRecords(uid, "insert_dt", true));
			break;
		case 15:
			list.addAll(db.getDbFatRate().getAllRecords(uid, "insert_dt", true));
			break;
		case 16:
			list.addAll(db.getDbBone().getAllRecords(uid, "insert_dt", true));
			break;
		case 17:
			list.addAll(db.getDbProtein().getAllRecords(uid, "insert_dt", true));
			break;
		// Codes 6, 13 and any other unlisted value leave the list empty rather than failing.
		default:
			break;
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<BaseMeasureResult> result) {
		if (callback != null) {
			// State is always 0, even for an empty list or an unknown type. This differs from the
			// last-record task, which reports -1 when nothing is found.
			callback.onGetRecordFromDbStateChanged(0, result);
		}
	}
}
