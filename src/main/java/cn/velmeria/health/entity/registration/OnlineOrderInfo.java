/*
 * Collects the booking request for a patient who has an ID card. The patient is named only by
 * patientId, unlike the child request, which carries the child's and guardian's details in full.
 * The class has setters and no getters, so a caller fills it and its values can only be read
 * through the fields behind the @JsonField keys. String fields start as "" and ints as 0, so a
 * field that is never set holds an empty string or zero.
 */
package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

/**
 * 线上预约下单信息（有身份证的就诊人）：号源、医院、就诊人、医生、就诊卡、检查项目及费用。
 */
public class OnlineOrderInfo {
    /** 班次id，非排队号源为空 */
    @JsonField("osid")
    private String osid = "";
    @JsonField("hospital_id")
    private String hospitalId = "";
    @JsonField("patient_id")
    private String patientId = "";
    /** 号源编码 */
    @JsonField("pro_code")
    private String proCode = "";
    /** 挂号日期及时段："date,scheduling" */
    @JsonField("regist_dt")
    private String registDt = "";
    /** 0 未填写就诊卡号，2 已填写 */
    @JsonField("widget_id")
    private int widgetId;
    @JsonField("widget_value")
    private String widgetValue = "";
    /** 1 在线支付，2 线下支付 */
    @JsonField("pay_way")
    private int payWay;
    /**
     * The doctor is sent here by id and name, while the child request sends doctor details inside
     * reg_info.
     */
    @JsonField("doc_id")
    private String docId = "";
    @JsonField("doc_name")
    private String docName = "";
    /** 所选检查项目，json数组文本 */
    @JsonField("check_items")
    private String checkItems = "";
    @JsonField("medical_card_price")
    private String medicalCardPrice = "";
    @JsonField("medical_book_price")
    private String medicalBookPrice = "";

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public void setRegistDt(String registDt) {
        this.registDt = registDt;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setCheckItems(String checkItems) {
        this.checkItems = checkItems;
    }

    public void setMedicalCardPrice(String medicalCardPrice) {
        this.medicalCardPrice = medicalCardPrice;
    }

    public void setMedicalBookPrice(String medicalBookPrice) {
        this.medicalBookPrice = medicalBookPrice;
    }
}
