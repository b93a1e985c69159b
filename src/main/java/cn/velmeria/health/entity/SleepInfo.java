/*
 * Holds one night's sleep as a measurement result: the total and deep sleep hours, the start and
 * end times, the user and the device, and the chart point. The measure time and type come from
 * BaseMeasureResult. Charts fill in x and y after the data is loaded.
 */
package cn.velmeria.health.entity;

/**
 * One night's sleep: total and deep sleep in hours, its start and end times in milliseconds; x and y are the chart point.
 */
public class SleepInfo extends BaseMeasureResult {
    /**
     * The hours are held as a float, so 7.5 means seven and a half hours.
     */
    private float sleepTime;
    /**
     * The deep sleep hours are stored apart from the total, and nothing here checks how they
     * relate to it.
     */
    private float deepSleepTime;
    /**
     * The start and end are millisecond timestamps, and nothing here checks that the start comes
     * before the end.
     */
    private long sleepBegin;
    private long sleepEnd;
    private int userId;
    private int deviceId;
    /**
     * x and y are the chart's drawing position and are not measured values.
     */
    private float x;
    private float y;

    public float getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(float sleepTime) {
        this.sleepTime = sleepTime;
    }

    public float getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(float deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public long getSleepBegin() {
        return sleepBegin;
    }

    public void setSleepBegin(long sleepBegin) {
        this.sleepBegin = sleepBegin;
    }

    public long getSleepEnd() {
        return sleepEnd;
    }

    public void setSleepEnd(long sleepEnd) {
        this.sleepEnd = sleepEnd;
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
