package cn.velmeria.health.fragment;

import android.view.View;

import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.manager.doctor.DoctorManager;

import java.util.ArrayList;

/**
 * The related topics for the ask tab: the progress bar goes; on success the topics replace the
 * cached ones and are shown.
 */
class RelatedTopicsCallback implements DoctorManager.OnGetRelatedTopicListCallback {
	private final AskDoctorFragment fragment;

	RelatedTopicsCallback(AskDoctorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetRelatedTopicListStateChanged(int state, ArrayList<RelatedTopicInfo> topicList) {
		if (fragment.getActivity() == null) {
			return;
		}
		fragment.progressBar.setVisibility(View.GONE);
		if (state == 1 && topicList != null) {
			fragment.relatedTopics.clear();
			fragment.relatedTopics.addAll(topicList);
			fragment.showRelatedTopics();
		}
	}
}
