/*
 * Waits for a GZDoctorDetail doctor to connect a video inquiry, extending
 * VideoDoctorWaitConnectActivity. initDoctorInfo reads the doctor from the intent, starts the wave
 * animation, and starts an online-state timer for that doctor. exitTask undoes this: it cancels
 * the notification and the timer, sends a GzAddOrDeleteVideoTask, and finishes. When a room is
 * joined, goToVideoSessionUI passes the same doctor and the room info to
 * GZVideoDoctorSessionActivity.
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
import cn.velmeria.health.old.web.OnResultListener;

public class GZVideoDoctorWaitConnectActivity extends VideoDoctorWaitConnectActivity {

    private GZDoctorDetail gzDoctorDetail;
    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager2;

    /**
     * source travels under "KEY_ORDER" and the doctor under "KEY_INFO", which initDoctorInfo
     * reads.
     */
    public static void startActivity(Context context, GZDoctorDetail doctorDetail, int source) {
        Intent intent = new Intent();
        intent.setClass(context, GZVideoDoctorWaitConnectActivity.class);
        intent.putExtra("KEY_ORDER", source);
        intent.putExtra("KEY_INFO", doctorDetail);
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
            // Started only when a doctor is present. exitTask cancels this timer, so the two calls
            // must stay paired.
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
        // Needs gzDoctorDetail to be set, because getDocId is called on it directly.
        new GzAddOrDeleteVideoTask(gzDoctorDetail.getDocId(), 2, -1, "", "", "", new OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String obj) {
                // result is ignored
            }
        }).execute();
        finish();
    }
    @Override
    protected void goToVideoSessionUI(JoinWebRtcVideoRoomInfo info) {
        GZVideoDoctorSessionActivity.startActivity(getContext(), gzDoctorDetail, info);
    }
}
