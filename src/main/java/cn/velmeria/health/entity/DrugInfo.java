/*
 * Holds one medicine entry for lists as serializable mutable fields. Text fields start as empty
 * strings, and the numbers and flags start at 0 or false. The getters return the stored values as
 * they are, except for the price, which is returned boxed.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * A medicine in a list: names, maker, price, OTC and insurance flags and its rating.
 */
public class DrugInfo implements Serializable {
    private String nameCN = "";
    private String aliasCN = "";
    /**
     * Stored as a primitive double, so it reads 0.0 rather than null when unset.
     */
    private double avgPrice;
    private String refDrugCompanyName = "";
    private String gongneng = "";
    /**
     * A float rating stored as given, with no range check.
     */
    private float score;
    /**
     * A boolean here, while the insurance and OTC flags below are ints.
     */
    private boolean baseMed;
    /**
     * An int flag that starts at 0; this class gives no meaning to particular values.
     */
    private int medCare;
    private int newOTC;
    private int id;
    private String refdrugbrandname = "";

    public String getNameCN() {
        return nameCN;
    }

    public void setNameCN(String nameCN) {
        this.nameCN = nameCN;
    }

    public String getAliasCN() {
        return aliasCN;
    }

    public void setAliasCN(String aliasCN) {
        this.aliasCN = aliasCN;
    }

    /**
     * Autoboxes the primitive on each call, so the returned Double is never null.
     */
    public Double getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getRefDrugCompanyName() {
        return refDrugCompanyName;
    }

    public void setRefDrugCompanyName(String refDrugCompanyName) {
        this.refDrugCompanyName = refDrugCompanyName;
    }

    public String getGongneng() {
        return gongneng;
    }

    public void setGongneng(String gongneng) {
        this.gongneng = gongneng;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * Uses a get prefix rather than is for this boolean.
     */
    public boolean getBaseMed() {
        return baseMed;
    }

    public void setBaseMed(boolean baseMed) {
        this.baseMed = baseMed;
    }

    public int getMedCare() {
        return medCare;
    }

    public void setMedCare(int medCare) {
        this.medCare = medCare;
    }

    public int getNewOTC() {
        return newOTC;
    }

    public void setNewOTC(int newOTC) {
        this.newOTC = newOTC;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRefdrugbrandname() {
        return refdrugbrandname;
    }

    public void setRefdrugbrandname(String refdrugbrandname) {
        this.refdrugbrandname = refdrugbrandname;
    }
}
