/*
 * Shows doctor replies to a topic. Each row has the doctor's avatar, name, title, rating, date and
 * body, followed by any follow-up questions and answers. The owner of the topic also gets accept
 * and ask-again buttons, which are enabled only while the topic state is 1 or 3. Dividers are
 * toggled by row position and content so that the first and last rows and rows with nothing below
 * them draw no extra line. Follow-up entries are inflated into a container on each bind. Avatars
 * load as in the doctor list, through AsyncImageView into the SD avatar directory.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.DoctorReplyInfo;
import cn.velmeria.health.entity.InquireInfo;
import cn.velmeria.health.manager.SdManager;

import java.util.ArrayList;

public class DoctorReplayListAdapter extends BaseAdapter {
	private ArrayList<DoctorReplyInfo> replies;
	private Context context;
	private LayoutInflater inflater;
	private final String logTag = DoctorReplayListAdapter.class.getSimpleName();
	/**
	 * Both flags change only through their setters and default to not-owner and state 1. The
	 * constructor's topicState argument is not stored.
	 */
	private boolean isMyTopic = false;
	private int topicState = 1;
	OnAcceptBtnClickListener acceptClickListener;
	OnAskAgainBtnClickListener askAgainClickListener;

	public DoctorReplayListAdapter(Context context, ArrayList<DoctorReplyInfo> replies, int topicState) {
		this.context = context;
		this.replies = replies;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only the reference is swapped; callers must call notifyDataSetChanged themselves.
	 */
	public void setData(ArrayList<DoctorReplyInfo> replies) {
		this.replies = replies;
	}

	public void setOnAcceptBtnClickListener(OnAcceptBtnClickListener listener) {
		this.acceptClickListener = listener;
	}

	public void setOnAskAgainBtnClickListener(OnAskAgainBtnClickListener listener) {
		this.askAgainClickListener = listener;
	}
	
	public void setIsMyTopic(boolean isMyTopic) {
		this.isMyTopic = isMyTopic;
	}
	
	public void setTopicState(int state) {
		topicState = state;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplayViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ReplayViewHolder();
			convertView = inflater.inflate(R.layout.item_doctor_solution, null);
			holder.avatar = (AsyncImageView) convertView.findViewById(R.id.item_doctor_solution_doctor_avatar);
			holder.doctorNameTv = (TextView) convertView.findViewById(R.id.item_doctor_solution_doctor_name);
			holder.clinicalTv = (TextView) convertView.findViewById(R.id.item_doctor_solution_doctor_clinical);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_doctor_solution_ratingbar);
			holder.dateTv = (TextView) convertView.findViewById(R.id.item_doctor_solution_datetv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.item_doctor_solution_contenttv);
			holder.inquireLayout = (RelativeLayout) convertView.findViewById(R.id.item_doctor_solution_inquire_layout);
			holder.inquireContainer = (LinearLayout) convertView.findViewById(R.id.item_doctor_solution_inquire_contener_layout);
			holder.operateLayout = (LinearLayout) convertView.findViewById(R.id.item_doctor_solution_operate_layout);
			holder.acceptBtn = (Button) convertView.findViewById(R.id.item_doctor_solution_accept_btn);
			holder.askAgainBtn = (Button) convertView.findViewById(R.id.item_doctor_solution_ask_again_btn);
			holder.divider0 = convertView.findViewById(R.id.item_doctor_solution_divider0);
			holder.divider2 = convertView.findViewById(R.id.item_doctor_solution_divider2);
			holder.divider3 = convertView.findViewById(R.id.item_doctor_solution_divider3);
			convertView.setTag(holder);
		} else {
			holder = (ReplayViewHolder) convertView.getTag();
		}

		DoctorReplyInfo info = replies.get(position);
		// The top divider is hidden on the first row only, so no line sits above the first reply.
		if (position == 0) {
			holder.divider0.setVisibility(View.GONE);
		} else {
			holder.divider0.setVisibility(View.VISIBLE);
		}
		loadDoctorAvatar(holder.avatar, info.getImageUrl());
		holder.doctorNameTv.setText(info.getRealName());
		holder.clinicalTv.setText(info.getClinicalTitle());
		holder.ratingBar.setProgress(info.getSatisfaction());
		holder.dateTv.setText(info.getCreateOn());
		holder.contentTv.setText(info.getMainBody());
		ArrayList<InquireInfo> inquires = info.getInquires();
		if (inquires != null && inquires.size() > 0) {
			holder.inquireContainer.setVisibility(View.VISIBLE);
			fillInquires(holder, info.getInquires());
		} else {
			holder.inquireContainer.setVisibility(View.GONE);
		}
		// The divider before the lower block appears whenever something follows the body: the
		// owner's buttons or at least one follow-up entry.
		if (isMyTopic || (inquires != null && inquires.size() > 0)) {
			holder.divider2.setVisibility(View.VISIBLE);
		} else {
			holder.divider2.setVisibility(View.GONE);
		}
		if (isMyTopic) {
			holder.operateLayout.setVisibility(View.VISIBLE);
			// isAppraise == 1 marks the reply as accepted and switches both the label and the
			// colour.
			if (info.getIsAppraise() == 1) {
				holder.acceptBtn.setText(context.getString(R.string.ask_doctor_accepted));
				holder.acceptBtn.setTextColor(Color.parseColor("#00ce9b"));
			} else {
				holder.acceptBtn.setText(context.getString(R.string.ask_doctor_accept));
				holder.acceptBtn.setTextColor(Color.parseColor("#555555"));
			}

			// States 1 and 3 allow actions and attach fresh position-bound listeners. Any other
			// state disables both buttons and greys them out, except that an accepted button stays
			// green.
			if (topicState == 1 || topicState == 3) {
				holder.acceptBtn.setEnabled(true);
				holder.askAgainBtn.setEnabled(true);
				holder.acceptBtn.setOnClickListener(new ReplyAcceptClickListener(this, position));
				holder.askAgainBtn.setOnClickListener(new ReplyAskAgainClickListener(this, position));
			} else {
				holder.acceptBtn.setEnabled(false);
				holder.askAgainBtn.setEnabled(false);
				if (info.getIsAppraise() == 1) {
					holder.acceptBtn.setTextColor(Color.parseColor("#00ce9b"));
				} else {
					holder.acceptBtn.setTextColor(Color.parseColor("#dddddd"));
				}
				holder.askAgainBtn.setTextColor(Color.parseColor("#dddddd"));
			}
		} else {
			holder.operateLayout.setVisibility(View.GONE);
		}
		// The bottom divider is hidden on the last row only.
		if (position == replies.size() - 1) {
			holder.divider3.setVisibility(View.GONE);
		} else {
			holder.divider3.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void fillInquires(ReplayViewHolder holder, ArrayList<InquireInfo> inquires) {
		// Recycled rows still hold the previous reply's entries, so the container is emptied
		// before refilling.
		holder.inquireContainer.removeAllViews();
		if (inquires != null && inquires.size() > 0) {
			int askCount = 0;
			for (int i = 0; i < inquires.size(); i++) {
				View inquireBody = inflater.inflate(R.layout.item_inquire, null);
				TextView typeTv = (TextView) inquireBody.findViewById(R.id.item_inquire_typetv);
				TextView dateTv = (TextView) inquireBody.findViewById(R.id.item_inquire_datetv);
				TextView contentTv = (TextView) inquireBody.findViewById(R.id.item_inquire_contenttv);
				InquireInfo info = inquires.get(i);
				// typeId 1 is a follow-up question and advances the counter; every other type is
				// labelled with the current count, pairing it with the question before it. Types
				// 1, 2, 1, 2 give question 1, answer 1, question 2, answer 2, and an answer before
				// any question gets 0.
				if (info.getTypeId() == 1) {
					++askCount;
					typeTv.setText(context.getString(R.string.ask_doctor_ask_again) + askCount);
					typeTv.setTextColor(Color.parseColor("#ffb400"));
				} else {
					typeTv.setText(context.getString(R.string.ask_doctor_ask_again_answer) + askCount);
					typeTv.setTextColor(Color.parseColor("#00ce9b"));
				}
				dateTv.setText(info.getCreateOn());
				contentTv.setText(info.getMainBody());
				holder.inquireContainer.addView(inquireBody);
			}
		}
	}

	/**
	 * Null, empty or the literal text "null" use the default avatar. Otherwise the text after the
	 * last '/' is the file name saved into the avatar directory, with the in-loader disk cache
	 * off.
	 */
	private void loadDoctorAvatar(AsyncImageView avatar, String memberPic) {
		if (memberPic == null || "".equals(memberPic) || "null".equals(memberPic)) {
			avatar.setImageResources(R.drawable.defaule_avatar);
		} else {
			final String imgUrl = memberPic;
			final String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
			final String oldPath = SdManager.getInstance().getDoctorAvatarPath();
			final String destPath = oldPath + imgName;
			final AsyncImageView.ImgLoadParams imgLoadParams = new AsyncImageView.ImgLoadParams(destPath);
			imgLoadParams.setLoadingDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			imgLoadParams.setLoadfailDrawable(context.getResources().getDrawable(R.drawable.defaule_avatar));
			imgLoadParams.setImgProcesser(new ReplyAvatarProcessor(this));
			imgLoadParams.setCacheKeySuffix("_doc");
			imgLoadParams.setDiskCacheEnable(false);
			imgLoadParams.setDownloadHandler(new ReplyAvatarDownloadHandler(this, imgUrl, imgName, oldPath));
			avatar.loadImage(imgLoadParams);
		}
	}

	class ReplayViewHolder {
		private AsyncImageView avatar;
		private TextView doctorNameTv;
		private TextView clinicalTv;
		private RatingBar ratingBar;
		private TextView dateTv;
		private TextView contentTv;
		private RelativeLayout inquireLayout;
		private LinearLayout inquireContainer;
		private LinearLayout operateLayout;
		private Button acceptBtn;
		private Button askAgainBtn;
		private View divider0;
		private View divider2;
		private View divider3;
	}

	/**
	 * Both callbacks pass only the row position of the reply whose button was tapped.
	 */
	public interface OnAcceptBtnClickListener {
		public void onAcceptBtnClicked(int position);
	}

	public interface OnAskAgainBtnClickListener {
		public void onAskAgainBtnClicked(int position);
	}
}
