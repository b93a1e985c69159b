package cn.velmeria.health.manager.av.doctor;

import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.doctor.GZDoctorInfo;
import cn.velmeria.health.entity.doctor.RelatedInquiryInfo;
import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.videodoctor.doctorevaluate.TagViewInfo;

import java.util.List;

/**
 * The inquiry doctors (the application's instance): disease tags, doctor list pages, a doctor's
 * detail and the doctor's related inquiries, each read from the inquiry server and handed to the
 * listener on the main thread (code 0 with the data, else the server's code or -1).
 */
public class GZDoctorManager {

    public void getGZDoctorTag(int tagType, OnResultListener<List<TagViewInfo>> listener) {
        new GZDoctorTagRequester(tagType, listener).execute();
    }

    public void getGZDoctorList(OnResultListener<GZDoctorInfo> listener, int page, String tagId, String adCode) {
        new GZDoctorListRequester(page, tagId, adCode, listener).execute();
    }

    public void getGZDoctorDetail(OnResultListener<GZDoctorDetail> listener, String docId) {
        new GZDoctorDetailRequester(listener, docId).execute();
    }

    public void getGZDoctorDetail(OnResultListener<GZDoctorDetail> listener, String regDoctorId, String departmentId, String hospitalId) {
        new GZDoctorDetailRequester(listener, null, regDoctorId, departmentId, hospitalId).execute();
    }

    public void getGZDoctorRelatedInquiryHistoryList(String doctorUid, int page, OnResultListener<RelatedInquiryInfo> listener) {
        new GZDoctorRelatedInquiryListRequester(doctorUid, page, listener).execute();
    }

    /** One page of a finished inquiry's messages (code -102 past the last page). */
    public void getGZDoctorRelatedInquiryHistoryDetail(String inquiryId, int page, int pageSize, OnResultListener<List<MsgInfo>> listener) {
        new GZDoctorRelatedInquiryHistoryDetailRequester(inquiryId, page, pageSize, listener).execute();
    }
}
