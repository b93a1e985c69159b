/*
 * Paged list of the user's orders with pull-to-refresh and load-more. orderList is the local copy,
 * and the adapter is refreshed from it after every change. Pages of 10 come from UserOrderManager:
 * a refresh requests page 1 and replaces the list, while load-more requests currentPage + 1 and
 * appends. An order-state listener, registered in onCreate and removed in onDestroy, patches the
 * list by order id when orders are canceled, changed, deleted, created or paid elsewhere.
 */
package cn.velmeria.health.ui.mine.score.market.myorder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.mine.market.UserOrderManager;
import cn.velmeria.health.manager.mine.market.model.UserOrderInfo;
import cn.velmeria.health.manager.mine.market.model.UserOrderListInfo;
import cn.velmeria.health.ui.adapter.MyOrderListAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表界面
 */
public class MyOrderListUI extends BaseActivity{
    @FindViewById(R.id.my_order_list_no_data)
    private View noDataView;
    @FindViewById(R.id.my_order_list_net_error)
    private TextView netErrorText;
    @FindViewById(R.id.my_order_list)
    private PullRefreshView orderListView;
    @HApplication.Manager
    private UserOrderManager orderManager;

    private MyOrderListAdapter adapter;
    private List<UserOrderInfo> orderList;
    /**
     * Last page that loaded successfully. It changes only on success, so a failed load-more asks
     * for the same next page again.
     */
    private int currentPage=1;
    /**
     * Also the end-of-data threshold: a page with fewer items than this is treated as the last
     * one.
     */
    private int pageSize=10;

    private OnLoadMoreListener loadMoreListener=new OnLoadMoreListener() {
        @Override
        public void onLoadMore(PullRefreshView view) {
            // For example, after pages 1 and 2 have loaded, currentPage is 2 and this requests
            // page 3.
            loadOrders(false,currentPage+1);
        }
    };

    private OnPullRefreshListener pullRefreshListener=new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView view) {
            loadOrders(true,1);
        }
    };

    private UserOrderManager.OnOrderStateChangeListener orderStateListener=new UserOrderManager.OnOrderStateChangeListener() {
        @Override
        public void onOrderCanceled(UserOrderInfo orderInfo) {
            // The scan keeps the last matching index when ids repeat.
            int index=-1;
            for(int i=0;i<orderList.size();i++){
                if(orderList.get(i).getOrderId().equals(orderInfo.getOrderId())){
                    index=i;
                }
            }
            if(index!=-1){
                // Inserting at index and then removing index + 1 replaces the entry in place. For
                // example, updating B in [A, B, C] gives [A, B', B, C], then [A, B', C].
                orderList.add(index,orderInfo);
                orderList.remove(index+1);
                adapter.changeItems(orderList);
            }
        }

        @Override
        public void onOrderDeleted(UserOrderInfo orderInfo) {
            // Removes only the first match. The break also stops the for-each loop before it
            // continues over a list it has just changed. The adapter is refreshed even when
            // nothing matched.
            for(UserOrderInfo order:orderList){
                if(order.getOrderId().equals(orderInfo.getOrderId())){
                    orderList.remove(order);
                    break;
                }
            }
            adapter.changeItems(orderList);
        }

        @Override
        public void onOrderChanged(UserOrderInfo orderInfo) {
            int index=-1;
            for(int i=0;i<orderList.size();i++){
                if(orderList.get(i).getOrderId().equals(orderInfo.getOrderId())){
                    index=i;
                }
            }
            if(index!=-1){
                orderList.add(index,orderInfo);
                orderList.remove(index+1);
                adapter.changeItems(orderList);
            }
        }

        @Override
        public void onOrderCreated(UserOrderInfo orderInfo) {
            // New orders go to the top of the list.
            orderList.add(0,orderInfo);
            adapter.changeItems(orderList);
        }

        @Override
        public void onOrderPayed(String orderId) {
            // The paid notice carries only an order id, so the full order is fetched first.
            showIndeterminateProgressDialog();
            orderManager.getOrderDetail(orderId, new OnResultListener<UserOrderInfo>() {
                @Override
                public void onResult(int code, UserOrderInfo result) {
                    handleOrderDetail(code, result);
                }

                public void handleOrderDetail(int code,UserOrderInfo userOrderInfo){
                    dismissIndeterminateProgressDialog();

                    if(code==0){
                        // Walks backwards so that removing by index does not skip entries. Every
                        // copy is removed and the fresh order is reinserted at the top, which
                        // moves a paid order to the first position. On failure the list is left
                        // unchanged.
                        for(int i=orderList.size()-1;i>=0;i--){
                            if(orderList.get(i).getOrderId().equals(userOrderInfo.getOrderId())){
                                orderList.remove(i);
                            }
                        }
                        orderList.add(0,userOrderInfo);
                        adapter.changeItems(orderList);
                    }
                }
            });
        }
    };

    private MyOrderListAdapter.OnOrderClickListener orderClickListener=new MyOrderListAdapter.OnOrderClickListener() {
        @Override
        public void onItemClick(UserOrderInfo userOrderInfo) {
            OrderDetailUI.startActivity(getContext(),userOrderInfo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_list_ui);
        ViewInjecter.inject(this);

        initAdapter();
        bindListeners();
        startRefresh();
    }

    private void initAdapter() {
        adapter=new MyOrderListAdapter(getContext());
        orderListView.setAdapter(adapter);
        orderListView.setOnLoadMoreListener(loadMoreListener);
        orderListView.setOnPullRefreshListener(pullRefreshListener);
        // Load-more stays off until a full page has arrived.
        orderListView.setLoadMoreEnable(false);
        orderListView.setPullRefreshEnable(true);

        orderList=new ArrayList<>();
    }

    private void bindListeners() {
        orderManager.addOnOrderStateChangeListener(orderStateListener);
        adapter.setOnOrderClickListener(orderClickListener);
    }

    private void startRefresh() {
        orderListView.startPullRefresh();
    }

    private void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.GONE);
    }

    private void showNetError(){
        netErrorText.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    private void loadOrders(final boolean isRefresh, final int page) {
        // With no network, the error text is shown and whichever indicator is running is stopped;
        // the loaded data is kept.
        if(!NetworkManager.hasNet()){
            showNetError();
            if(isRefresh){
                orderListView.stopPullRefresh();
            }else{
                orderListView.stopLoadMore();
            }
            return;
        }

        orderManager.getMyOrderList(page, pageSize, new OnResultListener<UserOrderListInfo>() {
            @Override
            public void onResult(int code, UserOrderListInfo result) {
                handleOrderList(code, result);
            }

            public void handleOrderList(int code,UserOrderListInfo listResult){
                if(code==0){
                    // The page number is committed only once data for it has arrived.
                    currentPage=page;
                    if(isRefresh){
                        orderList.clear();
                    }
                    orderList.addAll(listResult.getUserOrderInfoList());
                    // For example, with pageSize 10 a page of 7 items is the last one: load-more
                    // is turned off and the adapter's footer flag is set to true.
                    if(listResult.getUserOrderInfoList().size()<pageSize){
                        orderListView.setLoadMoreEnable(false);
                        adapter.setShouldJudgeFooter(true);
                    }else{
                        orderListView.setLoadMoreEnable(true);
                        adapter.setShouldJudgeFooter(false);
                    }
                    adapter.changeItems(orderList);

                    // The no-data view depends on the adapter's contents after the update, not on
                    // the size of the page just received.
                    if(adapter.isEmpty()){
                        showNoData();
                    }else{
                        noDataView.setVisibility(View.GONE);
                        netErrorText.setVisibility(View.GONE);
                    }
                }else if(code==-102){
                    orderListView.setLoadMoreEnable(false);
                    if(adapter.isEmpty()){
                        showNoData();
                    }
                }else{
                    orderListView.setLoadMoreEnable(false);
                    showNoData();
                }

                // The running indicator is stopped in every branch, matching the kind of load that
                // was requested.
                if(isRefresh){
                    orderListView.stopPullRefresh();
                }else{
                    orderListView.stopLoadMore();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Here the listener is removed after super.onDestroy, through removeOnOrderChangeListener.
        orderManager.removeOnOrderChangeListener(orderStateListener);
    }
}
