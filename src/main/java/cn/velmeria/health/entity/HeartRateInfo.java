/*
 * Holds one heart rate reading, with its user and chart point, on top of the fields
 * BaseMeasureResult supplies. deviceId can be set but has no getter here.
 */
package cn.velmeria.health.entity;

/**
 * A heart rate reading in beats per minute; x and y are the chart point.
 */
public class HeartRateInfo extends BaseMeasureResult {
    private int heartRateValue;
    private int userId;
    private int deviceId;
    private float x;
    private float y;

    public int getHeartRateValue() {
        return heartRateValue;
    }

    public void setHeartRateValue(int heartRateValue) {
        this.heartRateValue = heartRateValue;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
