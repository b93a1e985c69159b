/*
 * Holds one step count as a measurement result: the steps, the distance in km and the calories,
 * and three times for the upload, the start and the end of the counting period. It also holds the
 * user, the device and the chart point. The measure time and type come from BaseMeasureResult. It
 * has plain setters and getters, and none of them derives one value from another.
 */
package cn.velmeria.health.entity;

/**
 * A step count with its distance (km) and calorie; uploadDt is when it was uploaded, endDt when its counting period ended; x and y
 * are the chart point.
 */
public class StepCountInfo extends BaseMeasureResult {
    private int stepValue;
    /**
     * Distance and calorie are stored as they are given; neither is worked out from the step
     * value.
     */
    private float distance;
    private float calorie;
    /**
     * The upload time is stored apart from the counting period, so a count uploaded late keeps the
     * period it really covers.
     */
    private long uploadDt;
    private long startDt;
    /**
     * The period end is read by getEndDt, while startDt has only a setter in this class.
     */
    private long endDt;
    private int userId;
    private int deviceId;
    /**
     * x and y are where a chart draws this count, and they are filled by the chart code.
     */
    private float x;
    private float y;

    public int getStepValue() {
        return stepValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public long getUploadDt() {
        return uploadDt;
    }

    public void setUploadDt(long uploadDt) {
        this.uploadDt = uploadDt;
    }

    public void setStartDt(long startDt) {
        this.startDt = startDt;
    }

    public long getEndDt() {
        return endDt;
    }

    public void setEndDt(long endDt) {
        this.endDt = endDt;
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
