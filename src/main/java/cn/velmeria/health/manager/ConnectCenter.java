package cn.velmeria.health.manager;

import android.app.Activity;

import cn.velmeria.health.entity.InquiryInfo;
import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.entity.VideoDoctorTimeGroupInfo;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorWaitConnectActivity;

/**
 * Takes a patient who joined a video doctor's queue to the doctor: the inquiry (who asks whom)
 * and the place the server gave lead to the waiting room, which enters the session once the
 * doctor opens the room.
 */
public class ConnectCenter {
    private static volatile ConnectCenter instance;

    public static ConnectCenter getInstane() {
        if (instance == null) {
            synchronized (ConnectCenter.class) {
                if (instance == null) {
                    instance = new ConnectCenter();
                }
            }
        }
        return instance;
    }

    /** The inquiry of this patient with this doctor, before the doctor has opened it. */
    public static InquiryInfo getInquiryInfoByDoctor(VideoDoctorInfo doctorInfo, PatientInfo patientInfo) {
        InquiryInfo info = new InquiryInfo();
        info.setDocId(doctorInfo.getId());
        info.setDoctorName(doctorInfo.getName());
        info.setBelong(doctorInfo.getBelong());
        info.setAvatarUrl(doctorInfo.getAvatarUrl());
        info.setUserName(patientInfo.getName());
        info.setGender(String.valueOf(patientInfo.getSex()));
        info.setAge(String.valueOf(patientInfo.getAge()));
        return info;
    }

    /**
     * Opens the waiting room for the inquiry's doctor with the first place the server gave (task,
     * place in the queue, call time); nothing when the server gave none.
     */
    public void startSmartConnectAction(Activity activity, InquiryInfo inquiryInfo, VideoDoctorTimeGroupInfo[] timeGroups) {
        if (timeGroups == null || timeGroups.length == 0) {
            return;
        }
        VideoDoctorTimeGroupInfo group = timeGroups[0];
        VideoDoctorInfo doctor = new VideoDoctorInfo();
        doctor.setId(inquiryInfo.getDocId());
        doctor.setName(inquiryInfo.getDoctorName());
        doctor.setBelong(inquiryInfo.getBelong());
        doctor.setAvatarUrl(inquiryInfo.getAvatarUrl());
        VideoDoctorWaitConnectActivity.startActivity(activity, doctor, group.getTaskId(), group.getOrder(), group.getTime());
    }
}
