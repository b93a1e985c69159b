package cn.velmeria.health.manager.inquiryref.model;

public class CommonDiseasesListInfo implements java.io.Serializable {
}
