/*
 * Fetches the user's order list and order details, sends cancel and delete operations, and
 * broadcasts order state changes to registered OnOrderStateChangeListener objects. Listeners sit
 * in a plain list: add appends, remove takes out one equal entry, and every notification walks the
 * list in insertion order. Cancel and delete notify listeners themselves after a success code.
 * Payment, creation and other changes reach listeners only when outside code calls onOrderPayed,
 * onOrderCreated or onOrderChanged, as HealthMarketManager does after a goods exchange.
 */
package cn.velmeria.health.manager.mine.market;

import android.support.annotation.NonNull;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.mine.market.model.UserOrderInfo;
import cn.velmeria.health.manager.mine.market.model.UserOrderListInfo;
import cn.velmeria.health.manager.mine.market.requester.MyOrderDetailRequester;
import cn.velmeria.health.manager.mine.market.requester.MyOrderListRequester;
import cn.velmeria.health.manager.mine.market.requester.OrderOperateRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class UserOrderManager extends BaseManager {
    /**
     * The list is not synchronized and is iterated directly. Registration and notification
     * therefore belong on one thread, and a callback must not add or remove listeners while the
     * ArrayList iterator is walking the list.
     */
    private List<OnOrderStateChangeListener> orderStateListeners = new ArrayList<>();

    public interface OnOrderStateChangeListener {
        void onOrderDeleted(UserOrderInfo orderInfo);

        void onOrderCanceled(UserOrderInfo orderInfo);

        void onOrderPayed(String orderId);

        void onOrderCreated(UserOrderInfo orderInfo);

        void onOrderChanged(UserOrderInfo orderInfo);
    }

    @Override
    public void onManagerCreate(HApplication application) {
    }

    public void getMyOrderList(int currentPage, int pageSize, @NonNull OnResultListener<UserOrderListInfo> listener) {
        new MyOrderListRequester(currentPage, pageSize, new OnResultListener<UserOrderListInfo>() {
            @Override
            public void onResult(int code, UserOrderListInfo result) {
                onOrderListResult(code, result);
            }

            public void onOrderListResult(int code, UserOrderListInfo userOrderListInfo) {
                // Code 0 with a null result takes the else branch, so the caller sees (0, null).
                if (code == 0 && null != userOrderListInfo) {
                    listener.onResult(0, userOrderListInfo);
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void getOrderDetail(String orderId, @NonNull OnResultListener<UserOrderInfo> listener) {
        new MyOrderDetailRequester(orderId, new OnResultListener<UserOrderInfo>() {
            @Override
            public void onResult(int code, UserOrderInfo result) {
                onOrderDetailResult(code, result);
            }

            public void onOrderDetailResult(int code, UserOrderInfo userOrderInfo) {
                if (code == 0 && null != userOrderInfo) {
                    listener.onResult(0, userOrderInfo);
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void deleteOrder(UserOrderInfo orderInfo, @NonNull OnResultListener<UserOrderInfo> listener) {
        // "2" is the operation string this manager sends for delete; cancelOrder sends "1" through
        // the same requester. orderInfo must be non-null, since its id is read before the request
        // starts.
        new OrderOperateRequester(orderInfo.getOrderId(), "2", new OnResultListener<UserOrderInfo>() {
            @Override
            public void onResult(int code, UserOrderInfo result) {
                onOrderDeleteResult(code, result);
            }

            public void onOrderDeleteResult(int code, UserOrderInfo orderInfo) {
                // Only the code is checked. On code 0 the caller and then each listener receive
                // the requester's result, which may be null. That result is not the orderInfo
                // argument, because the inner parameter shadows it.
                if (code == 0) {
                    listener.onResult(0, orderInfo);
                    for (OnOrderStateChangeListener stateChangeListener : orderStateListeners) {
                        stateChangeListener.onOrderDeleted(orderInfo);
                    }
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void cancelOrder(UserOrderInfo orderInfo, @NonNull OnResultListener<UserOrderInfo> listener) {
        new OrderOperateRequester(orderInfo.getOrderId(), "1", new OnResultListener<UserOrderInfo>() {
            @Override
            public void onResult(int code, UserOrderInfo result) {
                onOrderCancelResult(code, result);
            }

            public void onOrderCancelResult(int code, UserOrderInfo orderInfo) {
                // As with delete, only code 0 is required. The caller is told first, then every
                // listener gets onOrderCanceled with the requester's result, not the argument.
                if (code == 0) {
                    listener.onResult(0, orderInfo);
                    for (OnOrderStateChangeListener stateChangeListener : orderStateListeners) {
                        stateChangeListener.onOrderCanceled(orderInfo);
                    }
                } else {
                    listener.onResult(code, null);
                }
            }
        }).execute();
    }

    public void onOrderChanged(UserOrderInfo orderInfo) {
        for (OnOrderStateChangeListener stateChangeListener : orderStateListeners) {
            stateChangeListener.onOrderChanged(orderInfo);
        }

    }

    /**
     * Carries only the id, so listeners holding an order must match it by id themselves.
     */
    public void onOrderPayed(String orderId) {
        for (OnOrderStateChangeListener stateChangeListener : orderStateListeners) {
            stateChangeListener.onOrderPayed(orderId);
        }

    }

    /**
     * Called by HealthMarketManager after a successful goods exchange, with the order from the
     * exchange reply.
     */
    public void onOrderCreated(UserOrderInfo orderInfo) {
        for (OnOrderStateChangeListener stateChangeListener : orderStateListeners) {
            stateChangeListener.onOrderCreated(orderInfo);
        }
    }

    /**
     * Duplicates are not rejected. A listener added twice hears each event twice, and one remove
     * call takes out only its first entry.
     */
    public void addOnOrderStateChangeListener(OnOrderStateChangeListener listener) {
        orderStateListeners.add(listener);
    }

    public void removeOnOrderChangeListener(OnOrderStateChangeListener listener) {
        orderStateListeners.remove(listener);
    }
}
