package cn.velmeria.health.ui.msg;

import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.VideoInquiryDetailInfo;

/**
 * Asking a video inquiry's doctor again: opens MsgInterviewUI, the program's interview page, for
 * that doctor through the doctor extras the page reads (its own factories take a doctor only
 * inside a picture-and-text inquiry).
 */
public final class MsgInterviewActivity {

    private MsgInterviewActivity() {
    }

    public static void startActivity(Context context, VideoInquiryDetailInfo info, InquiryFrom inquiryFrom, int inquiryType) {
        Intent intent = new Intent(context, MsgInterviewUI.class);
        intent.putExtra(MsgInterviewUI.KEY_DOCTOR_ID, info.getDocId());
        intent.putExtra(MsgInterviewUI.KEY_DOC_NAME, info.getDocName());
        intent.putExtra(MsgInterviewUI.KEY_INQUIRY_TYPE, inquiryType);
        intent.putExtra(MsgInterviewUI.INQUIRY_FROM, inquiryFrom);
        context.startActivity(intent);
    }
}
