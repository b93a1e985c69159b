/*
 * Plain bean for one weighing, extending MeasureResultBase with the body composition values a
 * scale may send, each stored and returned unchanged. Values the scale did not send stay at the
 * zero default, so zero here means absent rather than measured.
 */
package cn.velmeria.health.entity;

/**
 * A weighing with the body composition values a scale sends along (0 where the scale sent none).
 */
public class WeightMeasureResult extends MeasureResultBase {
    /**
     * A float, so fractional weights are kept as given.
     */
    private float weight;
    private float bmi;
    /**
     * Fat rate, muscle rate, water rate and visceral fat are whole numbers, while weight, BMI,
     * BMR, bone mass and protein are floats. A caller holding 21.6 for fat rate must round or cut
     * it to an int before calling the setter, so it would store 22 or 21.
     */
    private int fatRate;
    private int muscleRate;
    private float bmr;
    private int waterRate;
    private int visceralFat;
    private float boneMass;
    private float protein;

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public int getFatRate() {
        return fatRate;
    }

    public void setFatRate(int fatRate) {
        this.fatRate = fatRate;
    }

    public int getMuscleRate() {
        return muscleRate;
    }

    public void setMuscleRate(int muscleRate) {
        this.muscleRate = muscleRate;
    }

    public float getBmr() {
        return bmr;
    }

    public void setBmr(float bmr) {
        this.bmr = bmr;
    }

    public int getWaterRate() {
        return waterRate;
    }

    public void setWaterRate(int waterRate) {
        this.waterRate = waterRate;
    }

    public int getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(int visceralFat) {
        this.visceralFat = visceralFat;
    }

    public float getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(float boneMass) {
        this.boneMass = boneMass;
    }

    public float getProtein() {
        return protein;
    }

    public void setProtein(float protein) {
        this.protein = protein;
    }
}
