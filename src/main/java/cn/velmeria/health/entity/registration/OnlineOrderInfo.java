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

    public String getOsid() {
        return osid;
    }

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getProCode() {
        return proCode;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public String getRegistDt() {
        return registDt;
    }

    public void setRegistDt(String registDt) {
        this.registDt = registDt;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getCheckItems() {
        return checkItems;
    }

    public void setCheckItems(String checkItems) {
        this.checkItems = checkItems;
    }

    public String getMedicalCardPrice() {
        return medicalCardPrice;
    }

    public void setMedicalCardPrice(String medicalCardPrice) {
        this.medicalCardPrice = medicalCardPrice;
    }

    public String getMedicalBookPrice() {
        return medicalBookPrice;
    }

    public void setMedicalBookPrice(String medicalBookPrice) {
        this.medicalBookPrice = medicalBookPrice;
    }
}
