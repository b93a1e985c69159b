package cn.velmeria.health.manager.inquiryref.model;

public class InquiryCommonDiseasesInfo implements java.io.Serializable {
}
