package cn.velmeria.health.manager.av.video;

/**
 * Hears the patient's place in a doctor's waiting queue change (zero-based order).
 */
public interface OnVideoTaskChangeListener {
    void onOrderChange(int doctorId, int order);
}
