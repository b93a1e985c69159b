package cn.velmeria.health.manager.msg;

import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;

/** Hears that an inquiry's details (doctor, state, comment flag) were fetched anew. */
public interface OnMsgInquiryInfoListener {
    void onMsgInquiryChange(TxImgInquiryInfo inquiryInfo);
}
