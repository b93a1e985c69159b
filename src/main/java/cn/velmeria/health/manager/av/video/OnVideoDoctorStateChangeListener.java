package cn.velmeria.health.manager.av.video;

import cn.velmeria.health.entity.JoinWebRtcVideoRoomInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;

/**
 * Hears the doctor's side of a video inquiry: the doctor opened the room, closed it, passed the
 * patient to another doctor, or went offline.
 */
public interface OnVideoDoctorStateChangeListener {
    void onStartInquiry(JoinWebRtcVideoRoomInfo info);

    void onStopInquiry();

    void onDoctorReferral(GZDoctorDetail doctorDetail);

    void onDoctorOffline();
}
