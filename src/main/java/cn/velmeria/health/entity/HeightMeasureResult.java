/*
 * Adds the measured height, as a whole number, to the fields MeasureResultBase holds.
 */
package cn.velmeria.health.entity;

/**
 * A height measuring in cm.
 */
public class HeightMeasureResult extends MeasureResultBase {
    private int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
