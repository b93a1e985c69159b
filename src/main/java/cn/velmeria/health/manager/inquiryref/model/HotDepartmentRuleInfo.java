package cn.velmeria.health.manager.inquiryref.model;

public class HotDepartmentRuleInfo implements java.io.Serializable {
}
