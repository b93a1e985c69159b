/*
 * Extends the shared reading record with the two pressure values, the medication flag, the user
 * and device the reading belongs to, and four chart coordinates. All fields are plain storage with
 * matching getters and setters, and nothing here validates the pressures or derives one field from
 * another.
 */
package cn.velmeria.health.entity;

/**
 * A blood pressure reading (systolic and diastolic in mmHg, whether medicine was taken); xS/yS and xD/yD are the points the charts
 * place the systolic and diastolic values at.
 */
public class BloodPressureInfo extends BaseMeasureResult {
    private int sysValue;
    private int diaValue;
    /**
     * An int flag rather than a boolean; any value the caller sets is kept as is.
     */
    private int isMedication;
    private int userId;
    private int deviceId;
    /**
     * Nothing in this class computes these four points; they stay 0 until the chart code sets
     * them.
     */
    private float xS;
    private float yS;
    private float xD;
    private float yD;

    public int getSysValue() {
        return sysValue;
    }

    public void setSysValue(int sysValue) {
        this.sysValue = sysValue;
    }

    public int getDiaValue() {
        return diaValue;
    }

    public void setDiaValue(int diaValue) {
        this.diaValue = diaValue;
    }

    public int getIsMedication() {
        return isMedication;
    }

    public void setIsMedication(int isMedication) {
        this.isMedication = isMedication;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public float getxS() {
        return xS;
    }

    public void setxS(float xS) {
        this.xS = xS;
    }

    public float getyS() {
        return yS;
    }

    public void setyS(float yS) {
        this.yS = yS;
    }

    public float getxD() {
        return xD;
    }

    public void setxD(float xD) {
        this.xD = xD;
    }

    public float getyD() {
        return yD;
    }

    public void setyD(float yD) {
        this.yD = yD;
    }
}
