/*
 * Lists the user's questions to doctors. For each question, getView either binds a cached
 * AppTopicInfo for its tid, or binds the question's own fields and requests the topic from
 * DoctorManager with a TopicCallback. bindTopic adds the reply state, which the per-topic
 * new-reply preference can override, and a preview of the first doctor reply when the topic has
 * replies and is in state 4 or 6. The listener classes reach bindTopic through invokeBindTopic.
 * removeAppTopic drops a cached topic so the next getView for that tid asks again.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.entity.DoctorReplyInfo;
import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.doctor.DoctorManager;
import cn.velmeria.health.preference.HealthPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserQuestionAdapter extends BaseAdapter{

	private final String logTag=UserQuestionAdapter.class.getSimpleName();
	
	
	Context context;
	
	/**
	 * The empty list is replaced in the constructor; a null argument would make getCount fail.
	 */
	private ArrayList<QuestionInfo> questions=new ArrayList<>();
	
	/**
	 * Keyed by question tid; getView reads it and removeAppTopic deletes from it.
	 */
	Map<Integer,AppTopicInfo> topicCache=new HashMap<>();
	
	private LayoutInflater inflater;

	// Lets the listener classes of this package reach the private bindTopic
	static void invokeBindTopic(UserQuestionAdapter adapter,ViewHolder holder,AppTopicInfo info){
		adapter.bindTopic(holder,info);
	}

	public UserQuestionAdapter(Context context,ArrayList<QuestionInfo> questions){
		this.context=context;
		this.questions=questions;
		inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	public void setData(ArrayList<QuestionInfo> questions){
		this.questions=questions;
		notifyDataSetChanged();	
	}
	
	/**
	 * Does not redraw, so the row keeps its topic content until getView runs for it again.
	 */
	public void removeAppTopic(int tid){
		
		topicCache.remove(tid);
		
	}
	
	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public QuestionInfo getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		
		// A recycled view with no tag has no holder, so it is inflated anew as well.
		if(convertView==null||convertView.getTag()==null){
			
			holder=new ViewHolder();
			
			convertView=inflater.inflate(R.layout.item_my_topic_list, null);
			
			holder.layout=(RelativeLayout) convertView.findViewById(R.id.item_my_topic_list_layout);
			holder.topicDivider=(View) convertView.findViewById(R.id.item_my_topic_list_topic_divider);
			holder.advanceTopicLayout=(RelativeLayout) convertView.findViewById(R.id.item_my_topic_list_advance_topic_layout);
			holder.replyStateTv=(TextView) convertView.findViewById(R.id.item_my_topic_list_reply_statetv);
			holder.replyNumTv=(TextView) convertView.findViewById(R.id.item_my_topic_list_replynumtv);
			holder.dateTv=(TextView) convertView.findViewById(R.id.item_my_topic_list_datetv);
			holder.descTv=(TextView) convertView.findViewById(R.id.item_my_topic_list_desctv);
			holder.doctorReplyLayout=(RelativeLayout) convertView.findViewById(R.id.item_my_topic_list_doctor_reply_layout);
			holder.avatar=(AsyncImageView) convertView.findViewById(R.id.item_my_topic_list_avatar);
			holder.nameTv=(TextView) convertView.findViewById(R.id.item_my_topic_list_name);
			holder.clinicalTv=(TextView) convertView.findViewById(R.id.item_my_topic_list_clinical);
			holder.ratingBar=(RatingBar) convertView.findViewById(R.id.item_doctor_solution_ratingbar);
			holder.replyContentTv=(TextView) convertView.findViewById(R.id.item_my_topic_list_reply_content);
			holder.divider=(View) convertView.findViewById(R.id.item_my_topic_list_divider);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Clears these texts and tags first, so a recycled row does not show the previous
		// question's state, count, date or text while the topic request is still pending.
		holder.replyStateTv.setTag("");
		holder.replyStateTv.setText("");
		
		holder.replyNumTv.setTag("");
		holder.replyNumTv.setText("");
		
		holder.dateTv.setTag("");
		holder.dateTv.setText("");
		
		holder.descTv.setTag("");
		holder.descTv.setText("");
		
		QuestionInfo info = questions.get(position);
		
		int tid = info.getTid();
		// Only the last row shows this divider; with 5 rows, only position 4 does.
		if(position==getCount()-1){
			
			holder.divider.setVisibility(View.VISIBLE);
		} else{
			
			holder.divider.setVisibility(View.INVISIBLE);
		}
		if(topicCache.containsKey(tid)){
			
			bindTopic(holder,topicCache.get(tid));
			
		}else{
			
			// Shows the question's own data at once so the row is not empty while DoctorManager is
			// asked for the topic.
			bindQuestion(holder,info);
			
			DoctorManager.getInstance().getTopic("taskId", tid, new TopicCallback(this, tid, holder));
		}
		
		return convertView;
	}
	/**
	 * Fallback binding from QuestionInfo: the state always reads wait-for-reply in the default
	 * colour, the doctor-reply block and the advance layout are hidden, and the topic divider is
	 * shown.
	 */
	private void bindQuestion(ViewHolder holder,QuestionInfo info){
		
		holder.replyNumTv.setText(context.getString(R.string.ask_doctor_reply)+info.getReplyCount());
		
		holder.dateTv.setText(info.getDate());
		
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		// Only the value 1 gives the male label; every other value gives the female label.
		if(info.getGenderWhenAsk()==1){
			sb.append(context.getString(R.string.sex_male));
		}else{
			sb.append(context.getString(R.string.sex_female));
		}
		sb.append(" ");
		sb.append(info.getAgeWhenAsk());
		sb.append(context.getString(R.string.years_of_age));
		sb.append(") ");
		sb.append(info.getDesc());
		
		String desc=sb.toString();
		
		// Text longer than 30 characters is cut to its first 30 and "..." is added, so 45
		// characters become 33.
		if(desc.length()>30){
			desc=desc.substring(0,30)+"...";
		}
		holder.descTv.setText(desc);
		holder.replyStateTv.setText(context.getString(R.string.ask_doctor_reply_state_wait_reply));
		holder.replyStateTv.setTextColor(Color.parseColor("#929292"));
		holder.layout.setOnClickListener(new QuestionClickListener(this, info));
		holder.doctorReplyLayout.setVisibility(View.GONE);
		holder.advanceTopicLayout.setVisibility(View.GONE);
		holder.topicDivider.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Binds a fetched topic. Each visibility is set on both branches so a recycled row carries
	 * nothing over.
	 */
	private void bindTopic(ViewHolder holder,AppTopicInfo info){
		

		holder.replyNumTv.setText(context.getString(R.string.ask_doctor_reply)+info.getReplyCount());
		
		holder.dateTv.setText(info.getCreateOn());
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		if(info.getSex()==1){
			sb.append(context.getString(R.string.sex_male));
		}else{
			sb.append(context.getString(R.string.sex_female));
		}
		sb.append(" ");
		sb.append(info.getAge());
		
		// The age text may already end with the years-of-age word; it is only appended when
		// missing, so it never appears twice.
		if(!info.getAge().contains(context.getString(R.string.years_of_age)))
		{
			sb.append(context.getString(R.string.years_of_age));
		}
		sb.append(") ");
		sb.append(info.getMainBody());
		
		String desc = sb.toString();
		if(desc.length()>30){
			desc=desc.substring(0,30)+"...";
		}
		holder.descTv.setText(desc);
		holder.layout.setOnClickListener(new TopicClickListener(this, info));
		
		int state = info.getState();
		
		bindReplyState(holder,info);
		
		// The reply preview needs at least one doctor reply and a state of 4 or 6; in every other
		// case the block is hidden.
		if(info.getDoctorReply()!=null&&info.getDoctorReply().size()>0){

			if(state==4||state==6){
				
				holder.doctorReplyLayout.setVisibility(View.VISIBLE);
				
				bindDoctorReply(holder,info);
				
			}else{
				holder.doctorReplyLayout.setVisibility(View.GONE);
			}
		}else{
			
			holder.doctorReplyLayout.setVisibility(View.GONE);
		}
		
		// A typeId of 1 shows the advance layout in place of the topic divider; any other type
		// shows the divider.
		if(info.getTypeId()==1){
			holder.topicDivider.setVisibility(View.GONE);
			holder.advanceTopicLayout.setVisibility(View.VISIBLE);
		}else{
			holder.advanceTopicLayout.setVisibility(View.GONE);
			holder.topicDivider.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Sets the state text and colour. The new-reply flag is checked first and wins over every
	 * state.
	 */
	private void bindReplyState(ViewHolder holder,AppTopicInfo info){
		
		int state=info.getState();

		int color=Color.parseColor("#929292");
		
		String stateStr="";
		
		// For topic id 57 the key is "topic_is_new_reply_57"; a key that has never been set reads
		// as false.
		String key="topic_is_new_reply_"+info.getTopicId();
		
		boolean isNewReply = HealthPreferences.getBooleanValue(key, false);
		
		if(isNewReply){
			
			color=Color.parseColor("#ff2828");
			
			stateStr=context.getString(R.string.ask_doctor_reply_state_new_reply);
			
			
		}else{
			
			// States 2, 4 and 5 all map to closed, 1 to wait-for-reply and 3 to wait-for-accept,
			// all in the default colour.
			if(state==1){
				
				stateStr=context.getString(R.string.ask_doctor_reply_state_wait_reply);
				
			}else if(state==2){
				
				stateStr=context.getString(R.string.ask_doctor_reply_state_closed);
				
			}else if(state==3){
				
				stateStr=context.getString(R.string.ask_doctor_reply_state_wait_accept);
				
			}else if(state==4){
				
				stateStr=context.getString(R.string.ask_doctor_reply_state_closed);
				
			}else if(state==5){
				
				stateStr=context.getString(R.string.ask_doctor_reply_state_closed);
				
			}else{
				// Any other state, including 6 and 0, shows resolved in its own colour.
				stateStr=context.getString(R.string.ask_doctor_reply_state_resolved);
				color=Color.parseColor("#00ce9b");
			}

			
		}
		
		holder.replyStateTv.setText(stateStr);
		holder.replyStateTv.setTextColor(color);
		
	}
	
	/**
	 * Called only after bindTopic has found the reply list non-empty, so get(0) has an element.
	 */
	private void bindDoctorReply(ViewHolder holder,AppTopicInfo info){
		
		// Only the first doctor reply is shown.
		DoctorReplyInfo replyInfo = info.getDoctorReply().get(0);
		
		holder.nameTv.setText(replyInfo.getRealName());
		holder.clinicalTv.setText(replyInfo.getClinicalTitle());
		holder.ratingBar.setProgress(replyInfo.getSatisfaction());
		loadAvatar(holder.avatar,replyInfo.getImageUrl());
		String mainBody = replyInfo.getMainBody();
		// Reply text longer than 19 characters keeps its first 19 and gets "...", so 25 characters
		// become 22.
		if(mainBody.length()>19){
			mainBody=mainBody.substring(0,19)+"...";
		}
		holder.replyContentTv.setText(mainBody);
	}
	
	/**
	 * Same rule as the file name and cache key in the other adapters: a null, empty or "null" URL
	 * shows the default avatar, otherwise the key is the avatar folder plus the text after the
	 * last slash, with loader disk caching off.
	 */
	private void loadAvatar(AsyncImageView imageview,String url){
		
		if(url!=null&&!"".equals(url)&&!"null".equals(url)){
			
			String fileName=url.substring(url.lastIndexOf("/")+1,url.length());
			
			String folderPath=SdManager.getInstance().getDoctorAvatarPath();
			
			String cacheKey=folderPath+fileName;
			
			AsyncImageView.ImgLoadParams params=new AsyncImageView.ImgLoadParams(cacheKey);
			
			params.setLoadingDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			
			params.setLoadfailDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			
			params.setImgProcesser(new AvatarImageProcessor(this));
			
			params.setCacheKeySuffix("_doc");
			
			params.setDiskCacheEnable(false);
    		
			params.setDownloadHandler(new ReplyAvatarDownloadHandler(this, url, fileName, folderPath));
			
			imageview.loadImage(params);
			
		}else{
			
			imageview.setImageResources(R.drawable.defaule_avatar);
		}
	}
	
	
	
	/**
	 * The fields are private, but the outer adapter can still read and write them because this
	 * class is nested in it.
	 */
	public class ViewHolder{
		private RelativeLayout layout	;
		private View topicDivider;
		private RelativeLayout advanceTopicLayout;
		private TextView replyStateTv;
		private TextView replyNumTv;
		private TextView dateTv;
		private TextView descTv;
		private RelativeLayout doctorReplyLayout;
		private AsyncImageView avatar;
		private TextView nameTv;
		private TextView clinicalTv;
		private RatingBar ratingBar;
		private TextView replyContentTv;
		private View divider;
	}
}
