package cn.velmeria.health.ui.home.doctor;

import android.app.Activity;

import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;

/**
 * The way to an unpaid inquiry's payment: a picture-and-text inquiry is paid on TxImgInquiryPayUI,
 * whose countdown runs under the caller's tag.
 */
public final class InquiryPayTransferActivity {

    private InquiryPayTransferActivity() {
    }

    public static void startActivity(Activity activity, InquiryFrom inquiryFrom, String inquiryTag, TxImgInquiryInfo info) {
        TxImgInquiryPayUI.startActivity(activity, inquiryFrom, inquiryTag, info);
    }
}
