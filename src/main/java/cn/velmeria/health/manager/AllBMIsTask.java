package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.BMIInfo;

import java.util.ArrayList;

/**
 * Reads the user's stored BMI records (the BMI table keeps the latest one) and hands them to the
 * callback on the UI thread: state 0 with the list, or -1 with an empty list when there is none.
 */
class AllBMIsTask extends AsyncTask<Void, Void, ArrayList<BMIInfo>> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetAllBMIInfoCallback callback;

	AllBMIsTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetAllBMIInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected ArrayList<BMIInfo> doInBackground(Void... params) {
		ArrayList<BMIInfo> list = new ArrayList<BMIInfo>();
		BMIInfo last = record.dbHelper.getDbBMI().getLastBMIInfo(GetOneMesureRecord.uid);
		if (last != null) {
			list.add(last);
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<BMIInfo> result) {
		if (callback != null) {
			callback.onGetAllBMIInfoStateChange(result.isEmpty() ? -1 : 0, result);
		}
	}
}
