package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.manager.account.PesLoginManager;

import java.util.ArrayList;

/**
 * The answer to the new data request: the new data are kept, every waiting caller hears the
 * number of new readings (-1 when the request failed) and the reminder count goes up by it.
 */
class NewDataNotificationTask extends AsyncTask<Void, Void, Void> {

	private final NewDataManager manager;
	private final int measureNumbers;
	private final int code;
	private final ArrayList<NewDataInfo> newInfos;

	NewDataNotificationTask(NewDataManager manager, int measureNumbers, int code, ArrayList<NewDataInfo> newInfos) {
		this.manager = manager;
		this.measureNumbers = measureNumbers;
		this.code = code;
		this.newInfos = newInfos;
	}

	public void execute() {
		executeOnExecutor(NewDataCountTask.IN_TURN);
	}

	@Override
	protected Void doInBackground(Void... params) {
		manager.timeoutHelper.cancel(PesLoginManager.getInstance().getUid());
		if (code == 0 && newInfos != null) {
			manager.healthDbHelper.getDbNewData().addNewDataInfos(newInfos);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		int state = code == 0 ? measureNumbers : -1;
		for (NewDataManager.IOnGetMeasureNotificationCallback callback : new ArrayList<>(manager.notificationCallbacks)) {
			callback.onGetMeasureNotificationStateChanged(state);
		}
		manager.notificationCallbacks.clear();
		if (code == 0 && measureNumbers > 0) {
			HApplication.getInstance().getManager(NewDataRemindManager.class).onReceiverNewData(measureNumbers);
		}
	}
}
