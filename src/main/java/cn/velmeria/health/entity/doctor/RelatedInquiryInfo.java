package cn.velmeria.health.entity.doctor;

public class RelatedInquiryInfo implements java.io.Serializable {
}
