/*
 * Binds VideoDoctorInfo items to doctor rows through BaseListAdapter's newView/bindView split.
 * newView inflates the row and keeps its views in a ViewHolder stored as the view's tag. bindView
 * reads that tag back to fill in name, affiliation and job, specialty and the avatar. The avatar
 * is loaded through the VideoDoctorManager singleton.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.ui.adapter.BaseListAdapter;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;

public class HomeDoctorListItemAdapter extends BaseListAdapter<VideoDoctorInfo> {

	public HomeDoctorListItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, VideoDoctorInfo data, ViewGroup container) {
		// Inflates through View.inflate with no parent, ignoring the inflater and container passed
		// in.
		View view = View.inflate(getContext(), R.layout.adapter_home_doctor_list_item, null);

		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.doctor_name);
		holder.job = (TextView) view.findViewById(R.id.job);
		holder.goodAtIillness = (TextView) view.findViewById(R.id.good_at_illness);
		holder.avatar = (AsyncImageView) view.findViewById(R.id.doctor_avatar);

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, int position, VideoDoctorInfo data) {
		// Relies on the holder that newView put in the tag, so the view must come from newView.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(data.getName());
		// Affiliation and job title share one line, joined by " , ".
		holder.job.setText(data.getBelong() + " , " + data.getJob());
		holder.goodAtIillness.setText(data.getGoodAt());
		VideoDoctorManager.getInstances().showdVideoDoctorAvatar(getContext(), holder.avatar, data.getAvatarUrl());

	}

	public static class ViewHolder {
		public TextView name;
		public TextView job;
		public TextView goodAtIillness;
		public AsyncImageView avatar;
	}
}
