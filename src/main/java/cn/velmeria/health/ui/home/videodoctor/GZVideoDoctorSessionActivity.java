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

/**
 * Session screen that reads the doctor from the "KEY_INFO" extra and the room from
 * "key_join_webrtc_video_room_info". Both keys must match startActivity.
 */
public class GZVideoDoctorSessionActivity extends VideoDoctorSessionActivity {

    public static final int ON_GZ_REFRESH_TIME_VIEW = -10001;

    private GZDoctorDetail doctorDetail2;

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
        // doctorDetail2 stays null when the extra is absent, and checkInfo reports that.
        doctorDetail2 = (GZDoctorDetail) getIntent().getSerializableExtra("KEY_INFO");
        if (doctorDetail2 != null) {
            mDoctorId = doctorDetail2.getDocId();
            mVoiceDocotorInfoView.setGZDoctorInfo(doctorDetail2);
            loadBackground(doctorDetail2.getDocFace());
        }
    }

    @Override
    protected boolean checkInfo() {
        // Returns true when the doctor detail is missing.
        return doctorDetail2 == null;
    }

    @Override
    protected void leaveInquiry() {
        // Needs doctorDetail2 and mRoomInfo to be set, because both are dereferenced directly.
        new  GzLeaveVideoInquiry(doctorDetail2.getDocId(), mRoomInfo.getInquiryId(), new OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String obj) {
                // result is ignored
            }
        }).execute();
    }

    /**
     * Counts one tick per call and ignores the time argument. The count travels in arg1, so the
     * handler shows the value from when the message was sent.
     */
    @Override
    protected void timeChange(int time) {
        mTotalTime++;
        Message message = Message.obtain();
        message.what = ON_GZ_REFRESH_TIME_VIEW;
        message.arg1 = mTotalTime;
        getHandler().sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ON_GZ_REFRESH_TIME_VIEW) {
            mVoiceTimeTitle.setText(getString(R.string.in_inquiry, getShowTime(msg.arg1)));
            mVideoTimeTitle.setText(getString(R.string.in_inquiry, getShowTime(msg.arg1)));
        }
        // Called for every message, so the parent's own message codes are still handled.
        super.handleMessage(msg);
    }

    @Override
    protected DoctorEvaluateInfo buildEvaluateInfo() {
        DoctorEvaluateInfo info = new DoctorEvaluateInfo();
        info.setDocId(doctorDetail2.getDocId());
        info.setAvatarUrl(doctorDetail2.getDocFace());
        info.setName(doctorDetail2.getDocName());
        info.setDept(doctorDetail2.getDepartment());
        info.setTitle(doctorDetail2.getJobTitle());
        // Duration comes from the tick counter, and the doctor type is fixed at 1.
        info.setSeconds(mTotalTime);
        info.setDocType(1);
        info.setInquiryId(mRoomInfo.getInquiryId());
        return info;
    }
}
