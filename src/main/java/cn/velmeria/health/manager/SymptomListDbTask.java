package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.SymptomInfo;

import java.util.ArrayList;

/**
 * Reads the symptoms kept in the local symptom table and hands them, with each row's index letter
 * as its group, to the callback on the UI thread as database data (lastId 0).
 */
class SymptomListDbTask extends AsyncTask<Void, Void, ArrayList<SymptomInfo>> {
	private final SymptomManager manager;
	private final SymptomManager.OnGetSymptomListCallbcak callback;

	SymptomListDbTask(SymptomManager manager, SymptomManager.OnGetSymptomListCallbcak callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected ArrayList<SymptomInfo> doInBackground(Void... params) {
		return manager.healthDbHelper.getDbSymptomConfig().getSymptomInfos();
	}

	@Override
	protected void onPostExecute(ArrayList<SymptomInfo> result) {
		ArrayList<String> groups = new ArrayList<String>();
		for (SymptomInfo info : result) {
			groups.add(info.getIndexLetter());
		}
		if (callback != null) {
			callback.onGetSymptomListStateChanged(0, SymptomManager.DATA_TYPE_FROM_DB, groups, result);
		}
	}
}
