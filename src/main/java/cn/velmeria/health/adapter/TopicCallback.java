package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.manager.doctor.DoctorManager;

/**
 * A question's topic from the server: kept in the adapter's cache under its tid and bound to the
 * row that asked for it, so the reply state and the doctor's reply show. A failed request leaves
 * the row as the question was bound.
 */
class TopicCallback implements DoctorManager.OnGetTopicCallback {
	private final UserQuestionAdapter adapter;
	private final int tid;
	private final UserQuestionAdapter.ViewHolder holder;

	TopicCallback(UserQuestionAdapter adapter, int tid, UserQuestionAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.tid = tid;
		this.holder = holder;
	}

	@Override
	public void onGetTopicStateChanged(int state, AppTopicInfo topicInfo, String personalizedTradeTitle) {
		if (state != 1 || topicInfo == null) {
			return;
		}
		adapter.topicCache.put(tid, topicInfo);
		UserQuestionAdapter.invokeBindTopic(adapter, holder, topicInfo);
	}
}
