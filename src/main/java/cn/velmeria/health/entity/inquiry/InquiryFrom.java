package cn.velmeria.health.entity.inquiry;

public class InquiryFrom {
}
