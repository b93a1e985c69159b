package cn.velmeria.health.adapter;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.ui.TopicDetailUI;

/**
 * A question row (not yet read from the server) opens the topic detail of its tid as the user's
 * own topic.
 */
class QuestionClickListener implements View.OnClickListener {
	private final UserQuestionAdapter adapter;
	private final QuestionInfo info;

	QuestionClickListener(UserQuestionAdapter adapter, QuestionInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, TopicDetailUI.class);
		intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_TID, info.getTid());
		intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_IS_MY_TOPIC, true);
		adapter.context.startActivity(intent);
	}
}
