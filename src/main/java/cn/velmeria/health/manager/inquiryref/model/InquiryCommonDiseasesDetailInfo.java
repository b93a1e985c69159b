package cn.velmeria.health.manager.inquiryref.model;

public class InquiryCommonDiseasesDetailInfo implements java.io.Serializable {
}
