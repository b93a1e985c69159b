package cn.velmeria.health.ui.home.doctor;

import android.content.Context;

import cn.velmeria.health.entity.inquiry.InquiryFrom;

/**
 * The doctor detail page under the name the inquiry records and the collected doctors use: it
 * opens GZDoctorDetailUI, the program's doctor detail page, with the same extras.
 */
public final class GZDoctorDetailActivity {

    private GZDoctorDetailActivity() {
    }

    /** Opens the doctor's detail page, noting where the user came from. */
    public static void startActivity(Context context, String docId, String inquiryFromSource, InquiryFrom inquiryFrom) {
        GZDoctorDetailUI.startActivity(context, docId, inquiryFromSource, inquiryFrom);
    }
}
