package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * One stored reading as the records and result screens show it: its type code (1 blood pressure, 4 heart rate, 5 blood sugar, ...), its
 * measure time, the server's rating of it (colour code, position in the range as a fraction, short and range description) and
 * whether its upload failed.
 */
public class BaseMeasureResult implements Serializable {
    private int type;
    private long insertDt;
    private int colorValue;
    private float colorValuePer;
    private String shortDesc = "";
    private String rangeDesc = "";
    private boolean uploadFailed;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(long insertDt) {
        this.insertDt = insertDt;
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }

    public float getColorValuePer() {
        return colorValuePer;
    }

    public void setColorValuePer(float colorValuePer) {
        this.colorValuePer = colorValuePer;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getRangeDesc() {
        return rangeDesc;
    }

    public void setRangeDesc(String rangeDesc) {
        this.rangeDesc = rangeDesc;
    }

    public boolean isUploadFailed() {
        return uploadFailed;
    }

    public void setUploadFailed(boolean uploadFailed) {
        this.uploadFailed = uploadFailed;
    }
}
