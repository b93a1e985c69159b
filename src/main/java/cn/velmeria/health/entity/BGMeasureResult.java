package cn.velmeria.health.entity;

/**
 * A blood sugar measuring: the value in mmol/L, the meal state and whether medicine was taken.
 */
public class BGMeasureResult extends MeasureResultBase {
    private float bloodGlucose;
    private int userState;
    private int medicationState;
    /** The server's rating of the reading: colour, position in the range and range text. */
    private int colorValue;
    private float colorValuePer;
    private String rangeDesc;

    public float getBloodGlucose() {
        return bloodGlucose;
    }

    public void setBloodGlucose(float bloodGlucose) {
        this.bloodGlucose = bloodGlucose;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getMedicationState() {
        return medicationState;
    }

    public void setMedicationState(int medicationState) {
        this.medicationState = medicationState;
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }

    public void setColorValuePer(float colorValuePer) {
        this.colorValuePer = colorValuePer;
    }

    public void setRangeDesc(String rangeDesc) {
        this.rangeDesc = rangeDesc;
    }
}
