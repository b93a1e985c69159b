/*
 * Keeps a reading whose upload failed so that it can be sent again later: who and which device it
 * came from, its measure type and time, and the request JSON stored as text. It is a plain bean
 * with paired getters and setters, and none of them checks its input.
 */
package cn.velmeria.health.entity;

/**
 * A reading whose upload failed, kept with the request's JSON so that it can be sent again.
 */
public class PostFailedMeasureResult {
    private int userId;
    private int measureType;
    /**
     * The request body is kept as one string, so the retry can send it as it was stored without
     * building it again from the reading.
     */
    private String jsonData;
    /**
     * This is the reading's own measure time, kept apart from the time the upload is retried.
     */
    private long measureDt;
    /**
     * This is an int flag; its meaning comes from the code that sets it.
     */
    private int isNewData;
    private int deviceId;
    /**
     * The step data is held as text beside the JSON. Like the other strings, it is null until it
     * is set.
     */
    private String stepData;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getMeasureType() {
        return measureType;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public long getMeasureDt() {
        return measureDt;
    }

    public void setMeasureDt(long measureDt) {
        this.measureDt = measureDt;
    }

    public int getIsNewData() {
        return isNewData;
    }

    public void setIsNewData(int isNewData) {
        this.isNewData = isNewData;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getStepData() {
        return stepData;
    }

    public void setStepData(String stepData) {
        this.stepData = stepData;
    }
}
