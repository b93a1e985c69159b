/*
 * Binds doctors to list rows showing name, online badge, department, title, specialty, rating and
 * avatar. It also marks collected doctors and routes taps on the info area, the collect button and
 * the ask button. Each bind attaches fresh click helpers built from this adapter and the row
 * position, so recycled rows report their current position. Avatars load through AsyncImageView
 * into the SD avatar directory, with the default avatar shown while loading and on failure. Data,
 * collect state and listeners are set from outside, and the setters do not refresh the list
 * themselves.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.manager.SdManager;

import java.util.ArrayList;

public class DoctorListAdapter extends BaseAdapter {
	private ArrayList<DoctorInfo> doctors;
	private Context context;
	private LayoutInflater inflater;
	private final String logTag = DoctorListAdapter.class.getSimpleName();
	/**
	 * Keyed by doctor member id; any key present marks that doctor as collected, whatever its
	 * value.
	 */
	private SparseArray<Integer> userCollect;
	OnCollectClickListener collectClickListener;
	OnAskClickListener askClickListener;
	OnDoctorItemClickListener itemClickListener;

	public DoctorListAdapter(Context context, ArrayList<DoctorInfo> doctors) {
		this.context = context;
		this.doctors = doctors;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userCollect = new SparseArray<Integer>();
	}
	
	/**
	 * Only the reference is swapped; callers must call notifyDataSetChanged to redraw.
	 */
	public void setData(ArrayList<DoctorInfo> doctors) {
		this.doctors = doctors;
	}
	
	public void setUserCollect(SparseArray<Integer> userCollect) {
		this.userCollect = userCollect;
	}
	
	public void setOnDoctorItemClickListener(OnDoctorItemClickListener listener) {
		itemClickListener = listener;
	}
	
	
	public void setOnCollectClickListener(OnCollectClickListener listener) {
		this.collectClickListener = listener;
	}
	
	public void setOnAskClickListener(OnAskClickListener listener) {
		askClickListener = listener;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorViewHolder holder = null;
		// A recycled view without a holder tag is treated like a missing view and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new DoctorViewHolder();
			convertView = inflater.inflate(R.layout.item_doctor_list, null);
			holder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.item_doctor_list_info_layout);
			holder.avatar = (AsyncImageView) convertView.findViewById(R.id.item_doctor_list_avatar);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_doctor_list_name);
			holder.onlineStateTv = (TextView) convertView.findViewById(R.id.item_doctor_list_online_state);
			holder.keshiNameTv = (TextView) convertView.findViewById(R.id.item_doctor_list_keshiname);
			holder.clinicalTitleTv = (TextView) convertView.findViewById(R.id.item_doctor_list_clinicaltitle);
			holder.goodAtTv = (TextView) convertView.findViewById(R.id.item_doctor_list_goodat);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_doctor_list_ratingbar);
			holder.collectTv = (TextView) convertView.findViewById(R.id.item_doctor_list_collecttv);
			holder.askQuestionTv = (TextView) convertView.findViewById(R.id.item_doctor_list_ask_questiontv);
			convertView.setTag(holder);
		} else {
			holder = (DoctorViewHolder) convertView.getTag();
		}

		DoctorInfo info = doctors.get(position);
		holder.nameTv.setText(info.getDoctorName());

		String onlineState = context.getString(R.string.ask_doctor_online);
		int onlineStateBgId = R.drawable.bg_doctor_online;
		// Only the exact string "1" counts as online; any other value shows the offline text and
		// background.
		if (!info.getOnline().equals("1")) {
			onlineState = context.getString(R.string.ask_doctor_offline);
			onlineStateBgId = R.drawable.bg_doctor_offline;
		}
		holder.onlineStateTv.setText(onlineState);
		holder.onlineStateTv.setBackgroundResource(onlineStateBgId);

		holder.keshiNameTv.setText(info.getKeshiName());
		holder.clinicalTitleTv.setText(info.getClinicalTitle());
		// The specialty label text is prefixed to the doctor's value in one string.
		holder.goodAtTv.setText(context.getText(R.string.ask_doctor_good_at) + info.getGoodAt());

		loadDoctorAvatar(holder, info.getDoctorPic());

		holder.ratingBar.setProgress(info.getSatisfaction());

		// Both branches set colour and text, so a recycled row never keeps the previous doctor's
		// collect state.
		if (userCollect.indexOfKey(info.getMemberId()) >= 0) {
			holder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_bottom_tab_green));
			holder.collectTv.setText(R.string.search_medicine_cancle_collect);
		} else {
			holder.collectTv.setTextColor(context.getResources().getColor(R.color.bg_text_color_normal));
			holder.collectTv.setText(R.string.ask_doctor_collect);
		}

		// New listeners are created on every bind, replacing those from the row's earlier
		// position.
		holder.infoLayout.setOnClickListener(new DoctorListItemClickListener(this, position));
		holder.collectTv.setOnClickListener(new DoctorListCollectClickListener(this, position));
		holder.askQuestionTv.setOnClickListener(new DoctorListAskClickListener(this, position));
		
		return convertView;
	}
	
	private void loadDoctorAvatar(DoctorViewHolder holder, String memberPic) {
		// Null, empty or the literal text "null" all fall back to the bundled default avatar.
		if (memberPic == null || "".equals(memberPic) || "null".equals(memberPic)) {
			holder.avatar.setImageResources(R.drawable.defaule_avatar);
		} else {
			final String imgUrl = memberPic;
			// The file name is the text after the last '/', so "a/b/c.jpg" gives "c.jpg". A string
			// with no '/' is used whole, since lastIndexOf returns -1.
			final String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
			final String oldPath = SdManager.getInstance().getDoctorAvatarPath();
			// The local target is the avatar directory joined directly with the file name, so it
			// relies on the directory path ending in a separator.
			final String destPath = oldPath + imgName;
			final AsyncImageView.ImgLoadParams imgLoadParams = new AsyncImageView.ImgLoadParams(destPath);
			imgLoadParams.setLoadingDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			imgLoadParams.setLoadfailDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			imgLoadParams.setImgProcesser(new DoctorListAvatarProcessor(this));
			imgLoadParams.setCacheKeySuffix("_doc");
			// Disk caching in the loader is off; the download handler receives the URL, file name
			// and directory to save the file itself.
			imgLoadParams.setDiskCacheEnable(false);

			imgLoadParams.setDownloadHandler(new DoctorListAvatarDownloadHandler(this, imgUrl, imgName, oldPath));
			holder.avatar.loadImage(imgLoadParams);
		}
	}

	class DoctorViewHolder {

		private RelativeLayout infoLayout;
		private AsyncImageView avatar;
		private TextView nameTv;
		private TextView onlineStateTv;
		private TextView keshiNameTv;
		private TextView clinicalTitleTv;
		private TextView goodAtTv;
		private RatingBar ratingBar;
		private TextView collectTv;
		private TextView askQuestionTv;
	}
	
	/**
	 * Callbacks carry only the row position; the listener must look the doctor up in its own list.
	 */
	public interface OnCollectClickListener {
		public void onCollectClicked(int position);
	}
	
	public interface OnAskClickListener {
		public void onAskClicked(int position);
	}
	
	public interface OnDoctorItemClickListener {
		public void onDoctorItemClicked(int position);
	}

}
