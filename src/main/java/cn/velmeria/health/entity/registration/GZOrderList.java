package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

/**
 * One registration order as the registration server lists it (the user's appointment records):
 * its states, the hospital, department, expert and slot, and the patient.
 */
public class GZOrderList {

    @JsonField("order_id")
    private String orderId = "";
    /** 1 waiting, 2 cancelled, 4 booked, 5 finished */
    @JsonField("order_state")
    private int orderState;
    /** 0 paid, 1/9 paid offline, 2 unpaid, 3 being confirmed, 4 being paid, 5 refunding, 6 refunded */
    @JsonField("pay_state")
    private int payState;
    /** seconds left to pay, an integer as text */
    @JsonField("surplus_pay_dt")
    private String surplusPayDt = "0";
    /** when the order was made (the paging cursor) */
    @JsonField("insert_dt")
    private long insertDt;
    @JsonField("hospital_id")
    private String hospitalId = "";
    @JsonField("hospital_name")
    private String hospitalName = "";
    @JsonField("hdept_id")
    private String hdeptId = "";
    @JsonField("hdept_name")
    private String hdeptName = "";
    /** "0": no expert, the department */
    @JsonField("expert_id")
    private String expertId = "";
    @JsonField("expert_name")
    private String expertName = "";
    @JsonField("expert_photo")
    private String expertPhoto = "";
    @JsonField("patient_name")
    private String patientName = "";
    @JsonField("shift_date")
    private String shiftDate = "";
    @JsonField("time_section")
    private String timeSection = "";

    public String getOrderId() {
        return orderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getSurplusPayDt() {
        return surplusPayDt;
    }

    public void setSurplusPayDt(String surplusPayDt) {
        this.surplusPayDt = surplusPayDt;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHdeptId() {
        return hdeptId;
    }

    public String getHdeptName() {
        return hdeptName;
    }

    public String getExpertId() {
        return expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public String getExpertPhoto() {
        return expertPhoto;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getShiftDate() {
        return shiftDate;
    }

    public String getTimeSection() {
        return timeSection;
    }
}
