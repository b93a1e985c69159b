/*
 * Shows the waiting screen before a video consultation with a doctor described by GZDoctorDetail.
 * initDoctorInfo reads the doctor back from the intent, starts the wave animation, fills the view
 * and background, and starts an online-state timer for that doctor id. exitTask undoes this setup
 * by cancelling the notification and the timer and sending a delete request, then closes the
 * screen. goToVideoSessionUI passes the same doctor and the room info on to
 * GZVideoDoctorSessionUI.
 */
package cn.velmeria.health.ui.home.videodoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.registration.GzAddOrDeleteVideoTask;
import cn.velmeria.health.old.task.OnResultListener;

public class GZVideoDoctorWaitConnectUI extends VideoDoctorWaitConnectUI {

	private GZDoctorDetail gzDoctorDetail;
	/**
	 * This field is not assigned in this class, yet initDoctorInfo and exitTask both call it, so
	 * it must be populated before they run.
	 */
	@HApplication.Manager
	private VideoDoctorManager videoDoctorManager2;

	public static void startActivity(Context context, GZDoctorDetail gzDoctorDetail, int order) {
		Intent intent = new Intent();
		intent.setClass(context, GZVideoDoctorWaitConnectUI.class);
		intent.putExtra("KEY_ORDER", order);
		intent.putExtra("KEY_INFO", gzDoctorDetail);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDoctorInfo() {

		gzDoctorDetail = (GZDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
		if (gzDoctorDetail != null) {
			mDoctorInfoView.startWaveAnimation();
			mDoctorInfoView.setGZDoctorInfo(gzDoctorDetail);
			loadBackground(gzDoctorDetail.getDocFace());

			// This timer is the one exitTask cancels, so the start and the cancel must stay
			// paired.
			videoDoctorManager2.startGetDoctorOnlineStateTimer(gzDoctorDetail.getDocId());

		}
	}

	@Override
	protected boolean checkInfo() {
		return gzDoctorDetail == null;
	}

	@Override
	protected void exitTask() {

		LocalNotificationManager.cancelVideoNotiCation();
		videoDoctorManager2.cancelGetDoctorOnlineStateTimer();
		// The callback is empty, so finish runs without waiting for or checking the request;
		// gzDoctorDetail must be non-null here.
		new GzAddOrDeleteVideoTask(gzDoctorDetail.getDocId(), 2, -1, "", "", "", new OnResultListener<String>() {
			@Override
			public void onResult(int resultCode, String result) {
			}
		}).execute();

		finish();
	}

	@Override
	protected void goToVideoSessionUI(JoinWebRtcVideoRoomInfo roomInfo) {

		// The same detail object is forwarded so the session screen can read it under "KEY_INFO".
		GZVideoDoctorSessionUI.startActivity(getContext(), gzDoctorDetail, roomInfo);
	}

}
