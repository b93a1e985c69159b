/*
 * Holds one row of the order list, filled from the JSON keys named on its fields. It has no
 * recipes and cannot be parcelled; the full order is read by its order id through
 * ClinicPayManager's detail request.
 */
package cn.velmeria.health.manager.clinicpay.model;

import cn.velmeria.health.util.json.JsonField;

/**
 * One row of the user's clinic pay order list; the status and its text are those of
 * {@link ClinicPayOrderInfo}.
 */
public class ClinicPayRecordInfo {
    /**
     * The key that the detail, cancel and delete requests take as order_id.
     */
    @JsonField("order_id")
    private String orderId;
    @JsonField("order_status")
    private int orderStatus;
    @JsonField("order_tig")
    private String orderTig;
    @JsonField("order_value")
    private double orderValue;
    @JsonField("hospital_name")
    private String hospitalName;
    @JsonField("patient_name")
    private String patientName;
    /** Seconds since 1970. */
    @JsonField("insert_dt")
    private long insertDt;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderTig() {
        return orderTig;
    }

    public double getOrderValue() {
        return orderValue;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getPatientName() {
        return patientName;
    }

    public long getInsertDt() {
        return insertDt;
    }
}
