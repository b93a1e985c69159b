package cn.velmeria.health.entity;

/**
 * The step count a bracelet reported on one day (syncDt) and whether that day's sync is complete.
 */
public class StepSyncInfo {
    private int userId;
    private String syncDt;
    private int stepNum;
    private int isSyncComplete;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSyncDt() {
        return syncDt;
    }

    public void setSyncDt(String syncDt) {
        this.syncDt = syncDt;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public int getIsSyncComplete() {
        return isSyncComplete;
    }

    public void setIsSyncComplete(int isSyncComplete) {
        this.isSyncComplete = isSyncComplete;
    }
}
