/*
 * Holds one clinic pay order, filled from JSON through the key named on each field, and carries it
 * between screens as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, the recipe list last through RecipeInfo.CREATOR, so the two must
 * change together or every later field would be read wrongly. Only the status, its text and the
 * seconds left can be changed after creation; ClinicPayManager's cancel uses those setters to copy
 * the server's new state into an order a screen already holds.
 */
package cn.velmeria.health.manager.clinicpay.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * A clinic pay order: the recipes paid for, the visit they belong to and the order's state.
 * Order status: 0 paid, 2 waiting for payment, 4 refunded, 6 payment failed, 7 cancelled,
 * 9 payment timed out. The order tig is the state's text for the user; surplus pay dt is the
 * number of seconds left to pay a waiting order.
 */
public class ClinicPayOrderInfo implements Parcelable {
    /**
     * Sent as order_id by the detail, cancel and delete requests in ClinicPayManager.
     */
    @JsonField("order_id")
    private String orderId;
    /** The pay order number the payment is made against. */
    @JsonField("order_info")
    private String orderInfo;
    /** Yuan. */
    @JsonField("order_value")
    private double orderValue;
    @JsonField("order_status")
    private int orderStatus;
    @JsonField("order_tig")
    private String orderTig;
    /**
     * Seconds left as the server counted them when it answered; nothing in this class lowers it as
     * time passes.
     */
    @JsonField("surplus_pay_dt")
    private long surplusPayDt;
    /** Seconds since 1970. */
    @JsonField("insert_dt")
    private long insertDt;
    @JsonField("hospital_id")
    private int hospitalId;
    @JsonField("hospital_name")
    private String hospitalName;
    @JsonField("reg_id")
    private String regId;
    @JsonField("patient_name")
    private String patientName;
    /** "1" Alipay, "2" WeChat Pay, "" not paid. */
    @JsonField("pay_way")
    private String payWay;
    /** Seconds since 1970, 0 when not paid. */
    @JsonField("pay_dt")
    private long payDt;
    /**
     * Starts as an empty list rather than null.
     */
    @JsonField("recipe_list")
    private List<RecipeInfo> recipeInfoList = new ArrayList<>();

    public ClinicPayOrderInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: strings, a double, ints and longs each in
     * their slot.
     */
    protected ClinicPayOrderInfo(Parcel in) {
        orderId = in.readString();
        orderInfo = in.readString();
        orderValue = in.readDouble();
        orderStatus = in.readInt();
        orderTig = in.readString();
        surplusPayDt = in.readLong();
        insertDt = in.readLong();
        hospitalId = in.readInt();
        hospitalName = in.readString();
        regId = in.readString();
        patientName = in.readString();
        payWay = in.readString();
        payDt = in.readLong();
        // The recipes are rebuilt by RecipeInfo.CREATOR, so RecipeInfo's own field order applies
        // inside this list.
        recipeInfoList = in.createTypedArrayList(RecipeInfo.CREATOR);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public double getOrderValue() {
        return orderValue;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Set together with setOrderTig and setSurplusPayDt when a cancel succeeds, so a screen
     * holding this object can redraw from it.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderTig() {
        return orderTig;
    }

    public void setOrderTig(String orderTig) {
        this.orderTig = orderTig;
    }

    public long getSurplusPayDt() {
        return surplusPayDt;
    }

    public void setSurplusPayDt(long surplusPayDt) {
        this.surplusPayDt = surplusPayDt;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getRegId() {
        return regId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPayWay() {
        return payWay;
    }

    public long getPayDt() {
        return payDt;
    }

    public List<RecipeInfo> getRecipeInfoList() {
        return recipeInfoList;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(orderInfo);
        dest.writeDouble(orderValue);
        dest.writeInt(orderStatus);
        dest.writeString(orderTig);
        dest.writeLong(surplusPayDt);
        dest.writeLong(insertDt);
        dest.writeInt(hospitalId);
        dest.writeString(hospitalName);
        dest.writeString(regId);
        dest.writeString(patientName);
        dest.writeString(payWay);
        dest.writeLong(payDt);
        // writeTypedList writes the count and then each recipe through its writeToParcel.
        dest.writeTypedList(recipeInfoList);
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild orders passed in an Intent or Bundle.
     */
    public static final Creator<ClinicPayOrderInfo> CREATOR = new Creator<ClinicPayOrderInfo>() {
        @Override
        public ClinicPayOrderInfo createFromParcel(Parcel in) {
            return new ClinicPayOrderInfo(in);
        }

        @Override
        public ClinicPayOrderInfo[] newArray(int size) {
            return new ClinicPayOrderInfo[size];
        }
    };
}
