package cn.velmeria.health.fragment;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.ui.TopicDetailUI;

/**
 * The latest question card opens the topic detail of its tid as the user's own topic.
 */
class LatestItemClickListener implements View.OnClickListener {
	private final AskDoctorFragment fragment;
	private final int tid;

	LatestItemClickListener(AskDoctorFragment fragment, int tid) {
		this.fragment = fragment;
		this.tid = tid;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), TopicDetailUI.class);
		intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_TID, tid);
		intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_IS_MY_TOPIC, true);
		fragment.startActivity(intent);
	}
}
