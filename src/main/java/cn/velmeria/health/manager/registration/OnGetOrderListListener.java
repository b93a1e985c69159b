package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.OrderList;

/**
 * Hears one page of the user's orders: resultId 0 with the page, else the server's code and null.
 */
public interface OnGetOrderListListener {
    void onComplete(int resultId, ListData<OrderList> data);
}
