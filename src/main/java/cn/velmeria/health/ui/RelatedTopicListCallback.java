/*
 * Fills TopicDetailUI's related-question list from the doctor manager's answer: old rows are
 * removed, then each topic gets an inflated row showing its title, reply count and creation date,
 * and tapping a row opens a new TopicDetailUI for that topic's id.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.manager.doctor.DoctorManager;

import java.util.ArrayList;

/**
 * The topics related to the shown one go under "related questions": one row each, which opens
 * that topic.
 */
class RelatedTopicListCallback implements DoctorManager.OnGetRelatedTopicListCallback {
	private final TopicDetailUI ui;

	RelatedTopicListCallback(TopicDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRelatedTopicListStateChanged(int state, ArrayList<RelatedTopicInfo> topicList) {
		// A destroyed screen or a null list returns early and keeps the old rows; an empty list
		// still clears them below, and the state code is not checked.
		if (ui.isActivityDestroyed() || topicList == null) {
			return;
		}
		ui.relatedQaaList.removeAllViews();
		for (final RelatedTopicInfo topic : topicList) {
			// Passing the parent with false gives the row its layout parameters without attaching
			// it; addView attaches it afterwards.
			View row = ui.getLayoutInflater().inflate(R.layout.item_related_topic_list, ui.relatedQaaList, false);
			((TextView) row.findViewById(R.id.item_related_topic_list_desctv)).setText(topic.getTitle());
			((TextView) row.findViewById(R.id.item_related_topic_list_replynumtv)).setText(String.valueOf(topic.getReplyCount()));
			((TextView) row.findViewById(R.id.item_related_topic_list_datetv)).setText(topic.getCreateOn());
			row.findViewById(R.id.item_related_topic_list_reply_statetv).setVisibility(View.GONE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ui, TopicDetailUI.class);
					intent.putExtra(TopicDetailUI.EXTRA_DATA_KEY_TID, topic.getTopicId());
					ui.startActivity(intent);
				}
			});
			ui.relatedQaaList.addView(row);
		}
	}
}
