/*
 * Builds the ask-doctor tab: an avatar, entry tiles that open other screens, up to one latest
 * consultation, and a list of related community topics. onCreate registers a broadcast receiver
 * and message codes 8 and 9. onCreateView binds the views, then calls loadRelatedTopics and
 * loadLatestTip without forcing. Each loader either redraws from the cached fields or starts a
 * request through DoctorManager, whose callback receives this fragment. Messages 8 and 9 later
 * force a reload of topics or of the latest consultation, and onDestroy unregisters the receiver.
 */
package cn.velmeria.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.entity.AppTopicInfo;
import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.health.entity.RelatedTopicInfo;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.doctor.DoctorManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.AskDoctorUI;
import cn.velmeria.health.ui.HealthAuditoriumUI;
import cn.velmeria.health.ui.HotWordSerarchUI;
import cn.velmeria.health.ui.MeUI;
import cn.velmeria.health.ui.TopicDetailUI;
import cn.velmeria.health.ui.UserQuestionListUI;
import cn.velmeria.health.util.ActivitySwitcher;

import java.util.ArrayList;

/**
 * Handles taps on the tiles and avatar in onClick, and list item taps in onItemClick; related
 * topic rows get their own TopicItemClickListener in showRelatedTopics.
 */
public class AskDoctorFragment extends TabFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 相关话题 */
	ArrayList<RelatedTopicInfo> relatedTopics;

	/** 用户头像 */
	private AvatarImageView avatarView;

	/** 问医生功能容器 */
	private LinearLayout askDoctorLayout;

	/** 健康殿堂功能容器 */
	private LinearLayout auditoriumLayout;

	/** 热词精选功能容器 */
	private LinearLayout hotWordLayout;

	/** 热词原创功能容器 */
	private LinearLayout hotWordSecondLayout;

	/** 我的最新咨询部分 */
	private RelativeLayout latestTipLayout;

	/** 我的最新咨询容器 */
	private LinearLayout latestTipContainer;

	/** 我的提问部分 */
	private LinearLayout userQuestionLayout;

	/** 相关话题部分 */
	private LinearLayout relatedTopicsLayout;

	/** 相关话题容器 */
	private LinearLayout relatedTopicsContainer;

	/** 数据加载进度条 */
	ProgressBar progressBar;

	/** 新回复标记 */
	ImageView newReplyBadge;

	/**
	 * Holds a reference to this fragment; it is registered in onCreate and must be unregistered in
	 * onDestroy, or the activity keeps a receiver bound to a dead fragment.
	 */
	private BroadcastReceiver receiver = new AskDoctorReceiver(this);

	/** 医生或者是患者用户最新一条咨询 */
	AppTopicInfo latestTopic;

	/** 本地数据库中的最新一条提问 */
	QuestionInfo latestQuestion;

	public AskDoctorFragment() {
		AskDoctorFragment.class.getSimpleName();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Only codes 8 and 9 are handled here, matching the two codes registered in onCreate; any
		// other code only reaches the superclass.
		switch (msg.what) {
		case 8:
			loadRelatedTopics(true);
			break;
		case 9:
			// Clearing the cached topic first makes loadLatestTip take its reload branch and also
			// empty the old row, even though force is true.
			latestTopic = null;
			loadLatestTip(true);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both actions are the ones the receiver listens for: one for reloading the avatar, one
		// for a change in the new-reply count.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.health.action.reload.avatar");
		filter.addAction("com.health.action.action.update.new.reply.num");
		getActivity().registerReceiver(receiver, filter);

		// Registers the two message codes that handleMessage switches on.
		registHandler(8);
		registHandler(9);

		// Created here, before onCreateView, because loadRelatedTopics reads its size on the first
		// view build.
		relatedTopics = new ArrayList<RelatedTopicInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ask_doctor, null);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

		avatarView = (AvatarImageView) rootView.findViewById(R.id.avatar);
		askDoctorLayout = (LinearLayout) rootView.findViewById(R.id.ask_doctor_display_layout);
		auditoriumLayout = (LinearLayout) rootView.findViewById(R.id.auditorium);
		hotWordLayout = (LinearLayout) rootView.findViewById(R.id.hot_word_layout);
		hotWordSecondLayout = (LinearLayout) rootView.findViewById(R.id.hot_word_second_layout);

		relatedTopicsLayout = (LinearLayout) rootView.findViewById(R.id.related_topics_content);
		relatedTopicsContainer = (LinearLayout) rootView.findViewById(R.id.related_topics_container);

		latestTipLayout = (RelativeLayout) rootView.findViewById(R.id.latest_tip_content);
		latestTipContainer = (LinearLayout) rootView.findViewById(R.id.latest_tip_container);
		userQuestionLayout = (LinearLayout) rootView.findViewById(R.id.user_question_list);
		newReplyBadge = (ImageView) rootView.findViewById(R.id.message_new_submit);
		// The unread count is stored per user under "new_doctor_reply_unread_count_" plus the user
		// id, for example "new_doctor_reply_unread_count_57" for user 57; any count above 0 shows
		// the badge.
		if (HealthPreferences.getIntValue(
				new StringBuffer().append("new_doctor_reply_unread_count").append("_")
						.append(HMasterManager.getInstance().getMasterInfo().getUserId()).toString(), 0) > 0) {
			newReplyBadge.setVisibility(View.VISIBLE);
		} else {
			newReplyBadge.setVisibility(View.GONE);
		}

		// 加载头像
		displayUserAvatar();

		avatarView.setOnClickListener(this);
		askDoctorLayout.setOnClickListener(this);
		auditoriumLayout.setOnClickListener(this);
		hotWordLayout.setOnClickListener(this);
		hotWordSecondLayout.setOnClickListener(this);
		userQuestionLayout.setOnClickListener(this);

		// 加载相关话题信息
		loadRelatedTopics(false);

		// 加载最新的咨询信息
		loadLatestTip(false);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(receiver);
	}

	final void displayUserAvatar() {
		UserInfoDisplayer.DisplayParams displayParams = new UserInfoDisplayer.DisplayParamsBuilder(HMasterManager.getInstance()
				.getMasterInfo().getUserId()).setAvatarView(avatarView).setForceDownloadCardEnable(true).apply();

		UserInfoDisplayer.getInstance().display(displayParams);
	}

	/**
	 * 加载相关话题
	 * */
	private void loadRelatedTopics(boolean force) {
		// Reuses the cached topics when some are already loaded and no reload is forced; an empty
		// list always triggers a request.
		if (relatedTopics.size() != 0 && !force) {
			showRelatedTopics();
		} else {
			// 如果还没有加载数据则加载
			relatedTopicsLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			// The disease sent with the request defaults to the other_disease string and is
			// replaced by the "general_report_complication" preference when that is non-empty.
			String strDisease = getString(R.string.other_disease);
			String strWhichDisease = HealthPreferences.getStringValue("general_report_complication", "");

			if (!"".equals(strWhichDisease)) {
				strDisease = strWhichDisease;
			}

			// The request passes an empty first argument, the disease, and the numbers 1 and 6;
			// the result comes back through RelatedTopicsCallback, which is given this fragment.
			DoctorManager.getInstance().getRelatedTopicList("", strDisease, 1, 6, new RelatedTopicsCallback(this));
		}
	}

	/**
	 * 显示相关话题
	 * */
	final void showRelatedTopics() {
		relatedTopicsLayout.setVisibility(View.VISIBLE);

		// Clearing first keeps repeated calls from stacking duplicate rows.
		relatedTopicsContainer.removeAllViews();

		for (int i = 0; i < relatedTopics.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.template_my_ask_doctor_list_item, null);
			RelativeLayout contentView = (RelativeLayout) view.findViewById(R.id.content);
			TextView replyFlagView = (TextView) view.findViewById(R.id.reply_flag);
			TextView replyCountView = (TextView) view.findViewById(R.id.reply_count);
			View lineView = view.findViewById(R.id.line);
			TextView dateTextView = (TextView) view.findViewById(R.id.date);
			TextView detailTextView = (TextView) view.findViewById(R.id.topic_detail);
			// 加载数据
			RelatedTopicInfo relatedTopic = relatedTopics.get(i);
			// 设置回复状态
			replyFlagView.setText(getString(R.string.general_community));
			// Related topics reuse the consultation row layout but always show the community label
			// in green, with reply count, divider and date hidden.
			replyFlagView.setTextColor(Color.parseColor("#00ce9b"));
			replyCountView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
			dateTextView.setVisibility(View.GONE);
			detailTextView.setText(relatedTopic.getTitle());
			// Each row's listener keeps its own topic, so a tap opens that topic regardless of
			// later list changes.
			contentView.setOnClickListener(new TopicItemClickListener(this, relatedTopic));
			relatedTopicsContainer.addView(view);
		}
	}

	/**
	 * 加载最新咨询信息
	 * */
	private void loadLatestTip(boolean force) {
		// A user id of 120 is the guest case, per the branch comments; a non-guest with a cached
		// topic and no force skips the database read.
		if (HMasterManager.getInstance().getMasterInfo().getUserId() != 120 && !force && latestTopic != null) {
			// 如果本地已经添加了，则直接显示
			showLatestTip();
		} else if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120) {
			// 如果是游客则不加载
			latestTipLayout.setVisibility(View.GONE);
			latestTipContainer.removeAllViews();
		} else {
			// 如果还没有加载数据则加载
			if (latestTopic == null || !force) {
				// With force true and a topic already cached, the shown row stays visible while
				// the database read runs; otherwise the section is hidden until the callback has
				// data.
				latestTipLayout.setVisibility(View.GONE);
				latestTipContainer.removeAllViews();
			}

			// Reads the latest consultation from the local database; LatestTipCallback receives
			// this fragment.
			DoctorManager.getInstance().getMyLatestTipFromDb(new LatestTipCallback(this));
		}
	}

	/**
	 * 显示最新咨询信息
	 * */
	final void showLatestTip() {
		latestTipLayout.setVisibility(View.VISIBLE);

		// Only one row is ever shown, so the container is emptied before adding it.
		latestTipContainer.removeAllViews();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.template_my_ask_doctor_list_item, null);
		RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.content);
		TextView replyFlagView = (TextView) view.findViewById(R.id.reply_flag);
		TextView replyCountView = (TextView) view.findViewById(R.id.reply_count);
		TextView dateView = (TextView) view.findViewById(R.id.date);
		TextView detailTextView = (TextView) view.findViewById(R.id.topic_detail);

		// 咨询信息
		int tid = 0;

		// The server-side topic wins whenever it exists; the local question is used only when
		// latestTopic is null and latestQuestion is not.
		if (latestTopic != null || latestQuestion == null) {// 显示最新咨询信息
			tid = latestTopic.getTopicId();
			// 获得问题的状态 并且设置状态
			int state = latestTopic.getState();
			int textColor = Color.parseColor("#929292");
			String strState = "";

			// A per-topic boolean preference, "topic_is_new_reply_" plus the topic id, overrides
			// the state and turns the label red.
			if (HealthPreferences.getBooleanValue("topic_is_new_reply_" + latestTopic.getTopicId(), false)) {
				// 有新回复
				textColor = Color.parseColor("#ff2828");
				strState = getString(R.string.general_new_reply);
			} else if (state == 1) {
				strState = getString(R.string.general_will_reply);
			} else if (state == 2) {
				strState = getString(R.string.general_cant_reply_no_new_reply);
			} else if (state == 3) {
				strState = getString(R.string.general_quest_is_refused);
			} else if (state == 4) {
				strState = getString(R.string.general_cant_reply_no_new_reply);
			} else if (state == 5) {
				strState = getString(R.string.general_cant_reply_no_new_reply);
			} else {
				strState = getString(R.string.general_community);
				textColor = Color.parseColor("#00ce9b");
			}

			replyFlagView.setText(strState);
			replyFlagView.setTextColor(textColor);

			replyCountView.setText(getString(R.string.general_topic_detail_reply_num) + latestTopic.getReplyCount());
			dateView.setText(latestTopic.getCreateOn());

			// Builds the detail prefix, for example sex 1 and age 30 give "(" + man label + " 30)
			// " followed by the body text.
			StringBuffer strDetail = new StringBuffer("(");

			if (latestTopic.getSex() == 1) {
				strDetail.append(getString(R.string.hotword_topic_man));
			} else {
				strDetail.append(getString(R.string.hotword_topic_woman));
			}

			detailTextView.setText(strDetail.append(" ").append(latestTopic.getAge()).append(") ").toString()
					+ latestTopic.getMainBody());

		} else {// 只显示本地数据库中保存的最新提问
			// The local question always shows the will-reply label, since it has no state field
			// here.
			tid = latestQuestion.getTid();
			replyFlagView.setText(getString(R.string.general_will_reply));
			replyFlagView.setTextColor(Color.parseColor("#929292"));
			replyCountView.setText(getString(R.string.general_topic_detail_reply_num) + latestQuestion.getReplyCount());
			dateView.setText(latestQuestion.getDate());

			StringBuffer strDetail = new StringBuffer("(");

			if (latestQuestion.getGenderWhenAsk() == 1) {
				strDetail.append(getString(R.string.hotword_topic_man));
			} else {
				strDetail.append(getString(R.string.hotword_topic_woman));
			}

			detailTextView.setText(strDetail.append(" ").append(latestQuestion.getAgeWhenAsk()).append(") ")
					.toString() + latestQuestion.getDesc());
		}

		// 设置点击事件 (用tid)
		contentLayout.setOnClickListener(new LatestItemClickListener(this, tid));
		// The listener receives tid from whichever branch ran; it stays 0 only if that source
		// reports 0.
		latestTipContainer.addView(view);
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;

		switch (v.getId()) {
		// Opening the profile needs a full login: a non-guest id, a non-empty auth key, and
		// non-zero PES ip and port; otherwise the login flow starts and no intent is made.
		case R.id.avatar:
			// 判断是否登录
			if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120
					|| HMasterManager.getInstance().getMasterInfo().getLoginAuthKey().equals("")
					|| HMasterManager.getInstance().getMasterInfo().getPesIp() == 0
					|| HMasterManager.getInstance().getMasterInfo().getPesPort() == 0) {
				// 没有登录
				ActivitySwitcher.triggerLogin(getActivity(), -1);
			} else {
				// 登录了
				intent = new Intent(getActivity(), MeUI.class);
			}
			break;
		// Asking a doctor only checks for the guest id, not the auth key or PES address.
		case R.id.ask_doctor_display_layout: {
			// 触发问医生的动作
			if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120) {
				// 没有登录
				ActivitySwitcher.triggerLogin(getActivity(), -1);
			} else {
				intent = new Intent(getActivity(), AskDoctorUI.class);
			}
		}
			break;
		case R.id.auditorium:
			// 触发进入健康殿堂界面
			intent = new Intent(getActivity(), HealthAuditoriumUI.class);
			break;
		// Both hot-word tiles open the same screen and differ only by the type extra, 1 or 2.
		case R.id.hot_word_layout:
			intent = new Intent(getActivity(), HotWordSerarchUI.class);
			intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_type", 1);
			break;
		case R.id.hot_word_second_layout: {
			intent = new Intent(getActivity(), HotWordSerarchUI.class);
			intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_type", 2);
		}
			break;
		case R.id.user_question_list:
			intent = new Intent(getActivity(), UserQuestionListUI.class);
			break;

		default:
			break;
		}

		// Branches that start the login flow leave intent null, so nothing else is launched.
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), TopicDetailUI.class);
		// Positions are shifted by one, so position 1 maps to the first related topic; position 0
		// would index -1.
		intent.putExtra("cn.velmeria.health.ui.extra_data_key_tid", relatedTopics.get(position - 1).getTopicId());
		startActivity(intent);
	}
}
