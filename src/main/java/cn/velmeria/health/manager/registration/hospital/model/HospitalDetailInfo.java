/*
 * Holds a hospital's detail as mapped from JSON by JsonHelper, where each @JsonField names the
 * answer key for its field. Every string field starts as an empty string and the module list as an
 * empty list, so a getter gives these values for anything left unset instead of null. The nested
 * HosModuleInfo describes one module; apart from its two setters, the object is read only through
 * getters.
 */
package cn.velmeria.health.manager.registration.hospital.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.ArrayList;
import java.util.List;

/**
 * A hospital's home page: base information, the profile, special departments and registration
 * rule pages (HTML), and the hospital's modules (registration, reports, clinic pay...).
 */
public class HospitalDetailInfo {
    @JsonField("hospital_id")
    private String hospitalId = "";
    @JsonField("hospital_name")
    private String hospitalName = "";
    @JsonField("hospital_level")
    private String hospitalLevel = "";
    @JsonField("hospital_address")
    private String hospitalAddress = "";
    @JsonField("hospital_phone")
    private String hospitalPhone = "";
    @JsonField("hospital_pic")
    private String hospitalPic = "";
    @JsonField("hospital_profile")
    private String hospitalProfile = "";
    @JsonField("special_department")
    private String specialDepartment = "";
    @JsonField("registration_rule")
    private String registrationRule = "";
    /**
     * The "modules" array becomes a list of HosModuleInfo, one per element.
     */
    @JsonField("modules")
    private List<HosModuleInfo> moduleInfoList = new ArrayList<>();

    /** One module of the hospital; a closed one counts the users who asked for it (expected). */
    public static class HosModuleInfo {
        @JsonField("module_id")
        private int moduleId;
        @JsonField("module_name")
        private String moduleName = "";
        @JsonField("module_icon")
        private String moduleIcon = "";
        /**
         * Kept as the raw int the answer sends, not as a boolean.
         */
        @JsonField("is_open")
        private int isOpen;
        @JsonField("url")
        private String url = "";
        /**
         * Two counters for a closed module, expected and expected_num. Unlike every other field
         * here they have setters, so code holding this object can change them after parsing.
         */
        @JsonField("expected")
        private int expected;
        @JsonField("expected_num")
        private int expectedNum;

        public int getModuleId() {
            return moduleId;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getModuleIcon() {
            return moduleIcon;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public String getUrl() {
            return url;
        }

        public int getExpected() {
            return expected;
        }

        public void setExpected(int expected) {
            this.expected = expected;
        }

        public int getExpectedNum() {
            return expectedNum;
        }

        public void setExpectedNum(int expectedNum) {
            this.expectedNum = expectedNum;
        }
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalLevel() {
        return hospitalLevel;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public String getHospitalPhone() {
        return hospitalPhone;
    }

    public String getHospitalPic() {
        return hospitalPic;
    }

    public String getHospitalProfile() {
        return hospitalProfile;
    }

    public String getSpecialDepartment() {
        return specialDepartment;
    }

    public String getRegistrationRule() {
        return registrationRule;
    }

    /**
     * Returns the list itself, not a copy, so adding to or removing from it changes this object.
     */
    public List<HosModuleInfo> getModuleInfoList() {
        return moduleInfoList;
    }
}
