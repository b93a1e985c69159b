package cn.velmeria.health.manager.registration;

/**
 * Hears the result of cancelling an order: retCode is the request's code and clinicStatus the
 * hospital's answer (0 when it took the cancel, -1 when it did not).
 */
public interface CancelOrderCallback {
    void onResult(int retCode, int clinicStatus);
}
