/*
 * Binds InquiryInfo records to inquiry history rows through BaseListAdapter's newView/bindView
 * split. newView inflates the row and stores its views in a ViewHolder tag, and bindView fills in
 * doctor name, affiliation, first diagnosis, avatar and start time. The diagnosis and time are
 * placed into formatted string resources.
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
import cn.velmeria.health.entity.InquiryInfo;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.util.DateUtils;

public class InquiryListItemAdapter extends BaseListAdapter<InquiryInfo> {

	public InquiryListItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, InquiryInfo data, ViewGroup container) {
		// Inflated with no parent; the inflater and container arguments go unused.
		View view = View.inflate(getContext(), R.layout.adapter_inquiry_list_item, null);

		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.job = (TextView) view.findViewById(R.id.job);
		holder.firstDiagnosi = (TextView) view.findViewById(R.id.first_diagnosi);
		holder.avatar = (AsyncImageView) view.findViewById(R.id.doctor_avatar);
		holder.time = (TextView) view.findViewById(R.id.time);

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, int position, InquiryInfo data) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(data.getDoctorName());
		// The diagnosis text fills a placeholder in the inquiry_first_diagnosi resource string.
		holder.firstDiagnosi.setText(getContext().getString(R.string.inquiry_first_diagnosi, data.getFirstDiagnosi()));
		holder.job.setText(data.getBelong());

		VideoDoctorManager.getInstances().showdVideoDoctorAvatar(getContext(), holder.avatar, data.getAvatarUrl());

		// beginDt is taken as seconds and turned into milliseconds: 1000 seconds becomes 1,000,000
		// ms. The long literal keeps the product in long arithmetic even if the seconds value is
		// an int.
		holder.time.setText(getContext().getString(R.string.inquiry_time, DateUtils.formatMillisecondToDateYMDHMS(data.getBeginDt() * 1000L)));
	}

	public static class ViewHolder {
		public TextView name, job, firstDiagnosi, time;
		public AsyncImageView avatar;

	}

}
