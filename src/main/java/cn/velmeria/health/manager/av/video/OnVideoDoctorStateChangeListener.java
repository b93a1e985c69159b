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

    /** The doctor passed the patient to another doctor (screens that need only the doctor). */
    default void onDoctorReferral(GZDoctorDetail doctorDetail) {
    }

    /**
     * The doctor passed the patient to another doctor; inquiryId is the inquiry being referred.
     * Screens that need only the doctor hear it through {@link #onDoctorReferral(GZDoctorDetail)}.
     */
    default void onDoctorReferral(GZDoctorDetail doctorDetail, String inquiryId) {
        onDoctorReferral(doctorDetail);
    }

    void onDoctorOffline();
}
