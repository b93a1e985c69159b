package cn.velmeria.health.entity;

/**
 * A body fat rate reading in percent. The rating (colour, range, description), the
 * measure time and type are kept by BaseMeasureResult; x and y are the point the charts place it at.
 */
public class FatRateInfo extends BaseMeasureResult {
    private int fatRate;
    private int userId;
    private int deviceId;
    private float x;
    private float y;

    public int getFatRate() {
        return fatRate;
    }

    public void setFatRate(int fatRate) {
        this.fatRate = fatRate;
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
