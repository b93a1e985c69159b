package cn.velmeria.health.manager.clinicpay.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * The hospitals that take clinic fees online, and the address of the help page for clinic pay.
 */
public class ClinicHospitalInfo {
    @JsonField("help_url")
    private String helpUrl = "";
    @JsonField("hospital_list")
    private List<SimpleHospitalInfo> hospitalInfoList = new ArrayList<>();

    public String getHelpUrl() {
        return helpUrl;
    }

    public List<SimpleHospitalInfo> getHospitalInfoList() {
        return hospitalInfoList;
    }

    /** One hospital of the picker: its id and name. */
    public static class SimpleHospitalInfo {
        @JsonField("hospital_id")
        private int hospitalId;
        @JsonField("hospital_name")
        private String hospitalName;

        public int getHospitalId() {
            return hospitalId;
        }

        public String getHospitalName() {
            return hospitalName;
        }
    }
}
