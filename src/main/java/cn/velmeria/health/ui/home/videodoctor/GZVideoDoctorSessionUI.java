/*
 * Runs a video consultation session for a doctor described by GZDoctorDetail, filling in the
 * doctor-specific hooks of VideoDoctorSessionUI. startActivity puts the doctor detail and room
 * info into the intent, and initDoctorInfo reads the doctor back to set mDoctorId, the doctor view
 * and the background. Each timeChange call increments mTotalTime and posts it to the handler.
 * handleMessage then writes the formatted elapsed time into both the voice and video titles.
 * buildEvaluateInfo copies the doctor fields, the elapsed count and the inquiry id into an
 * evaluation record.
 */
package cn.velmeria.health.ui.home.videodoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.DoctorEvaluateInfo;
import cn.velmeria.health.manager.registration.GzLeaveVideoInquiry;
import cn.velmeria.health.old.task.OnResultListener;

public class GZVideoDoctorSessionUI extends VideoDoctorSessionUI {

	/**
	 * A negative code keeps this message apart from the superclass's own codes, since
	 * handleMessage forwards every message to super.
	 */
	public final static int ON_GZ_REFRESH_TIME_VIEW = -10001;
	private GZDoctorDetail gzDoctorDetail;

	/**
	 * The "KEY_INFO" extra must match the key that initDoctorInfo reads.
	 */
	public static void startActivity(Context context, GZDoctorDetail gzDoctorDetail, JoinWebRtcVideoRoomInfo roomInfo) {
		Intent intent = new Intent();
		intent.setClass(context, GZVideoDoctorSessionUI.class);
		intent.putExtra("key_join_webrtc_video_room_info", roomInfo);
		intent.putExtra("KEY_INFO", gzDoctorDetail);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initDoctorInfo() {
		Log.d("nsh","initDoctorInfo: GZVideoDoctorSessionUI");
		gzDoctorDetail = (GZDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
		if (gzDoctorDetail != null) {
			mDoctorId = gzDoctorDetail.getDocId();
			mVoiceDocotorInfoView.setGZDoctorInfo(gzDoctorDetail);
			loadBackground(gzDoctorDetail.getDocFace());
		}
	}

	@Override
	protected boolean checkInfo() {
		// True means the intent carried no doctor detail.
		return gzDoctorDetail == null;
	}

	@Override
	protected void leaveInquiry() {

		// Requires gzDoctorDetail to be set. The server result is ignored.
		new GzLeaveVideoInquiry(gzDoctorDetail.getDocId(), mRoomInfo.getInquiryId(), new OnResultListener<String>() {
			@Override
			public void onResult(int resultCode, String result) {
			}
		}).execute();
	}

	@Override
	protected void timeChange(int time) {

		// The time argument is not used; the count comes from mTotalTime alone, e.g. after 65
		// calls arg1 is 65, which getShowTime formats and buildEvaluateInfo reports as seconds.
		mTotalTime++;
		Message message = Message.obtain();
		message.what = ON_GZ_REFRESH_TIME_VIEW;
		message.arg1 = mTotalTime;
		getHandler().sendMessage(message);

	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ON_GZ_REFRESH_TIME_VIEW) {
			mVoiceTimeTitle.setText(this.getString(R.string.in_inquiry, getShowTime(msg.arg1)));
			mVideoTimeTitle.setText(this.getString(R.string.in_inquiry, getShowTime(msg.arg1)));
		}

		// Forwarded after the check so the superclass still handles its own message codes.
		super.handleMessage(msg);
	}

	@Override
	protected DoctorEvaluateInfo buildEvaluateInfo() {
		DoctorEvaluateInfo evaluateInfo = new DoctorEvaluateInfo();
		// There is no null check here, so this relies on initDoctorInfo having found the doctor
		// detail.
		evaluateInfo.setDocId(gzDoctorDetail.getDocId());
		evaluateInfo.setAvatarUrl(gzDoctorDetail.getDocFace());
		evaluateInfo.setName(gzDoctorDetail.getDocName());
		evaluateInfo.setDept(gzDoctorDetail.getDepartment());
		evaluateInfo.setTitle(gzDoctorDetail.getJobTitle());
		evaluateInfo.setSeconds(mTotalTime);
		evaluateInfo.setDocType(1);
		evaluateInfo.setInquiryId(mRoomInfo.getInquiryId());
		return evaluateInfo;
	}

}
