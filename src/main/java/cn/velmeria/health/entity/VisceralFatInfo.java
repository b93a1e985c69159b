package cn.velmeria.health.entity;

/**
 * A visceral fat rating. The rating (colour, range, description), the
 * measure time and type are kept by BaseMeasureResult; x and y are the point the charts place it at.
 */
public class VisceralFatInfo extends BaseMeasureResult {
    private int visceralFatRate;
    private int userId;
    private int deviceId;
    private float x;
    private float y;

    public int getVisceralFatRate() {
        return visceralFatRate;
    }

    public void setVisceralFatRate(int visceralFatRate) {
        this.visceralFatRate = visceralFatRate;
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
