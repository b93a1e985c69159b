/*
 * Describes one drug listed as similar to another, with its id, name, maker, average price,
 * efficacy text and a score, all set and read through plain accessors and printed by toString.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

public class DrugSimilarInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String drugId;
    private String drugName;
    private String refDrugCompanyName;
    /**
     * Price and score are float, so a value such as 12.3 is kept to about seven significant digits
     * and prints in Java's float form.
     */
    private float drugAvgPrice;
    private String efficacy;
    private float score;

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getRefDrugCompanyName() {
        return refDrugCompanyName;
    }

    public void setRefDrugCompanyName(String refDrugCompanyName) {
        this.refDrugCompanyName = refDrugCompanyName;
    }

    public float getDrugAvgPrice() {
        return drugAvgPrice;
    }

    public void setDrugAvgPrice(float drugAvgPrice) {
        this.drugAvgPrice = drugAvgPrice;
    }

    /**
     * The efficacy field is exposed as getGongneng and setGongneng, and toString labels it
     * Gongneng, so callers and log readers must use that name.
     */
    public String getGongneng() {
        return efficacy;
    }

    public void setGongneng(String efficacy) {
        this.efficacy = efficacy;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DrugSimilarInfo [DrugId=").append(drugId).append(", DrugName=").append(drugName).append(", RefDrugCompanyName=").append(refDrugCompanyName)
                .append(", DrugAvgPrice=")
                .append(drugAvgPrice).append(", " + "Gongneng=").append(efficacy).append(", Score=").append(score).append("]");
        return builder.toString();
    }
}
