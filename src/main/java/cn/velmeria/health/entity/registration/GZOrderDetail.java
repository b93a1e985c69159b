package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * One hospital registration order as the registration server details it: the order's states,
 * the hospital, department, expert and slot, the patient (or a child's contact), the fees (money
 * as text with two decimals) and what the patient shows at the hospital.
 */
public class GZOrderDetail {

    @JsonField("order_id")
    private String orderId = "";
    /** 1 waiting, 2 cancelled, 4 booked, 5 finished */
    @JsonField("order_state")
    private int orderState;
    /** 0 paid, 1/9 paid offline, 2 unpaid, 3 being confirmed, 4 being paid, 5 refunding, 6 refunded, 7/8 refund failed */
    @JsonField("pay_state")
    private int payState;
    /** how it was paid, as shown */
    @JsonField("pay_type")
    private String payType = "";
    /** seconds left to pay */
    @JsonField("surplus_pay_dt")
    private int surplusPayDt;
    @JsonField("create_time")
    private String createTime = "";
    @JsonField("tip_msg")
    private String tipMsg = "";
    @JsonField("hospital_id")
    private String hospitalId = "";
    @JsonField("hospital_name")
    private String hospitalName = "";
    /** 2: the hospital charges checks, records book and card on top of the fee */
    @JsonField("hospital_style")
    private int hospitalStyle;
    @JsonField("clinic_addr")
    private String clinicAddr = "";
    @JsonField("clinic_name")
    private String clinicName = "";
    @JsonField("hdept_id")
    private String hdeptId = "";
    @JsonField("hdept_name")
    private String hdeptName = "";
    /** "0": no expert, the department */
    @JsonField("expert_id")
    private String expertId = "";
    @JsonField("expert_name")
    private String expertName = "";
    @JsonField("shift_date")
    private String shiftDate = "";
    /** 1 morning, 2 afternoon, 3 night, other: all day */
    @JsonField("time_range")
    private int timeRange;
    @JsonField("time_section")
    private String timeSection = "";
    /** The patient's number in the day's queue, "" or "0" when none is given. */
    @JsonField("igs_order")
    public String igsOrder = "";
    @JsonField("patient_name")
    private String patientName = "";
    @JsonField("phone")
    private String phone = "";
    /** "" for a child without an ID card */
    @JsonField("certificate_no")
    private String certificateNo = "";
    @JsonField("proxy_name")
    private String proxyName = "";
    @JsonField("proxy_certificate_no")
    private String proxyCertificateNo = "";
    @JsonField("proxy_phone")
    private String proxyPhone = "";
    @JsonField("reg_fee")
    private String regFee = "";
    @JsonField("service_fee")
    private String serviceFee = "";
    @JsonField("medical_book_price")
    private String medicalBookPrice = "";
    @JsonField("medical_card_price")
    private String medicalCardPrice = "";
    /** 1 personal card, 2 hospital account */
    @JsonField("medical_card_types")
    private List<Integer> medicalCardTypes = new ArrayList<>();
    /** the card kind, a number as text */
    @JsonField("widget_id")
    private String widgetId = "";
    /** the card number */
    @JsonField("widget_value")
    private String widgetValue = "";
    @JsonField("medical_voucher")
    private String medicalVoucher = "";
    @JsonField("qr_code_url")
    private String qrCodeUrl = "";
    @JsonField("service_tel")
    private String serviceTel = "";
    @JsonField("check_items")
    private List<Check> checkItems = new ArrayList<>();

    public String getOrderId() {
        return orderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getPayState() {
        return payState;
    }

    public String getPayType() {
        return payType;
    }

    public int getSurplusPayDt() {
        return surplusPayDt;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public int getHospitalStyle() {
        return hospitalStyle;
    }

    public String getClinicAddr() {
        return clinicAddr;
    }

    public String getClinicName() {
        return clinicName;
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

    public String getShiftDate() {
        return shiftDate;
    }

    public int getTimeRange() {
        return timeRange;
    }

    public String getTimeSection() {
        return timeSection;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public String getProxyName() {
        return proxyName;
    }

    public String getProxyCertificateNo() {
        return proxyCertificateNo;
    }

    public String getProxyPhone() {
        return proxyPhone;
    }

    public String getRegFee() {
        return regFee;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public String getMedicalBookPrice() {
        return medicalBookPrice;
    }

    public String getMedicalCardPrice() {
        return medicalCardPrice;
    }

    public List<Integer> getMedicalCardTypes() {
        return medicalCardTypes;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getWidgetValue() {
        return widgetValue;
    }

    public String getMedicalVoucher() {
        return medicalVoucher;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getServiceTel() {
        return serviceTel;
    }

    public List<Check> getCheckItems() {
        return checkItems;
    }

    /** A check the order carries (its name and cost). */
    public static class Check {
        @JsonField("check_name")
        private String checkName = "";
        @JsonField("cost")
        private String cost = "0.00";

        public String getCheckName() {
            return checkName;
        }

        public String getCost() {
            return cost;
        }
    }
}
