/*
 * Each related topic row holds its own listener and topic; a click builds an explicit Intent for
 * TopicDetailUI and starts it from the fragment.
 */
package cn.velmeria.health.fragment;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.ui.TopicDetailUI;

/**
 * A related topic row opens that topic's detail.
 */
class TopicItemClickListener implements View.OnClickListener {
	private final AskDoctorFragment fragment;
	private final RelatedTopicInfo topic;

	TopicItemClickListener(AskDoctorFragment fragment, RelatedTopicInfo topic) {
		this.fragment = fragment;
		this.topic = topic;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), TopicDetailUI.class);
		// Only the topic's id travels, under the key TopicDetailUI defines, not the topic object
		// itself.
		intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_TID, topic.getTopicId());
		fragment.startActivity(intent);
	}
}
