package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A test (laboratory) report: the patient (sex as text, sexInt 1 male 2 female, ID card), the
 * hospital with its picture, the report's address and time (seconds since 1970 as text), a tip for
 * the reader, the test's name and its items.
 */
public class InspectInfo implements Serializable {
    @JsonField("name")
    private String name;
    @JsonField("sex")
    private String sex;
    @JsonField("sex_int")
    private int sexInt;
    @JsonField("id_card")
    private String idCard;
    @JsonField("hospital_name")
    private String hospitalName;
    @JsonField("hospital_url")
    private String hospitalUrl;
    @JsonField("report_url")
    private String reportUrl;
    @JsonField("report_time")
    private String reportTime;
    @JsonField("tip_msg")
    private String tipMsg;
    @JsonField("inspect_name")
    private String inspectName;
    @JsonField("items")
    private List<InspectItem> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public int getSexInt() {
        return sexInt;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalUrl() {
        return hospitalUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getInspectName() {
        return inspectName;
    }

    public List<InspectItem> getItems() {
        return items;
    }

    /** One item of a test: its value with the unit and the reference range. */
    public static class InspectItem implements Serializable {
        @JsonField("item_name")
        private String itemName;
        @JsonField("result")
        private String result;
        @JsonField("unit")
        private String unit;
        @JsonField("reference")
        private String reference;

        public String getItemName() {
            return itemName;
        }

        public String getResult() {
            return result;
        }

        public String getUnit() {
            return unit;
        }

        public String getReference() {
            return reference;
        }
    }
}
