package cn.velmeria.health.manager.mine.pay;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.registration.GetPayServiceFeeRate;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.stub.pay.PayChannels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay channels (Alipay: pay way "1", WeChat Pay: pay way "2") and the server's side of a
 * payment: the fee rates, the pay request that the server signs for an order, and the order's pay
 * state that the server reports once the channel has answered. Only the server's word makes an
 * order paid; a channel that comes back without paying leaves it unpaid.
 */
public class PayManager {
    public static final String PAY_WAY_ALIPAY = "1";
    public static final String PAY_WAY_WECHAT = "2";

    /** Orders of the integral mall, the clinic and the doctors' inquiries. */
    public static final int ORDER_TYPE_COMMON = 1;
    /** Hospital registration orders. */
    public static final int ORDER_TYPE_REGISTRATION = 2;

    public void getServiceFeeRate(OnResultListener<GetPayServiceFeeRate.ServiceFeeRate> listener) {
        new GetPayServiceFeeRate(listener).execute();
    }

    public boolean checkAliPayInstall() {
        return PayChannels.isInstalled(PayChannels.ALIPAY);
    }

    public boolean isWxInstall() {
        return PayChannels.isInstalled(PayChannels.WECHAT);
    }

    public boolean isWxPaySupported() {
        return PayChannels.isPaySupported(PayChannels.WECHAT);
    }

    /**
     * Pays an order: the server makes the pay request for the order and fee (in fen), the channel
     * of the pay way is asked to pay it, and when the channel says it paid, the server is asked for
     * the order's pay state. The listener gets that state, unpaidState when the channel did not pay,
     * or -1 when the server could not be reached.
     */
    public void pay(final String payWay, final int orderType, final String orderNo, String fee, final int unpaidState,
             final OnPayResultListener listener) {
        new PrepayRequester(payWay, orderType, orderNo, fee, new OnResultListener<String>() {
            @Override
            public void onResult(int code, String payInfo) {
                if (code != 0) {
                    listener.onPayResult(-1);
                    return;
                }
                String channel = PAY_WAY_ALIPAY.equals(payWay) ? PayChannels.ALIPAY : PayChannels.WECHAT;
                if (PayChannels.pay(channel, payInfo) != PayChannels.RESULT_PAID) {
                    listener.onPayResult(unpaidState);
                    return;
                }
                new PayStateRequester(orderType, orderNo, new OnResultListener<Integer>() {
                    @Override
                    public void onResult(int code, Integer payState) {
                        listener.onPayResult(code == 0 ? payState : -1);
                    }
                }).execute();
            }
        }).execute();
    }

    private static class PrepayRequester extends BaseHwpRequester<String> {
        private final String payWay;
        private final int orderType;
        private final String orderNo;
        private final String fee;

        PrepayRequester(String payWay, int orderType, String orderNo, String fee, OnResultListener<String> listener) {
            super(listener);
            this.payWay = payWay;
            this.orderType = orderType;
            this.orderNo = orderNo;
            this.fee = fee;
        }

        @Override
        public String getUrlSuffix() {
            return "pay/prepay";
        }

        @Override
        public String onDumpData(JSONObject json) throws JSONException {
            return json.getString("pay_info");
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            jsonObject.put("pay_way", payWay);
            jsonObject.put("order_type", orderType);
            jsonObject.put("order_no", orderNo);
            jsonObject.put("fee", fee);
            return jsonObject;
        }
    }

    private static class PayStateRequester extends BaseHwpRequester<Integer> {
        private final int orderType;
        private final String orderNo;

        PayStateRequester(int orderType, String orderNo, OnResultListener<Integer> listener) {
            super(listener);
            this.orderType = orderType;
            this.orderNo = orderNo;
        }

        @Override
        public String getUrlSuffix() {
            return "pay/pay_state";
        }

        @Override
        public Integer onDumpData(JSONObject json) throws JSONException {
            return json.getInt("pay_state");
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            jsonObject.put("order_type", orderType);
            jsonObject.put("order_no", orderNo);
            return jsonObject;
        }
    }
}
