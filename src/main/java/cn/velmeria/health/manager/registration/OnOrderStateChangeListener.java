package cn.velmeria.health.manager.registration;

/**
 * Hears of changes to an order that PayOrderManager made: paid, cancelled, deleted.
 */
public interface OnOrderStateChangeListener {
    void onOrderStateChange(String orderId, int orderState);

    /** The order's new pay state: PayState for registration orders, JsPayState for the others. */
    void onOrderPayStateChange(String orderId, int payState);

    void onOrderDelete(String orderId);
}
