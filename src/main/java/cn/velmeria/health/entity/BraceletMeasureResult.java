/*
 * Carries one bracelet upload on top of MeasureResultBase: a step total, the raw step segments,
 * sleep durations and times, and when it was uploaded. Text fields start as empty strings rather
 * than null, and nothing here parses the segment JSON or the sleep times.
 */
package cn.velmeria.health.entity;

/**
 * A bracelet sync: the step count with its segments as JSON text, last night's sleep (hours, start and end as text) and the
 * upload time.
 */
public class BraceletMeasureResult extends MeasureResultBase {
    private int stepCount;
    /**
     * Kept as unparsed JSON text; an empty string means no segments were stored, and readers must
     * parse it themselves.
     */
    private String stepSegmentDatas = "";
    /**
     * Sleep durations are floats so part hours survive, e.g. 7.5 for seven and a half hours.
     */
    private float sleepTime;
    private float deepSleepTime;
    /**
     * Start and end stay as text; no date parsing or ordering check is done here.
     */
    private String sleepStartDt = "";
    private String sleepEndDt = "";
    /**
     * A plain long with no unit conversion in this class.
     */
    private long uploadDt;

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public String getStepSegmentDatas() {
        return stepSegmentDatas;
    }

    public void setStepSegmentDatas(String stepSegmentDatas) {
        this.stepSegmentDatas = stepSegmentDatas;
    }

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

    public String getSleepStartDt() {
        return sleepStartDt;
    }

    public void setSleepStartDt(String sleepStartDt) {
        this.sleepStartDt = sleepStartDt;
    }

    public String getSleepEndDt() {
        return sleepEndDt;
    }

    public void setSleepEndDt(String sleepEndDt) {
        this.sleepEndDt = sleepEndDt;
    }

    public long getUploadDt() {
        return uploadDt;
    }

    public void setUploadDt(long uploadDt) {
        this.uploadDt = uploadDt;
    }
}
