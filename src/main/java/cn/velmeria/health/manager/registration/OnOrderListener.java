package cn.velmeria.health.manager.registration;

/**
 * Hears the result of placing a walk-in order: resultId 0 on success, RegResultId.ORDER_FULL when
 * the shift is full, else the server's code.
 */
public interface OnOrderListener {
    void onComplete(int resultId);
}
