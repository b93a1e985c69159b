/*
 * Binds video doctor entries to list rows. newView inflates a row and stores its child views in a
 * ViewHolder kept as the view's tag. bindView reads that holder back and fills it with the
 * doctor's name, affiliation and title, specialty, avatar and online badge.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.ui.adapter.BaseListAdapter;

public class VideoDoctorListItemAdapter extends BaseListAdapter<VideoDoctorInfo> {

	public VideoDoctorListItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(LayoutInflater mInflater, int i,
			VideoDoctorInfo item, ViewGroup viewGroup) {
		View view = View.inflate(getContext(), R.layout.adapter_video_doctor_list_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.doctor_name);
		viewHolder.job = (TextView) view.findViewById(R.id.job);
		viewHolder.goodAtIillness = (TextView) view.findViewById(R.id.good_at_illness);
		viewHolder.avatar = (AsyncImageView) view.findViewById(R.id.doctor_avatar);
		viewHolder.onlineState = (TextView) view.findViewById(R.id.online_state);
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View view, int index, VideoDoctorInfo data) {
		// Relies on the tag set in newView, so only rows created by this adapter can be bound.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.name.setText(data.getName());
		// Joins affiliation and title with " , ", e.g. "Ward A" and "Chief" give "Ward A , Chief".
		viewHolder.job.setText(data.getBelong()+" , "+data.getJob());
		viewHolder.goodAtIillness.setText(data.getGoodAt());
		// The avatar is loaded through VideoDoctorManager rather than by calling loadImage on the
		// view here.
		VideoDoctorManager.getInstances().showdVideoDoctorAvatar(mContext, viewHolder.avatar, data.getAvatarUrl());
		updateOnlineState(viewHolder.onlineState,data.getOnlineState());
	}

	// 2 = busy, 3 = online, anything else = offline
	private void updateOnlineState(TextView onlineState,int state){
		// Every branch sets both the text and the background, so a reused row never keeps the
		// previous doctor's badge.
		switch (state) {
		case 2:
	        onlineState.setText("忙碌");
	        onlineState.setBackgroundResource(R.drawable.bg_text_red);
			break;		
		case 3:
	        onlineState.setText("在线");
	        onlineState.setBackgroundResource(R.drawable.bg_text_green);
			break;
		default:
	        onlineState.setText("离线");
	        onlineState.setBackgroundResource(R.drawable.bg_text_gray);
			break;
		}
	}
	
	/**
	 * Holds the row's child views so that reusing a row needs no findViewById calls.
	 */
	public static class ViewHolder{
		public TextView name,job,goodAtIillness,onlineState;
		public AsyncImageView avatar;
	}
}
