package cn.velmeria.health.manager.mine.pay;

/**
 * Hears how a payment ended: the order's pay state as the server reports it after the pay
 * channel returned (see PayOrderManager.JsPayState and PayOrderManager.PayState).
 */
public interface OnPayResultListener {
    void onPayResult(int result);
}
