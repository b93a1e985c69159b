/*
 * Callback contract with one notification method that takes no arguments and returns nothing.
 */
package cn.velmeria.health.manager.gdlocation;

public interface OnLocationCompleteListener {
    public void onLocationCompleteListener();
}
