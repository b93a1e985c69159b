/*
 * Holds one blood pressure reading as plain mutable fields on top of MeasureResultBase. Each
 * getter returns exactly what its setter last stored, with no checks or conversion, so every value
 * reads 0 until it is set.
 */
package cn.velmeria.health.entity;

/**
 * A blood pressure measuring: systolic, diastolic, heart rate and whether medicine was taken.
 */
public class BPMeasureResult extends MeasureResultBase {
    private int systolicPressure;
    private int diastolicPressure;
    private int heartRate;
    /**
     * Kept as an int rather than a boolean; this class gives no meaning to particular values and
     * stores whatever the caller passes.
     */
    private int medicationState;

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getMedicationState() {
        return medicationState;
    }

    public void setMedicationState(int medicationState) {
        this.medicationState = medicationState;
    }
}
