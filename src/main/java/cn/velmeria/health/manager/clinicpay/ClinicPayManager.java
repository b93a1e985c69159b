package cn.velmeria.health.manager.clinicpay;

import android.support.annotation.NonNull;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.clinicpay.model.ClinicHospitalInfo;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayRecordInfo;
import cn.velmeria.health.manager.clinicpay.model.UnPaidRecipesInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clinic pay (paying a hospital visit's recipes online): the hospitals that take it, a visit's
 * unpaid recipes, making a pay order of them, and reading, listing, cancelling and deleting the
 * user's orders. Order changes (a cancel, a payment, a timeout seen by a screen) go to the
 * registered listeners.
 */
public class ClinicPayManager extends BaseManager {

    public interface OnOrderChangeListener {
        void onOrderChanged(ClinicPayOrderInfo orderInfo);

        void onOrderDeleted(ClinicPayOrderInfo orderInfo);
    }

    private final List<OnOrderChangeListener> orderChangeListeners = new ArrayList<>();

    @Override
    public void onManagerCreate(HApplication application) {
    }

    public void addOnOrderChangeListener(OnOrderChangeListener listener) {
        orderChangeListeners.add(listener);
    }

    public void removeOnOrderChangeListener(OnOrderChangeListener listener) {
        orderChangeListeners.remove(listener);
    }

    /** Tells the listeners that an order's state changed. */
    public void onOrderChanged(ClinicPayOrderInfo orderInfo) {
        for (OnOrderChangeListener listener : new ArrayList<>(orderChangeListeners)) {
            listener.onOrderChanged(orderInfo);
        }
    }

    private void onOrderDeleted(ClinicPayOrderInfo orderInfo) {
        for (OnOrderChangeListener listener : new ArrayList<>(orderChangeListeners)) {
            listener.onOrderDeleted(orderInfo);
        }
    }

    public void getClinicHospitalList(@NonNull OnResultListener<ClinicHospitalInfo> listener) {
        new Requester<ClinicHospitalInfo>("clinic/hospital/list", listener) {
            @Override
            public ClinicHospitalInfo onDumpData(JSONObject json) throws JSONException {
                return JsonHelper.toObject(json.getJSONObject("info"), ClinicHospitalInfo.class);
            }
        }.execute();
    }

    /** The unpaid recipes of the registration (visit) regId at the hospital. */
    public void getNonPaymentRecipesInfo(final int hospitalId, final String regId,
                                         @NonNull OnResultListener<UnPaidRecipesInfo> listener) {
        new Requester<UnPaidRecipesInfo>("clinic/recipe/unpaid", listener) {
            @Override
            public UnPaidRecipesInfo onDumpData(JSONObject json) throws JSONException {
                return JsonHelper.toObject(json.getJSONObject("info"), UnPaidRecipesInfo.class);
            }

            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("hospital_id", hospitalId);
                jsonObject.put("reg_id", regId);
                return jsonObject;
            }
        }.execute();
    }

    /** Makes a pay order of the chosen recipes of the visit; the listener gets the new order. */
    public void doClinicPayOrder(final UnPaidRecipesInfo unPaidInfo, final List<String> recipeIds,
                                 @NonNull OnResultListener<ClinicPayOrderInfo> listener) {
        new OrderRequester("clinic/order/create", listener) {
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("hospital_id", unPaidInfo.getHospitalId());
                jsonObject.put("reg_id", unPaidInfo.getRegId());
                jsonObject.put("recipe_ids", new JSONArray(recipeIds));
                return jsonObject;
            }
        }.execute();
    }

    public void getClinicPayOrderDetail(final String orderId, @NonNull OnResultListener<ClinicPayOrderInfo> listener) {
        new OrderRequester("clinic/order/detail", listener) {
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("order_id", orderId);
                return jsonObject;
            }
        }.execute();
    }

    /**
     * After the payment screen reported success: reads the order again from the server (which
     * knows whether it was paid), tells the listeners and hands the order on.
     */
    public void onPaySuccess(ClinicPayOrderInfo orderInfo, @NonNull final OnResultListener<ClinicPayOrderInfo> listener) {
        getClinicPayOrderDetail(orderInfo.getOrderId(), new OnResultListener<ClinicPayOrderInfo>() {
            @Override
            public void onResult(int code, ClinicPayOrderInfo order) {
                if (code == 0) {
                    onOrderChanged(order);
                }
                listener.onResult(code, order);
            }
        });
    }

    /**
     * Cancels a waiting order. On success the given order takes the server's state (so a screen
     * holding it can redraw from it) and the listeners are told.
     */
    public void cancelClinicPayOrder(final ClinicPayOrderInfo orderInfo, @NonNull final OnResultListener<ClinicPayOrderInfo> listener) {
        new OrderRequester("clinic/order/cancel", new OnResultListener<ClinicPayOrderInfo>() {
            @Override
            public void onResult(int code, ClinicPayOrderInfo order) {
                if (code == 0) {
                    orderInfo.setOrderStatus(order.getOrderStatus());
                    orderInfo.setOrderTig(order.getOrderTig());
                    orderInfo.setSurplusPayDt(order.getSurplusPayDt());
                    onOrderChanged(orderInfo);
                }
                listener.onResult(code, order);
            }
        }) {
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("order_id", orderInfo.getOrderId());
                return jsonObject;
            }
        }.execute();
    }

    /** Deletes an order that is no longer waiting; the listener gets the server's answer. */
    public void deleteClinicPayOrder(final ClinicPayOrderInfo orderInfo, @NonNull final OnResultListener<JSONObject> listener) {
        new Requester<JSONObject>("clinic/order/delete", new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject json) {
                if (code == 0) {
                    onOrderDeleted(orderInfo);
                }
                listener.onResult(code, json);
            }
        }) {
            @Override
            public JSONObject onDumpData(JSONObject json) throws JSONException {
                return json;
            }

            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("order_id", orderInfo.getOrderId());
                return jsonObject;
            }
        }.execute();
    }

    /** One page (from 1) of the user's orders, newest first; -102 when the page has none. */
    public void getClinicPayRecordList(final int pageSize, final int page,
                                       @NonNull OnResultListener<List<ClinicPayRecordInfo>> listener) {
        new Requester<List<ClinicPayRecordInfo>>("clinic/order/list", listener) {
            @Override
            public List<ClinicPayRecordInfo> onDumpData(JSONObject json) throws JSONException {
                return JsonHelper.toList(json.getJSONArray("list"), ClinicPayRecordInfo.class);
            }

            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("page_index", page);
                jsonObject.put("page_size", pageSize);
                return jsonObject;
            }
        }.execute();
    }

    private abstract static class Requester<T> extends BaseHwpRequester<T> {
        private final String suffix;

        Requester(String suffix, OnResultListener<T> listener) {
            super(listener);
            this.suffix = suffix;
        }

        @Override
        public String getUrlSuffix() {
            return suffix;
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            return jsonObject;
        }
    }

    /** Answers {"info": order}. */
    private static class OrderRequester extends Requester<ClinicPayOrderInfo> {
        OrderRequester(String suffix, OnResultListener<ClinicPayOrderInfo> listener) {
            super(suffix, listener);
        }

        @Override
        public ClinicPayOrderInfo onDumpData(JSONObject json) throws JSONException {
            return JsonHelper.toObject(json.getJSONObject("info"), ClinicPayOrderInfo.class);
        }
    }
}
