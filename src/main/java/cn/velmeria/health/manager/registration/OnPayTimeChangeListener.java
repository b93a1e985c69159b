package cn.velmeria.health.manager.registration;

/**
 * Told every second how many seconds have passed on a pay countdown's timer (PayTimeManager).
 */
public interface OnPayTimeChangeListener {
    void onPayTimeChange(int seconds);
}
