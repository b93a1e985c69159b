/*
 * A pass-through activity with no screen of its own. startActivity packs the inquiry source, tag
 * and video inquiry detail into the intent. onCreate turns the detail into a TxImgInquiryInfo with
 * a fixed payment window, opens TxImgInquiryPayUI with the same source and tag, and then finishes
 * whether or not anything was opened.
 */
package cn.velmeria.health.ui.home.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.entity.inquiry.VideoInquiryDetailInfo;

/**
 * Passes an unpaid video inquiry (a referral to another doctor) on to the inquiry payment screen,
 * TxImgInquiryPayUI, whose countdown runs under the caller's tag, and closes.
 */
public class InquiryPayTransferActivity extends BaseActivity {
    /**
     * startActivity and onCreate share these keys, so the two must stay in step.
     */
    private static final String EXTRA_INQUIRY_FROM = "inquiry_from";
    private static final String EXTRA_INQUIRY_TAG = "inquiry_tag";
    private static final String EXTRA_VIDEO_INQUIRY = "video_inquiry";
    /** The time a referred inquiry may wait for payment, in seconds. */
    private static final int PAY_WINDOW_SECONDS = 15 * 60;

    public static void startActivity(Activity activity, InquiryFrom inquiryFrom, String inquiryTag, VideoInquiryDetailInfo info) {
        Intent intent = new Intent(activity, InquiryPayTransferActivity.class);
        intent.putExtra(EXTRA_INQUIRY_FROM, inquiryFrom);
        intent.putExtra(EXTRA_INQUIRY_TAG, inquiryTag);
        intent.putExtra(EXTRA_VIDEO_INQUIRY, info);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which skips straight to finish, so the activity closes
        // without opening the pay screen.
        VideoInquiryDetailInfo video = (VideoInquiryDetailInfo) getIntent().getSerializableExtra(EXTRA_VIDEO_INQUIRY);
        if (video != null) {
            TxImgInquiryInfo info = new TxImgInquiryInfo();
            info.setInquiryId(video.getInquiryId());
            // The doctor id is converted to a string with String.valueOf for the image-inquiry
            // info.
            info.setDocId(String.valueOf(video.getDocId()));
            info.setDocName(video.getDocName());
            info.setDocFace(video.getDocFace());
            info.setDocDepartment(video.getDocDepartment());
            info.setJobTitle(video.getJobTitle());
            // Current and original price are both set from the order price, so they are equal.
            info.setInquiryPrice(video.getOrderPrice());
            info.setOriginalPrice(video.getOrderPrice());
            info.setThirdValue(video.getThirdPrice());
            // The pay time is always the fixed 900 seconds and is not taken from the video detail.
            info.setSurplusPayDt(PAY_WINDOW_SECONDS);
            // Read as a Parcelable, while the detail is read as Serializable; each must match how
            // startActivity put it.
            InquiryFrom from = getIntent().getParcelableExtra(EXTRA_INQUIRY_FROM);
            TxImgInquiryPayUI.startActivity(this, from, getIntent().getStringExtra(EXTRA_INQUIRY_TAG), info);
        }
        // Runs in both branches, so this activity never stays in the back stack.
        finish();
    }
}
