package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;

import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;

/**
 * The picture-and-text inquiry detail under the name the record adapter uses: it opens
 * TxImgInquiryDetailUI, the program's detail page.
 */
public final class TxImgInquiryDetailActivity {

    private TxImgInquiryDetailActivity() {
    }

    public static void startActivity(Context context, TxImgInquiryInfo inquiryInfo) {
        TxImgInquiryDetailUI.startActivity(context, inquiryInfo);
    }
}
