package cn.velmeria.health.entity;

/**
 * A body mass index reading. The rating (colour, range, description), the
 * measure time and type are kept by BaseMeasureResult; x and y are the point the charts place it at.
 */
public class BMIInfo extends BaseMeasureResult {
    private float bmiValue;
    private int userId;
    private int deviceId;
    private float x;
    private float y;

    public float getBmiValue() {
        return bmiValue;
    }

    public void setBmiValue(float bmiValue) {
        this.bmiValue = bmiValue;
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
