package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.account.PesLoginManager;

import java.util.ArrayList;

/**
 * Reads the signed-in user's questions from the local question table (newest first) and hands them
 * to the callback on the UI thread as source 0, the database.
 */
class UserQuestionDbLoader extends AsyncTask<Void, Void, ArrayList<QuestionInfo>> {
	private final UserQuestionListManager manager;
	private final UserQuestionListManager.OnGetUserQuestionCallback callback;

	UserQuestionDbLoader(UserQuestionListManager manager, UserQuestionListManager.OnGetUserQuestionCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected ArrayList<QuestionInfo> doInBackground(Void... params) {
		return DBManager.getInstance().getHealthDBHelper().getDbQuestion().getQuestionsByUserId(PesLoginManager.getInstance().getUid());
	}

	@Override
	protected void onPostExecute(ArrayList<QuestionInfo> result) {
		if (callback != null) {
			callback.onGetUserQuestionStateChnaged(0, 0, result);
		}
	}
}
