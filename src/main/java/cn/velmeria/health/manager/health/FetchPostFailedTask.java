/*
 * Lists the readings held locally as failed uploads, in a background task. Unlike the other fetch
 * tasks, it uses the user id the caller passes, not the logged-in user's id.
 */
package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.PostFailedMeasureResult;

import java.util.ArrayList;

/**
 * Reads the user's readings whose upload failed and hands them to the callback on the UI thread,
 * each as its measure type and measure time.
 */
class FetchPostFailedTask extends AsyncTask<Void, Void, ArrayList<MeasureResultBase>> {
	private final MeasureRecordManager manager;
	private final int userId;
	private final MeasureRecordManager.IOnGetPostFailedMeasureCallback callback;

	FetchPostFailedTask(MeasureRecordManager manager, int userId, MeasureRecordManager.IOnGetPostFailedMeasureCallback callback) {
		this.manager = manager;
		this.userId = userId;
		this.callback = callback;
	}

	@Override
	protected ArrayList<MeasureResultBase> doInBackground(Void... params) {
		ArrayList<MeasureResultBase> list = new ArrayList<MeasureResultBase>();
		// The query's second argument is passed as the fixed value 0.
		for (PostFailedMeasureResult failed : manager.healthDbHelper.getDbPostFailedMeasureResult()
				.getPostFailedMeasureResultsByUserId(userId, 0)) {
			// A fresh MeasureResultBase gets only the type and measure time. Every other field
			// keeps its default.
			MeasureResultBase result = new MeasureResultBase();
			result.setRecoderType(failed.getMeasureType());
			result.setMeasureDt(failed.getMeasureDt());
			list.add(result);
		}
		// With no failed readings the list is empty, never null, so the callback always receives a
		// list.
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<MeasureResultBase> result) {
		if (callback != null) {
			callback.onGetPostFailedMeasureStateChanged(result);
		}
	}
}
