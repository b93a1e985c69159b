/*
 * Shows one finished inquiry: the doctor's avatar, name, affiliation, start time, duration and
 * first diagnosis come from the InquiryInfo in the launch intent. The check projects tied to that
 * inquiry are fetched afterwards and added as tappable rows. onCreate must bind views before
 * reading the intent, and read the intent before loading, because loadCheckRecordDetail takes the
 * inquiry id from the inquiryInfo field. Each check row opens CheckRecordDetailUI for its project,
 * and the check container stays hidden until at least one project arrives.
 */
package cn.velmeria.health.ui.inquiry;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.entity.CheckProject;
import cn.velmeria.health.entity.CheckRecordDetail;
import cn.velmeria.health.entity.InquiryInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.manager.registration.GetCheckRecordDetail;
import cn.velmeria.health.ui.videoDoctor.AddTaskCallback;
import cn.velmeria.health.util.DateUtils;

import java.util.List;

public class InquiryDetailUI extends BaseActivity {

	private AsyncImageView avatarImage;

	private TextView nameText, jobText;

	private TextView inquiryText, inquiryTimeText, inquiryTimeLengthText, firstDiagnosisText;

	private ViewGroup checkContainer;
	InquiryInfo inquiryInfo;

	/**
	 * Serializes the InquiryInfo into the intent under KEY_INFO, the same key readIntentAndBind
	 * reads back.
	 */
	public static void startActivity(Context context, InquiryInfo inquiryInfo) {
		Intent in = new Intent();
		in.setClass(context, InquiryDetailUI.class);
		in.putExtra("KEY_INFO", inquiryInfo);
		context.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_detail);
		initViews();
		// Must run before loadCheckRecordDetail, which reads the inquiry id from the field set
		// here.
		readIntentAndBind();
		bindListeners();
		loadCheckRecordDetail();

	}

	/**
	 * Starts an asynchronous GetCheckRecordDetail request for this inquiry; the result goes to a
	 * CheckDetailCallback that holds this activity.
	 */
	private void loadCheckRecordDetail() {
		String inquiryId = inquiryInfo.getInquiryId();
		GetCheckRecordDetail task = new GetCheckRecordDetail(new CheckDetailCallback(this), inquiryId);
		task.execute();
	}

	/**
	 * Animates alpha from 0 to 1 over 150 ms, after the given delay in milliseconds.
	 */
	private void fadeIn(View view, int startDelayTime) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
		animator.setStartDelay(startDelayTime);
		animator.setDuration(150);
		animator.start();
	}

	/**
	 * Adds one row per check project and fades the rows in staggered by 150 ms, so three projects
	 * start at 0, 150 and 300 ms and each runs 150 ms. A null or empty list hides the container.
	 * Rows are appended, not replaced, so each call adds to any rows already present.
	 */
	void showCheckProjects(CheckRecordDetail detail) {
		List<CheckProject> checkProjects = detail.getCheckProjects();
		if (checkProjects != null && checkProjects.size() > 0) {
			checkContainer.setVisibility(View.VISIBLE);
			fadeIn(checkContainer, 0);
			for (int i = 0; i < checkProjects.size(); i++) {
				CheckProject project = checkProjects.get(i);
				View inquiryCheckProjectView = getLayoutInflater().inflate(R.layout.viwe_inquiry_check_record,
						checkContainer, false);
				TextView inquiryCheckHospitalTimeText = (TextView) inquiryCheckProjectView
						.findViewById(R.id.inquiry_check_time);
				TextView inquiryCheckHospitalNameText = (TextView) inquiryCheckProjectView
						.findViewById(R.id.inquiry_check_hospital);
				TextView inquiryCheckProjectNameText = (TextView) inquiryCheckProjectView
						.findViewById(R.id.inquiry_check_project);

				// The time line joins the getYmd and getWeekAm results for the project's check
				// date with four spaces. Each value gets a leading space before it fills the
				// format string.
				inquiryCheckHospitalTimeText.setText(getString(R.string.inquiry_check_time,
						" " + CheckRecordDetailUI.getYmd(project.getCheckDt()) + "    "
								+ CheckRecordDetailUI.getWeekAm(project.getCheckDt())));
				// The hospital name comes from the record detail, so every row shows the same one.
				inquiryCheckHospitalNameText.setText(getString(R.string.inquiry_check_hospital, " "
						+ detail.getHoslName()));
				inquiryCheckProjectNameText.setText(getString(R.string.inquiry_check_project, " "
						+ project.getCheckName()));

				// The listener keeps the detail and the row index rather than the project itself.
				inquiryCheckProjectView.setOnClickListener(new CheckProjectClickListener(detail, i));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				checkContainer.addView(inquiryCheckProjectView, params);
				fadeIn(inquiryCheckProjectView, i * 150);
			}
		} else {
			checkContainer.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		avatarImage = (AsyncImageView) findView(R.id.doctor_avatar);
		nameText = (TextView) findView(R.id.name);
		jobText = (TextView) findView(R.id.job);
		inquiryText = (TextView) findView(R.id.inquiry);
		inquiryTimeText = (TextView) findView(R.id.inquiry_time);
		inquiryTimeLengthText = (TextView) findView(R.id.inquiry_time_length);
		firstDiagnosisText = (TextView) findView(R.id.inquiry_first_diagnosi);

		checkContainer = (ViewGroup) findView(R.id.inquiry_check_container);
		// Hidden until showCheckProjects finds at least one project.
		checkContainer.setVisibility(View.GONE);
	}

	private void readIntentAndBind() {
		inquiryInfo = (InquiryInfo) getIntent().getSerializableExtra("KEY_INFO");
		bindInquiryInfo(inquiryInfo);
	}

	private void bindListeners() {
		inquiryText.setOnClickListener(new InquiryTextClickListener(this));
	}

	/**
	 * A null info leaves every field as laid out. Begin and end times are in seconds: beginDt is
	 * multiplied by 1000 before millisecond formatting, and the raw difference goes to
	 * formatDuration.
	 */
	private void bindInquiryInfo(InquiryInfo inquiryInfo) {
		if (inquiryInfo != null) {
			VideoDoctorManager.getInstances().showdVideoDoctorAvatar(getContext(), avatarImage,
					inquiryInfo.getAvatarUrl());
			nameText.setText(inquiryInfo.getDoctorName());
			jobText.setText(inquiryInfo.getBelong());
			inquiryTimeText.setText(getString(R.string.inquiry_time,
					DateUtils.formatMillisecondToDateYMDHMS(inquiryInfo.getBeginDt() * 1000L)));
			long timeLength = inquiryInfo.getEndDt() - inquiryInfo.getBeginDt();
			// Clamps a negative span, where the end is before the begin, to zero.
			if (timeLength < 0) {
				timeLength = 0;
			}
			inquiryTimeLengthText.setText(getString(R.string.inquiry_time_length, formatDuration(timeLength)));
			firstDiagnosisText.setText(getString(R.string.inquiry_first_diagnosi, inquiryInfo.getFirstDiagnosi()));
		}
	}

	/**
	 * Splits seconds into whole minutes and the remaining seconds, and prepends "0" to any part
	 * below 10 before its formatted resource text. For 125, minute is 2 and second is 5, so both
	 * get the zero. For 600, minute is 10 and second is 0, so only the seconds part gets it.
	 * Minutes are not capped at 60.
	 */
	private String formatDuration(long duration) {
		String result = "";
		long second = duration % 60;
		long minute = duration / 60;
		String minuteString;
		String secondString;
		if (second < 10) {
			secondString = "0" + getString(R.string.inquiry_detail_second, second);
		} else {
			secondString = getString(R.string.inquiry_detail_second, second);
		}
		if (minute < 10) {
			minuteString = "0" + getString(R.string.inquiry_detail_minute, minute);
		} else {
			minuteString = getString(R.string.inquiry_detail_minute, minute);
		}
		result = minuteString + secondString;
		return result;
	}

	/**
	 * Asks VideoDoctorManager to add a task for the doctor's id with TYPE_ADD_TASK and -1. The
	 * AddTaskCallback receives this activity and the doctor.
	 */
	protected void addTask(VideoDoctorInfo doctorInfo) {
		VideoDoctorManager.getInstances().addOrDeleteTask(doctorInfo.getId(),
				VideoDoctorManager.TYPE_ADD_TASK, -1, new AddTaskCallback(this, doctorInfo));

	}

	private class CheckProjectClickListener implements View.OnClickListener {

		CheckRecordDetail detail;
		int position;

		public CheckProjectClickListener(CheckRecordDetail detail, int position) {
			this.detail = detail;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Looks the project up again at click time, then passes the inquiry id, project and
			// position to CheckRecordDetailUI.
			CheckProject project = detail.getCheckProjects().get(position);
			CheckRecordDetailUI.startActivity(getActivity(), detail.getInquiryId(), project, position);
		}
	}
}
