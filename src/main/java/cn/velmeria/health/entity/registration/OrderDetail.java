/*
 * Carries every attribute of one registration order as a flat bean of strings: patient and proxy
 * identity, hospital, department and expert, fees, states and flags, shift and time slot, source
 * platform and an extra widget pair. Each field is tagged with a JsonField key identical to its
 * Java name and starts as an empty string. The fields are public and also have plain getters and
 * setters. toString prints all of them, so it must be updated whenever a field is added.
 */
package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

public class OrderDetail{

    /**
     * Each field defaults to an empty string rather than null, so a freshly built object can be
     * read without null checks; a setter or a direct write can still store null, which toString
     * then prints as null.
     */
    @JsonField("birthday")
    public String birthday = "";

    /**
     * Identifiers here and below are kept as strings, not numbers, so leading zeros or non-numeric
     * ids survive unchanged; comparing them needs equals, not ==.
     */
    @JsonField("cancelStaffId")
    public String cancelStaffId = "";

    /**
     * The certificate number and its type travel as separate strings; the type value is stored
     * verbatim and no code here checks that the two agree.
     */
    @JsonField("certificateNo")
    public String certificateNo = "";

    @JsonField("certificateType")
    public String certificateType = "";

    @JsonField("clinicAddr")
    public String clinicAddr = "";

    @JsonField("clinicName")
    public String clinicName = "";

    /**
     * State fields such as this one, orderState and payState hold whatever text was assigned; no
     * mapping to named states exists in this class.
     */
    @JsonField("confirmState")
    public String confirmState = "";

    /**
     * Times are stored as text, so ordering or arithmetic on them needs parsing first; an empty
     * value means nothing was assigned.
     */
    @JsonField("createTime")
    public String createTime = "";

    @JsonField("createdStaffId")
    public String createdStaffId = "";

    @JsonField("createdStaffName")
    public String createdStaffName = "";

    @JsonField("expertCode")
    public String expertCode = "";

    @JsonField("expertName")
    public String expertName = "";

    @JsonField("expertId")
    public String expertId = "";

    @JsonField("hdeptName")
    public String hdeptName = "";

    @JsonField("hdeptId")
    public String hdeptId = "";

    @JsonField("hospitalName")
    public String hospitalName = "";

    @JsonField("hospitalId")
    public String hospitalId = "";

    /**
     * Fees stay strings, so regFee and serviceFee must be parsed before they are summed or
     * compared; "" is not a valid number for such parsing.
     */
    @JsonField("regFee")
    public String regFee = "";

    /**
     * The order key; being public, it can be replaced directly without going through setOrderId.
     */
    @JsonField("orderId")
    public String orderId = "";

    @JsonField("orderState")
    public String orderState = "";

    @JsonField("patientName")
    public String patientName = "";

    @JsonField("payState")
    public String payState = "";

    /**
     * The patient's phone sits beside the proxy phone further down; the two are independent fields
     * and neither is filled in from the other.
     */
    @JsonField("phone")
    public String phone = "";

    @JsonField("platExpertId")
    public String platExpertId = "";

    @JsonField("platHdeptId")
    public String platHdeptId = "";

    /**
     * The proxy fields mirror the patient's certificate and contact fields for someone acting on
     * the patient's behalf; each proxy field stays "" unless assigned.
     */
    @JsonField("proxyCertificateNo")
    public String proxyCertificateNo = "";

    @JsonField("proxyCertificateType")
    public String proxyCertificateType = "";

    @JsonField("proxyName")
    public String proxyName = "";

    @JsonField("proxyPhone")
    public String proxyPhone = "";

    /**
     * Flags such as returnFlag and seeFlag are plain strings, so a test for a set flag must
     * compare the exact text stored.
     */
    @JsonField("returnFlag")
    public String returnFlag = "";

    @JsonField("seeFlag")
    public String seeFlag = "";

    @JsonField("serviceFee")
    public String serviceFee = "";

    @JsonField("sex")
    public String sex = "";

    /**
     * The shift date is text here, unlike the long shiftDate in the list entry type, so moving a
     * value between the two requires conversion.
     */
    @JsonField("shiftDate")
    public String shiftDate = "";

    @JsonField("sourcePlatId")
    public String sourcePlatId = "";

    @JsonField("sourcePlatType")
    public String sourcePlatType = "";

    @JsonField("stateTime")
    public String stateTime = "";

    /**
     * timeRange and timeSection are separate strings describing the appointment slot; neither is
     * derived from the other.
     */
    @JsonField("timeRange")
    public String timeRange = "";

    @JsonField("timeSection")
    public String timeSection = "";

    /**
     * Declared after the other order fields but written by its own setter like the rest; its
     * position changes nothing about how it is read or written.
     */
    @JsonField("cancelReason")
    public String cancelReason = "";

    /**
     * A free identifier and value pair kept as strings; this class gives them no further meaning.
     */
    @JsonField("widgetId")
    public String widgetId = "";

    @JsonField("widgetValue")
    public String widgetValue = "";

    /**
     * Leaves every field at its "" default; a creator that needs the object empty first and filled
     * afterward relies on this no-argument form.
     */
    public OrderDetail() {
    }

    /**
     * The accessors only read or replace the public field and perform no checks, copies or
     * trimming.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelStaffId() {
        return cancelStaffId;
    }

    public void setCancelStaffId(String cancelStaffId) {
        this.cancelStaffId = cancelStaffId;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getClinicAddr() {
        return clinicAddr;
    }

    public void setClinicAddr(String clinicAddr) {
        this.clinicAddr = clinicAddr;
    }

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getConfirmState() {
        return confirmState;
    }

    public void setConfirmState(String confirmState) {
        this.confirmState = confirmState;
    }

    public String getCreatedStaffId() {
        return createdStaffId;
    }

    public void setCreatedStaffId(String createdStaffId) {
        this.createdStaffId = createdStaffId;
    }

    public String getCreatedStaffName() {
        return createdStaffName;
    }

    public void setCreatedStaffName(String createdStaffName) {
        this.createdStaffName = createdStaffName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpertCode() {
        return expertCode;
    }

    public void setExpertCode(String expertCode) {
        this.expertCode = expertCode;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getHdeptId() {
        return hdeptId;
    }

    public void setHdeptId(String hdeptId) {
        this.hdeptId = hdeptId;
    }

    public String getHdeptName() {
        return hdeptName;
    }

    public void setHdeptName(String hdeptName) {
        this.hdeptName = hdeptName;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlatExpertId() {
        return platExpertId;
    }

    public void setPlatExpertId(String platExpertId) {
        this.platExpertId = platExpertId;
    }

    public String getPlatHdeptId() {
        return platHdeptId;
    }

    public void setPlatHdeptId(String platHdeptId) {
        this.platHdeptId = platHdeptId;
    }

    public String getProxyCertificateNo() {
        return proxyCertificateNo;
    }

    public void setProxyCertificateNo(String proxyCertificateNo) {
        this.proxyCertificateNo = proxyCertificateNo;
    }

    public String getProxyCertificateType() {
        return proxyCertificateType;
    }

    public void setProxyCertificateType(String proxyCertificateType) {
        this.proxyCertificateType = proxyCertificateType;
    }

    public String getProxyName() {
        return proxyName;
    }

    public void setProxyName(String proxyName) {
        this.proxyName = proxyName;
    }

    public String getProxyPhone() {
        return proxyPhone;
    }

    public void setProxyPhone(String proxyPhone) {
        this.proxyPhone = proxyPhone;
    }

    public String getRegFee() {
        return regFee;
    }

    public void setRegFee(String regFee) {
        this.regFee = regFee;
    }

    public String getReturnFlag() {
        return returnFlag;
    }

    public void setReturnFlag(String returnFlag) {
        this.returnFlag = returnFlag;
    }

    public String getSeeFlag() {
        return seeFlag;
    }

    public void setSeeFlag(String seeFlag) {
        this.seeFlag = seeFlag;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(String shiftDate) {
        this.shiftDate = shiftDate;
    }

    public String getSourcePlatId() {
        return sourcePlatId;
    }

    public void setSourcePlatId(String sourcePlatId) {
        this.sourcePlatId = sourcePlatId;
    }

    public String getSourcePlatType() {
        return sourcePlatType;
    }

    public void setSourcePlatType(String sourcePlatType) {
        this.sourcePlatType = sourcePlatType;
    }

    public String getStateTime() {
        return stateTime;
    }

    public void setStateTime(String stateTime) {
        this.stateTime = stateTime;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getTimeSection() {
        return timeSection;
    }

    public void setTimeSection(String timeSection) {
        this.timeSection = timeSection;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * Prints every field in declaration order with single quotes around each value, so an empty
     * string appears as '' and null appears as null without quotes.
     */
    @Override
    public String toString() {
        return "OrderDetail{" +
                "birthday='" + birthday + '\'' +
                ", cancelStaffId='" + cancelStaffId + '\'' +
                ", certificateNo='" + certificateNo + '\'' +
                ", certificateType='" + certificateType + '\'' +
                ", clinicAddr='" + clinicAddr + '\'' +
                ", clinicName='" + clinicName + '\'' +
                ", confirmState='" + confirmState + '\'' +
                ", createTime='" + createTime + '\'' +
                ", createdStaffId='" + createdStaffId + '\'' +
                ", createdStaffName='" + createdStaffName + '\'' +
                ", expertCode='" + expertCode + '\'' +
                ", expertName='" + expertName + '\'' +
                ", expertId='" + expertId + '\'' +
                ", hdeptName='" + hdeptName + '\'' +
                ", hdeptId='" + hdeptId + '\'' +
                ", hospitalName='" + hospitalName + '\'' +
                ", hospitalId='" + hospitalId + '\'' +
                ", regFee='" + regFee + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderState='" + orderState + '\'' +
                ", patientName='" + patientName + '\'' +
                ", payState='" + payState + '\'' +
                ", phone='" + phone + '\'' +
                ", platExpertId='" + platExpertId + '\'' +
                ", platHdeptId='" + platHdeptId + '\'' +
                ", proxyCertificateNo='" + proxyCertificateNo + '\'' +
                ", proxyCertificateType='" + proxyCertificateType + '\'' +
                ", proxyName='" + proxyName + '\'' +
                ", proxyPhone='" + proxyPhone + '\'' +
                ", returnFlag='" + returnFlag + '\'' +
                ", seeFlag='" + seeFlag + '\'' +
                ", serviceFee='" + serviceFee + '\'' +
                ", sex='" + sex + '\'' +
                ", shiftDate='" + shiftDate + '\'' +
                ", sourcePlatId='" + sourcePlatId + '\'' +
                ", sourcePlatType='" + sourcePlatType + '\'' +
                ", stateTime='" + stateTime + '\'' +
                ", timeRange='" + timeRange + '\'' +
                ", timeSection='" + timeSection + '\'' +
                ", cancelReason='" + cancelReason + '\'' +
                ", widgetId='" + widgetId + '\'' +
                ", widgetValue='" + widgetValue + '\'' +
                '}';
    }
}
