// Stand-in for the LaYa USB meter SDK (cn.velmeria.mobile.layasdk.usblib): one reading.
package cn.velmeria.mobile.layasdk.usblib.model;

public class DataInfo {
    /** 1 blood glucose, 2 cholesterol, 3 triglyceride, 4 uric acid (mg/dL as the meter sends it). */
    private final int dataType;
    private final float data;

    public DataInfo(int dataType, float data) {
        this.dataType = dataType;
        this.data = data;
    }

    public int getDataType() {
        return dataType;
    }

    public float getData() {
        return data;
    }
}
