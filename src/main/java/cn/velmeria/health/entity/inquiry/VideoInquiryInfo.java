package cn.velmeria.health.entity.inquiry;

public class VideoInquiryInfo implements java.io.Serializable {
}
