/*
 * Lists the user's related topics, each with a reply-state label, reply count, creation date and
 * title. applyReplyState picks the label and color from a per-topic new-reply flag in
 * HealthPreferences and from the topic's state code. setData swaps the list without notifying the
 * view, so callers must refresh afterwards.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.entity.TopicInfo;
import cn.velmeria.health.preference.HealthPreferences;

import java.util.ArrayList;

/**
 * 用户相关专题/话题列表Adapter
 */
public class RelatedTopicListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<RelatedTopicInfo> topics;

	
	public RelatedTopicListAdapter(Context context ,ArrayList<RelatedTopicInfo> topics){
		this.context = context;
		
		this.topics = topics;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * Replaces the list by reference only; no redraw is triggered.
	 */
	public void setData(ArrayList<RelatedTopicInfo> topics){
		this.topics = topics;
	}
	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder quesViewHolder;
		// A recycled view without a tag is treated as unusable and a fresh row is inflated.
		if(convertView == null|| convertView.getTag() == null){
			quesViewHolder = new TopicViewHolder();
			convertView = inflater.inflate(R.layout.item_related_topic_list, null);
			
			quesViewHolder.stateTv = (TextView)convertView.findViewById(R.id.item_related_topic_list_reply_statetv);
			quesViewHolder.replyNumTv = (TextView)convertView.findViewById(R.id.item_related_topic_list_replynumtv);
			quesViewHolder.dateTv = (TextView)convertView.findViewById(R.id.item_related_topic_list_datetv);
			quesViewHolder.descTv = (TextView)convertView.findViewById(R.id.item_related_topic_list_desctv);
			convertView.setTag(quesViewHolder);
		}else{
			quesViewHolder = (TopicViewHolder)convertView.getTag();
		}
		
		RelatedTopicInfo topic = topics.get(position);
		applyReplyState(quesViewHolder, topic);
		// The reply label is followed directly by the count; a count of 3 appends "3" to the label
		// text.
		quesViewHolder.replyNumTv.setText(context.getString(R.string.ask_doctor_reply) + topic.getReplyCount());
		quesViewHolder.dateTv.setText(topic.getCreateOn());
		quesViewHolder.descTv.setText(topic.getTitle());
		
		return convertView;
	}
	
	
	/**
	 * Takes a TopicInfo; the RelatedTopicInfo rows are passed in as that type. It sets both the
	 * text and the color on every call, so recycled rows are fully reset.
	 */
	private void applyReplyState(TopicViewHolder itemViewHolder ,TopicInfo quesInfo){
		int color = Color.parseColor("#929292");
		String text = null ;
		
		int state = quesInfo.getState();
		
		// The flag key is "topic_is_new_reply_" followed by the topic id, for example
		// "topic_is_new_reply_42". A missing key reads as false.
		boolean isNewReply = HealthPreferences.getBooleanValue("topic_is_new_reply_" + quesInfo.getTopicId(), false);
		
		// A pending new reply takes precedence over any state and is shown in red.
		if(isNewReply){
			color = Color.parseColor("#ff2828");
			text = context.getString(R.string.ask_doctor_reply_state_new_reply);
		}else if(state == 1){
			text = context.getString(R.string.ask_doctor_reply_state_wait_reply);
		}else if(state == 2){
			text = context.getString(R.string.ask_doctor_reply_state_closed);
		}else if(state == 3){
			text = context.getString(R.string.ask_doctor_reply_state_wait_accept);
		}else if(state == 4){
			text = context.getString(R.string.ask_doctor_reply_state_closed);
		}else if(state == 5){
			text = context.getString(R.string.ask_doctor_reply_state_closed);
		}else{
			text = context.getString(R.string.ask_doctor_reply_state_resolved);
			color = Color.parseColor("#00ce9b");
		}
		
		itemViewHolder.stateTv.setText(text);
		itemViewHolder.stateTv.setTextColor(color);
	}
	
	class TopicViewHolder{
		private TextView stateTv ;
		private TextView replyNumTv;
		private TextView dateTv;
		private TextView descTv;
	}

}
