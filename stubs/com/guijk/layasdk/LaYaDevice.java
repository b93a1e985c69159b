// Stand-in for the LaYa Bluetooth meter SDK (com.guijk.layasdk): the connected meter's measure state.
package com.guijk.layasdk;

public class LaYaDevice {
    /** 0 idle, 1 waiting for blood, 2 measuring, 3 result ready, 4 paper expired, 5 error, 6 restart needed. */
    private int state;
    /** Item of the result: -1 paper expired, 0 blood glucose, 1 uric acid, 2 triglyceride, 3 cholesterol. */
    private int type;
    /** The reading as the meter sends it (mg/dL). */
    private String result = "";

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getResult() {
        return result;
    }

    void set(int state, int type, String result) {
        this.state = state;
        this.type = type;
        this.result = result == null ? "" : result;
    }
}
