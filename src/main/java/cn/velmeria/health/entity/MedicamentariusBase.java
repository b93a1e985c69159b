/*
 * Holds one pharmacy entry from the YPT "List" price list: its name, address and phone, plus two
 * flags, one for being open around the clock and one for medical insurance. It is a plain mutable
 * bean, filled through setters and read through getters, and nothing checks the values.
 */
package cn.velmeria.health.entity;

/**
 * A pharmacy that sells a drug (YPT price list "List").
 */
public class MedicamentariusBase {
    /**
     * The text fields start as empty strings, so a getter called before its setter returns ""
     * rather than null.
     */
    private String pharmaciesnamecn = "";
    private String address = "";
    private String phone = "";
    /**
     * Both flags start as false until their setters are called.
     */
    private boolean is24hours;
    private boolean ismedicalinsurance;

    public String getPharmaciesnamecn() {
        return pharmaciesnamecn;
    }

    public void setPharmaciesnamecn(String pharmaciesnamecn) {
        this.pharmaciesnamecn = pharmaciesnamecn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isIs24hours() {
        return is24hours;
    }

    public void setIs24hours(boolean is24hours) {
        this.is24hours = is24hours;
    }

    public boolean isIsmedicalinsurance() {
        return ismedicalinsurance;
    }

    public void setIsmedicalinsurance(boolean ismedicalinsurance) {
        this.ismedicalinsurance = ismedicalinsurance;
    }

}
