package cn.velmeria.health.adapter;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.ui.TopicDetailUI;

/**
 * A topic row opens the topic detail of its topic id as the user's own topic.
 */
class TopicClickListener implements View.OnClickListener {
	private final UserQuestionAdapter adapter;
	private final AppTopicInfo info;

	TopicClickListener(UserQuestionAdapter adapter, AppTopicInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, TopicDetailUI.class);
		intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_TID, info.getTopicId());
		intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_IS_MY_TOPIC, true);
		adapter.context.startActivity(intent);
	}
}
