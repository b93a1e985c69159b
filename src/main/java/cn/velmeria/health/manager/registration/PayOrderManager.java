/*
 * Pays, reads, cancels and deletes orders, and keeps a list of OnOrderStateChangeListener objects
 * that hear each change it made. Payment goes to PayManager with an order type and a starting
 * unpaid state, while the detail, cancel and delete calls each build a private requester and
 * execute it. On a pay, cancel or delete result, the registered listeners are told first, from a
 * copy of the list, and the caller's listener last, so screens watching the order are already
 * updated when the caller reacts. Only success results reach the registered listeners; failures go
 * to the caller alone.
 */
package cn.velmeria.health.manager.registration;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.GZOrderDetail;
import cn.velmeria.health.manager.mine.pay.OnPayResultListener;
import cn.velmeria.health.manager.mine.pay.PayManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders and their payment: pays registration orders and the other (mall, clinic, inquiry)
 * orders through PayManager, reads, cancels and deletes registration orders, and tells the
 * listeners of every change it made.
 */
public class PayOrderManager {

    /** Alipay "1", WeChat Pay "2". */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PayManager.PAY_WAY_ALIPAY, PayManager.PAY_WAY_WECHAT})
    public @interface PayWay {
    }

    public static final int ORDER_STATE_WAITING = 1;
    public static final int ORDER_STATE_CANCELED = 2;
    public static final int ORDER_STATE_SUCCESS = 4;
    public static final int ORDER_STATE_FINISHED = 5;

    /** A registration order: waiting (1), cancelled (2), booked (4), finished (5). */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ORDER_STATE_WAITING, ORDER_STATE_CANCELED, ORDER_STATE_SUCCESS, ORDER_STATE_FINISHED})
    public @interface OrderState {
    }

    /**
     * PayState and JsPayState number the same ideas differently: paid is 0 here but 4 in
     * JsPayState, unpaid 2 here but 1 there, so a pay result must be read with the kind of order
     * that produced it.
     */
    public static final int PAY_STATE_PAID = 0;
    public static final int PAY_STATE_UNPAID = 2;
    public static final int PAY_STATE_CONFIRMING = 3;
    public static final int PAY_STATE_PAYING = 4;
    public static final int PAY_STATE_REFUNDING = 5;

    /**
     * A registration order's pay state: paid (0), unpaid (2), paid and being confirmed (3), being
     * paid (4), waiting for a refund (5), and the refund and offline states the server reports.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PAY_STATE_PAID, PAY_STATE_UNPAID, PAY_STATE_CONFIRMING, PAY_STATE_PAYING, PAY_STATE_REFUNDING})
    public @interface PayState {
    }

    public static final int JS_PAY_STATE_UNPAID = 1;
    public static final int JS_PAY_STATE_FAILED = 2;
    public static final int JS_PAY_STATE_CONFIRMING = 3;
    public static final int JS_PAY_STATE_PAID = 4;

    /** The pay state of the other orders: unpaid (1), failed (2), paid and being confirmed (3), paid (4). */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({JS_PAY_STATE_UNPAID, JS_PAY_STATE_FAILED, JS_PAY_STATE_CONFIRMING, JS_PAY_STATE_PAID})
    public @interface JsPayState {
    }

    /**
     * Every pay and fee call goes through this field; it must be set before the first of them, or
     * they throw NullPointerException.
     */
    @HApplication.Manager
    private PayManager payManager;
    /**
     * A listener added twice is kept twice and hears each change twice; remove drops one copy per
     * call.
     */
    private final List<OnOrderStateChangeListener> listeners = new ArrayList<>();

    public void addOnOrderStateChangeListener(OnOrderStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnOrderStateChangeListener(OnOrderStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes straight through to PayManager; the rate is not cached here.
     */
    public void getPayServiceFeeRate(OnResultListener<GetPayServiceFeeRate.ServiceFeeRate> listener) {
        payManager.getServiceFeeRate(listener);
    }

    /**
     * Pays a mall, clinic or inquiry order (fee in fen). The listener gets the order's JsPayState
     * (3 and 4: paid), or -1 when the server could not be reached.
     */
    public void commonPayOrder(Context context, @PayWay String payWay, String fee, final String orderNo,
                               final OnPayResultListener listener) {
        // Starts from JS_PAY_STATE_UNPAID in the JsPayState numbering, where registrationPayOrder
        // passes PAY_STATE_UNPAID instead.
        payManager.pay(payWay, PayManager.ORDER_TYPE_COMMON, orderNo, fee, JS_PAY_STATE_UNPAID, new OnPayResultListener() {
            @Override
            public void onPayResult(int result) {
                // Only a paid result (3 or 4) is broadcast; unpaid (1), failed (2) and -1 reach
                // the caller alone.
                if (result == JS_PAY_STATE_CONFIRMING || result == JS_PAY_STATE_PAID) {
                    // Iterates over a copy, so a listener that removes itself inside the callback
                    // does not break the loop with ConcurrentModificationException.
                    for (OnOrderStateChangeListener l : new ArrayList<>(listeners)) {
                        l.onOrderPayStateChange(orderNo, result);
                    }
                }
                // Called after the broadcast, whatever the result.
                listener.onPayResult(result);
            }
        });
    }

    /**
     * Pays a registration order (fee in fen). The listener gets the order's PayState (0: paid, 3:
     * being confirmed, 5: refunding), or -1 when the server could not be reached.
     */
    public void registrationPayOrder(Context context, String payWay, String fee, final String orderId,
                                     final OnPayResultListener listener) {
        payManager.pay(payWay, PayManager.ORDER_TYPE_REGISTRATION, orderId, fee, PAY_STATE_UNPAID, new OnPayResultListener() {
            @Override
            public void onPayResult(int result) {
                // Skips -1 and any other negative code, and unpaid (2). For example, 3 reports
                // only the pay state, while 0 also marks the order booked.
                if (result >= 0 && result != PAY_STATE_UNPAID) {
                    for (OnOrderStateChangeListener l : new ArrayList<>(listeners)) {
                        l.onOrderPayStateChange(orderId, result);
                        // A paid order (0) also becomes ORDER_STATE_SUCCESS (4), reported to each
                        // listener right after its pay state.
                        if (result == PAY_STATE_PAID) {
                            l.onOrderStateChange(orderId, ORDER_STATE_SUCCESS);
                        }
                    }
                }
                listener.onPayResult(result);
            }
        });
    }

    public void getOrderDetail(String orderId, OnResultListener<GZOrderDetail> listener) {
        // No broadcast: reading a detail changes nothing.
        new OrderDetailRequester(orderId, listener).execute();
    }

    /** Cancels a registration order; a failure carries the server's message. */
    public void cancelOrder(final String orderId, final OnResultListener<String> listener) {
        // Cancel and delete share OrderOperateRequester and differ only in this URL suffix and in
        // which listener method is called on success.
        new OrderOperateRequester("registration/gz/order/cancel", orderId, new OnResultListener<String>() {
            @Override
            public void onResult(int code, String msg) {
                // Only code 0 marks the order cancelled (2); on any failure the listeners stay
                // untouched and only the caller sees the message.
                if (code == 0) {
                    for (OnOrderStateChangeListener l : new ArrayList<>(listeners)) {
                        l.onOrderStateChange(orderId, ORDER_STATE_CANCELED);
                    }
                }
                listener.onResult(code, msg);
            }
        }).execute();
    }

    /** Deletes a cancelled or finished registration order; a failure carries the server's message. */
    public void deleteOrder(final String orderId, final OnResultListener<String> listener) {
        new OrderOperateRequester("registration/gz/order/delete", orderId, new OnResultListener<String>() {
            @Override
            public void onResult(int code, String msg) {
                // On code 0 only, listeners hear onOrderDelete rather than a state value.
                if (code == 0) {
                    for (OnOrderStateChangeListener l : new ArrayList<>(listeners)) {
                        l.onOrderDelete(orderId);
                    }
                }
                listener.onResult(code, msg);
            }
        }).execute();
    }

    /**
     * Posts order_id to registration/gz/order/detail and maps the info object of the answer into
     * GZOrderDetail.
     */
    private static class OrderDetailRequester extends BaseHwpRequester<GZOrderDetail> {
        private final String orderId;

        OrderDetailRequester(String orderId, OnResultListener<GZOrderDetail> listener) {
            super(listener);
            this.orderId = orderId;
        }

        @Override
        public String getUrlSuffix() {
            return "registration/gz/order/detail";
        }

        @Override
        public GZOrderDetail onDumpData(JSONObject json) throws JSONException {
            // getJSONObject throws JSONException when info is missing or not an object, instead of
            // handing null to JsonHelper.
            return JsonHelper.toObject(json.getJSONObject("info"), GZOrderDetail.class);
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            jsonObject.put("order_id", orderId);
            return jsonObject;
        }
    }

    /**
     * One requester for every order action whose answer is a message; the suffix given to the
     * constructor selects the action.
     */
    private static class OrderOperateRequester extends BaseHwpRequester<String> {
        private final String suffix;
        private final String orderId;

        OrderOperateRequester(String suffix, String orderId, OnResultListener<String> listener) {
            super(listener);
            this.suffix = suffix;
            this.orderId = orderId;
        }

        @Override
        public String getUrlSuffix() {
            return suffix;
        }

        @Override
        public String onDumpData(JSONObject json) throws JSONException {
            // Success and error both yield the msg text, so the caller's listener gets the
            // server's message either way; optString gives an empty string when msg is missing.
            return json.optString("msg");
        }

        @Override
        public String onDumpErrorData(JSONObject json) throws JSONException {
            return json.optString("msg");
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            jsonObject.put("order_id", orderId);
            return jsonObject;
        }
    }
}
