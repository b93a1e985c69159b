/*
 * Holds the steps, distance and calories counted in one period that begins and ends at millisecond
 * timestamps. It is a plain bean whose setters store values as given.
 */
package cn.velmeria.health.entity;

/**
 * The steps counted in one period (begin and end in milliseconds) with their distance and calorie.
 */
public class StepSegmentData {
    /**
     * Both times are in milliseconds. Nothing here checks that beginDt is at most endDt.
     */
    private long beginDt;
    private long endDt;
    private int stepCount;
    /**
     * The distance and calorie are floats for the same period, and they are not worked out from
     * the step count.
     */
    private float distance;
    private float calorie;

    public long getBeginDt() {
        return beginDt;
    }

    public void setBeginDt(long beginDt) {
        this.beginDt = beginDt;
    }

    public long getEndDt() {
        return endDt;
    }

    public void setEndDt(long endDt) {
        this.endDt = endDt;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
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
}
