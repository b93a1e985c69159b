package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.registration.OrderDetail;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Hears the detail of one order: code 0 with the order, else the server's code and null.
 */
public interface GetOrderDetailCallback extends OnResultListener<OrderDetail> {
}
