package cn.velmeria.health.entity;

/**
 * A notice of new data: how many readings a device sent for the user between beginDt and endDt, and whether they were pulled.
 */
public class NewDataInfo {
    private int userId;
    private int deviceId;
    private long beginDt;
    private long endDt;
    private int dataCount;
    private int isPull;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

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

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getIsPull() {
        return isPull;
    }

    public void setIsPull(int isPull) {
        this.isPull = isPull;
    }
}
