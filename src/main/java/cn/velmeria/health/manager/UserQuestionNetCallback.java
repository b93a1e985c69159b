package cn.velmeria.health.manager;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.HWPUserQuestionListManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The server's list of the user's questions: on code 0 the parsed questions, otherwise the code and
 * null; delivered on the UI thread as source 1, the server.
 */
class UserQuestionNetCallback implements HWPUserQuestionListManager.HWPOnGetUserQuestionListCallback {
	private final UserQuestionListManager manager;
	private final UserQuestionListManager.OnGetUserQuestionCallback callback;

	UserQuestionNetCallback(UserQuestionListManager manager, UserQuestionListManager.OnGetUserQuestionCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onGetUserQuestionListChanged(final int state, String pageList, JSONObject jsonArray) {
		final ArrayList<QuestionInfo> list = state == 0 ? manager.parseQuestionList(jsonArray) : null;
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onGetUserQuestionStateChnaged(state, 1, list);
				}
			}
		});
	}
}
