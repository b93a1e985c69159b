package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.doctor.DoctorManager;

/**
 * The user's latest question for the ask tab: the local question is shown at once, then its topic
 * is read from the server and, when it comes, shown with its reply state in its place. With no
 * question the card stays hidden.
 */
class LatestTipCallback implements DoctorManager.OnGetQuestionCallback, DoctorManager.OnGetTopicCallback {
	private final AskDoctorFragment fragment;

	LatestTipCallback(AskDoctorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetQuestionStateChanged(QuestionInfo questionInfo) {
		if (fragment.getActivity() == null || questionInfo == null) {
			return;
		}
		fragment.latestQuestion = questionInfo;
		if (fragment.latestTopic == null || fragment.latestTopic.getTopicId() != questionInfo.getTid()) {
			fragment.latestTopic = null;
		}
		fragment.showLatestTip();
		DoctorManager.getInstance().getTopic("", questionInfo.getTid(), this);
	}

	@Override
	public void onGetTopicStateChanged(int state, AppTopicInfo topicInfo, String personalizedTradeTitle) {
		if (fragment.getActivity() == null || state != 1 || topicInfo == null) {
			return;
		}
		fragment.latestTopic = topicInfo;
		fragment.showLatestTip();
	}
}
