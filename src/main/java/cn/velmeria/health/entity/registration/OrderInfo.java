package cn.velmeria.health.entity.registration;

/**
 * 现场号源下单信息：班表、就诊人及就诊卡。
 */
public class OrderInfo {
    /** 班表id */
    public String scid;
    public String patientName;
    /** 证件类型，1 身份证 */
    public int certificateType;
    public String certificateNo;
    public String phone;
    public int sex;
    public String birthday;
    /** 就诊卡类型，"0" 未填写 */
    public String widgetId;
    /** 就诊卡号 */
    public String widgetValue;
    /** 就诊人id，0 为未选择 */
    public int patientId;
}
