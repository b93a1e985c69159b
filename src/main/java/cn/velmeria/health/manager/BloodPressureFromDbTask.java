package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.manager.account.PesLoginManager;

import java.util.ArrayList;

/**
 * Reads the signed-in user's stored blood pressure records and hands them to the callback on the UI thread,
 * asking for a download (isNeedDownNet 1) when none are stored.
 */
class BloodPressureFromDbTask extends AsyncTask<Void, Void, ArrayList<Object>> {
	private final MesurementRecordOrDeleteManager.OnGetMeasureRODCallback callback;

	BloodPressureFromDbTask(MesurementRecordOrDeleteManager.OnGetMeasureRODCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ArrayList<Object> doInBackground(Void... params) {
		HealthDBHelper db = DBManager.getInstance().getHealthDBHelper();
		int uid = PesLoginManager.getInstance().getUid();
		return new ArrayList<Object>(db.getDbBloodPressure().getAllRecords(uid));
	}

	@Override
	protected void onPostExecute(ArrayList<Object> result) {
		if (callback != null) {
			callback.onGetMeasureRODFromDB(result, result.isEmpty() ? 1 : 0);
		}
	}
}
