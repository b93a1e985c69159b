package cn.velmeria.health.entity;

/**
 * A protein reading as a fraction (0.18 is 18%). The rating (colour, range, description), the
 * measure time and type are kept by BaseMeasureResult; x and y are the point the charts place it at.
 */
public class ProteinInfo extends BaseMeasureResult {
    private float proteinValue;
    private int userId;
    private int deviceId;
    private float x;
    private float y;

    public float getProteinValue() {
        return proteinValue;
    }

    public void setProteinValue(float proteinValue) {
        this.proteinValue = proteinValue;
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
