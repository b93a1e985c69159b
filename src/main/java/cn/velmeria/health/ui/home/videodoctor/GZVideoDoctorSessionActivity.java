/*
 * Runs a video inquiry session for a GZDoctorDetail doctor by overriding hooks of
 * VideoDoctorSessionActivity. initDoctorInfo reads the doctor from the intent and fills the info
 * view and background, and checkInfo reports a missing doctor. Each timeChange call adds one to
 * mTotalTime and posts a message, so handleMessage redraws both time titles through the handler.
 * leaveInquiry and buildEvaluateInfo both rely on the doctor and on the inquiry id in mRoomInfo.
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
import cn.velmeria.health.old.web.OnResultListener;

public class GZVideoDoctorSessionActivity extends VideoDoctorSessionActivity {

    /**
     * Message id for the time refresh. handleMessage checks for it, then passes every message on
     * to super.
     */
    public static final int ON_GZ_REFRESH_TIME_VIEW = -10001;

    private GZDoctorDetail gzDoctorDetail;

    /**
     * Carries the room info and the doctor in extras. initDoctorInfo reads the doctor back under
     * "KEY_INFO".
     */
    public static void startActivity(Context context, GZDoctorDetail doctorDetail, JoinWebRtcVideoRoomInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, GZVideoDoctorSessionActivity.class);
        intent.putExtra("key_join_webrtc_video_room_info", info);
        intent.putExtra("KEY_INFO", doctorDetail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initDoctorInfo() {
        Log.d("nsh", "initDoctorInfo: GZVideoDoctorSessionActivity");
        // gzDoctorDetail stays null when the extra is absent, and checkInfo reports that.
        gzDoctorDetail = (GZDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
        if (gzDoctorDetail != null) {
            mDoctorId = gzDoctorDetail.getDocId();
            mVoiceDocotorInfoView.setGZDoctorInfo(gzDoctorDetail);
            loadBackground(gzDoctorDetail.getDocFace());
        }
    }

    @Override
    protected boolean checkInfo() {
        return gzDoctorDetail == null;
    }

    @Override
    protected void leaveInquiry() {
        // Needs gzDoctorDetail and mRoomInfo to be set, because both are dereferenced directly.
        new  GzLeaveVideoInquiry(gzDoctorDetail.getDocId(), mRoomInfo.getInquiryId(), new OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String obj) {
                // result is ignored
            }
        }).execute();
    }

    @Override
    protected void timeChange(int time) {
        // The time argument is not used. Each call adds one to mTotalTime, which also later
        // becomes the evaluation's seconds. The count travels in arg1 so the view update runs in
        // handleMessage.
        mTotalTime++;
        Message message = Message.obtain();
        message.what = ON_GZ_REFRESH_TIME_VIEW;
        message.arg1 = mTotalTime;
        getHandler().sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ON_GZ_REFRESH_TIME_VIEW) {
            // Both the voice and video titles show the same formatted count.
            mVoiceTimeTitle.setText(getString(R.string.in_inquiry, getShowTime(msg.arg1)));
            mVideoTimeTitle.setText(getString(R.string.in_inquiry, getShowTime(msg.arg1)));
        }
        super.handleMessage(msg);
    }

    @Override
    protected DoctorEvaluateInfo buildEvaluateInfo() {
        DoctorEvaluateInfo info = new DoctorEvaluateInfo();
        info.setDocId(gzDoctorDetail.getDocId());
        info.setAvatarUrl(gzDoctorDetail.getDocFace());
        info.setName(gzDoctorDetail.getDocName());
        info.setDept(gzDoctorDetail.getDepartment());
        info.setTitle(gzDoctorDetail.getJobTitle());
        info.setSeconds(mTotalTime);
        // The doctor type is fixed at 1 here, whereas the record adapter copies it from the
        // record.
        info.setDocType(1);
        info.setInquiryId(mRoomInfo.getInquiryId());
        return info;
    }
}
