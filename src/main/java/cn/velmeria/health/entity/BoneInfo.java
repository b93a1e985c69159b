package cn.velmeria.health.entity;

/**
 * A bone mass reading in kg. The rating (colour, range, description), the
 * measure time and type are kept by BaseMeasureResult; x and y are the point the charts place it at.
 */
public class BoneInfo extends BaseMeasureResult {
    private float boneValue;
    private int userId;
    private int deviceId;
    private float x;
    private float y;

    public float getBoneValue() {
        return boneValue;
    }

    public void setBoneValue(float boneValue) {
        this.boneValue = boneValue;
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
