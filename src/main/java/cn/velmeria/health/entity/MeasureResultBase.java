package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * What one measuring produced, before it is saved: the device type it came from, the record type and the measure time.
 */
public class MeasureResultBase implements Serializable {
    private int deviceType;
    private int recoderType;
    private long measureDt;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getRecoderType() {
        return recoderType;
    }

    public void setRecoderType(int recoderType) {
        this.recoderType = recoderType;
    }

    public long getMeasureDt() {
        return measureDt;
    }

    public void setMeasureDt(long measureDt) {
        this.measureDt = measureDt;
    }
}
