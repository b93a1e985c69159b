/*
 * Collects the request for booking a child who has no ID card: the slot, hospital, clinic card,
 * payment choice and doctor info, the child and the guardian who acts for them, and any added
 * checks with their fees. The class has setters and no getters, so a caller fills it and its
 * values can only be read through the fields behind the @JsonField keys. String fields start as ""
 * and int fields as 0, so a field that is never set holds an empty string or zero rather than
 * null.
 */
package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

/**
 * 儿童（无身份证）预约下单信息：号源、医院、就诊卡、挂号信息，儿童及代理人（监护人）信息、检查项目及费用。
 */
public class CareHospitalOrderInfo {
    /** 号源编码 */
    @JsonField("pro_code")
    private String proCode = "";
    /** 班次id，非排队号源为空 */
    @JsonField("osid")
    private String osid = "";
    /** 挂号日期及时段："date,scheduling" */
    @JsonField("regist_dt")
    private String registDt = "";
    @JsonField("hospital_id")
    private String hospitalId = "";
    /** 0 未填写就诊卡号，2 已填写 */
    @JsonField("widget_id")
    private int widgetId;
    /**
     * Read together with widgetId: 2 means this holds the card number the user entered, 0 means
     * none was entered.
     */
    @JsonField("widget_value")
    private String widgetValue = "";
    /** 1 在线支付，2 线下支付 */
    @JsonField("pay_type")
    private int payType;
    /** 医生及挂号信息，json文本 */
    @JsonField("reg_info")
    private String regInfo = "";
    /**
     * The child's own card number; the class has no ID-card field for the child, so the guardian's
     * certificate fields below carry the identity document.
     */
    @JsonField("children_card_no")
    private String childrenCardNo = "";
    @JsonField("children_name")
    private String childrenName = "";
    /** yyyy-MM-dd */
    @JsonField("children_birthday")
    private String childrenBirthday = "";
    /** 1 男，2 女 */
    @JsonField("children_sex")
    private int childrenSex;
    @JsonField("proxy_name")
    private String proxyName = "";
    /** 1 身份证 */
    @JsonField("proxy_certificate_type")
    private int proxyCertificateType;
    @JsonField("proxy_certificate_no")
    private String proxyCertificateNo = "";
    @JsonField("proxy_phone")
    private String proxyPhone = "";
    @JsonField("proxy_address")
    private String proxyAddress = "";
    /** 所选检查项目，json数组文本 */
    @JsonField("check_items")
    private String checkItems = "";
    /**
     * Both fees are text, not numbers, so the caller formats the amount itself; OnlineOrderInfo
     * sends the same two keys.
     */
    @JsonField("medical_book_price")
    private String medicalBookPrice = "";
    @JsonField("medical_card_price")
    private String medicalCardPrice = "";

    /**
     * Each setter stores its argument as given, with no check, so passing null replaces the ""
     * default.
     */
    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public void setRegistDt(String registDt) {
        this.registDt = registDt;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setRegInfo(String regInfo) {
        this.regInfo = regInfo;
    }

    public void setChildrenCardNo(String childrenCardNo) {
        this.childrenCardNo = childrenCardNo;
    }

    public void setChildrenName(String childrenName) {
        this.childrenName = childrenName;
    }

    public void setChildrenBirthday(String childrenBirthday) {
        this.childrenBirthday = childrenBirthday;
    }

    public void setChildrenSex(int childrenSex) {
        this.childrenSex = childrenSex;
    }

    public void setProxyName(String proxyName) {
        this.proxyName = proxyName;
    }

    public void setProxyCertificateType(int proxyCertificateType) {
        this.proxyCertificateType = proxyCertificateType;
    }

    public void setProxyCertificateNo(String proxyCertificateNo) {
        this.proxyCertificateNo = proxyCertificateNo;
    }

    public void setProxyPhone(String proxyPhone) {
        this.proxyPhone = proxyPhone;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public void setCheckItems(String checkItems) {
        this.checkItems = checkItems;
    }

    public void setMedicalBookPrice(String medicalBookPrice) {
        this.medicalBookPrice = medicalBookPrice;
    }

    public void setMedicalCardPrice(String medicalCardPrice) {
        this.medicalCardPrice = medicalCardPrice;
    }
}
