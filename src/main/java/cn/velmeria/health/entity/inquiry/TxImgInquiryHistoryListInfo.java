package cn.velmeria.health.entity.inquiry;

public class TxImgInquiryHistoryListInfo implements java.io.Serializable {
}
