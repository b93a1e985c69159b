/*
 * Extends the shared reading record with one blood sugar value, the meal state, the medication
 * flag, a display flag, the owning user and device, and one chart point. Every field is stored and
 * returned unchanged, with no range checks or unit conversion.
 */
package cn.velmeria.health.entity;

/**
 * A blood sugar reading in mmol/L with the meal state (userState) and whether medicine was taken; x and y are the chart point.
 */
public class BloodSugarInfo extends BaseMeasureResult {
    /**
     * Kept as a float, so values such as 5.6 survive; no rounding happens here.
     */
    private float sugarValue;
    private int userState;
    private int isMedication;
    /**
     * Starts false, so a reading is hidden from whatever checks this until someone sets it true.
     */
    private boolean needShow;
    private int userId;
    private int deviceId;
    /**
     * The chart point is not derived from sugarValue here and stays 0 until it is set.
     */
    private float x;
    private float y;

    public float getSugarValue() {
        return sugarValue;
    }

    public void setSugarValue(float sugarValue) {
        this.sugarValue = sugarValue;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getIsMedication() {
        return isMedication;
    }

    public void setIsMedication(int isMedication) {
        this.isMedication = isMedication;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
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

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
