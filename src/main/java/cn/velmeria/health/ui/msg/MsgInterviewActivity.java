package cn.velmeria.health.ui.msg;

import android.content.Context;

import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.entity.inquiry.VideoInquiryDetailInfo;

/**
 * The inquiry interview page under the name the inquiry records use: it opens MsgInterviewUI, the
 * program's interview page, with the same extras. A video inquiry asks its doctor again by a
 * picture-and-text inquiry with the same doctor.
 */
public final class MsgInterviewActivity {

    private MsgInterviewActivity() {
    }

    public static void startActivity(Context context, TxImgInquiryInfo info, int inquiryType, InquiryFrom inquiryFrom) {
        MsgInterviewUI.startActivity(context, info, inquiryType, inquiryFrom);
    }

    public static void startActivity(Context context, VideoInquiryDetailInfo info, InquiryFrom inquiryFrom, int inquiryType) {
        TxImgInquiryInfo txImgInquiryInfo = new TxImgInquiryInfo();
        txImgInquiryInfo.setDocId(String.valueOf(info.getDocId()));
        txImgInquiryInfo.setDocName(info.getDocName());
        txImgInquiryInfo.setDocFace(info.getDocFace());
        txImgInquiryInfo.setDocDepartment(info.getDocDepartment());
        txImgInquiryInfo.setJobTitle(info.getJobTitle());
        MsgInterviewUI.startActivity(context, txImgInquiryInfo, inquiryType, inquiryFrom);
    }
}
