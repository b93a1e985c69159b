package cn.velmeria.health.entity.inquiry;

public class VideoInquiryDetailInfo implements java.io.Serializable {
}
