/*
 * Shows a paged, pull-to-refresh list of the user's clinic payment records from ClinicPayManager.
 * A pull refresh loads page 1 and replaces recordList, and load-more appends page currentPage + 1.
 * Load-more stays enabled only after a full page. The screen registers for ClinicPayManager order
 * events while alive, patching the status of a shown record or removing it. A tap on a record
 * opens its ClinicOrderDetailUI.
 */
package cn.velmeria.health.ui.home.clinicpay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.clinicpay.ClinicPayManager;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayOrderInfo;
import cn.velmeria.health.manager.clinicpay.model.ClinicPayRecordInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.MyClinicPayOrderAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊支付订单列表
 */
public class MyClinicPayOrderListUI extends BaseActivity {

    @FindViewById(R.id.activity_clinic_pay_order_list_action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_clinic_pay_order_list_list_view)
    private PullRefreshView pullRefreshView;
    @FindViewById(R.id.activity_clinic_pay_order_list_no_data)
    private TextView noDataView;

    private MyClinicPayOrderAdapter orderAdapter;

    @HApplication.Manager
    private ClinicPayManager clinicPayManager;

    /**
     * Page length sent to the server; a result with exactly this many items is the only case that
     * enables load-more.
     */
    private final int pageSize = 10;
    /**
     * Last page loaded successfully; it moves only on success, so a failed load-more asks for the
     * same page next time.
     */
    private int currentPage = 1;

    /**
     * Working list given to the adapter; a pull refresh replaces it with the server's list and a
     * load-more appends to it.
     */
    private List<ClinicPayRecordInfo> recordList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clinic_pay_order_list_ui);
        ViewInjecter.inject(this);

        initView();
        registerListener();
        initData();
    }

    /**
     * 功能：初始化
     */
    public void initView() {
        orderAdapter = new MyClinicPayOrderAdapter(getContext());
        pullRefreshView.setAdapter(orderAdapter);
    }


    /**
     * 功能：事件监听
     */
    public void registerListener() {
        // Paired with removeOnOrderChangeListener in onDestroy, so ClinicPayManager stops calling
        // into this activity after it is destroyed.
        clinicPayManager.addOnOrderChangeListener(orderChangeListener);
        pullRefreshView.setOnPullRefreshListener(pullRefreshListener);
        pullRefreshView.setOnLoadMoreListener(loadMoreListener);
        orderAdapter.setOnClinicItemClickListener(itemClickListener);
    }


    /**
     * 功能：初始化数据
     */
    public void initData() {
        pullRefreshView.setPullRefreshEnable(true);
        // Load-more is off until a first full page arrives, so an empty or short first result
        // never offers more.
        pullRefreshView.setLoadMoreEnable(false);
        // Loading starts through the pull-refresh UI rather than a direct loadOrders call, and
        // pullRefreshListener requests page 1.
        pullRefreshView.startPullRefresh();

    }

    /**
     * 功能：加载我的门诊支付记录
     */
    private void loadOrders(boolean isPullDown, int orderPage) {
        clinicPayManager.getClinicPayRecordList(pageSize, orderPage, new OnResultListener<List<ClinicPayRecordInfo>>() {
            @Override
            public void onResult(int code, List<ClinicPayRecordInfo> list) {
                if (code == 0) {
                    // Recording the page only on success keeps the next load-more on the right
                    // page: after page 2 succeeds it asks for page 3.
                    currentPage = orderPage;
                    if (isPullDown) {
                        recordList = list;
                    } else {
                        recordList.addAll(list);
                    }

                    orderAdapter.changeItems(recordList);

                    // With pageSize 10, a result of 10 items turns load-more on and 7 items turns
                    // it off; an exact final page of 10 leaves it on until the next request
                    // returns -102.
                    if (list.size() == pageSize) {
                        pullRefreshView.setLoadMoreEnable(true);
                    } else {
                        pullRefreshView.setLoadMoreEnable(false);
                    }
                } else if (code == -102) {
                    // no more data
                    if (!isPullDown) {
                        pullRefreshView.setLoadMoreEnable(false);
                    }
                } else {
                    showToast(R.string.net_error);
                    // On a refresh error the old records stay but load-more is turned off, because
                    // currentPage may no longer match what is shown.
                    if (isPullDown) {
                        pullRefreshView.setLoadMoreEnable(false);
                    }
                }

                // Each path stops only the indicator it started, whatever the result code.
                if (isPullDown) {
                    pullRefreshView.stopPullRefresh();
                } else {
                    pullRefreshView.stopLoadMore();
                }

                // Runs after every result, so an error on the first load also shows the no-data
                // view.
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        if (recordList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    private ClinicPayManager.OnOrderChangeListener orderChangeListener = new ClinicPayManager.OnOrderChangeListener() {
        @Override
        public void onOrderChanged(ClinicPayOrderInfo orderInfo) {
            for (ClinicPayRecordInfo recordInfo : recordList) {
                if (orderInfo.getOrderId().equals(recordInfo.getOrderId())) {
                    // Only the status is copied into the matching record; other fields stay as
                    // loaded.
                    recordInfo.setOrderStatus(orderInfo.getOrderStatus());
                    break;
                }
            }
            orderAdapter.changeItems(recordList);
        }

        @Override
        public void onOrderDeleted(ClinicPayOrderInfo orderInfo) {
            for (ClinicPayRecordInfo recordInfo : recordList) {
                if (orderInfo.getOrderId().equals(recordInfo.getOrderId())) {
                    recordList.remove(recordInfo);
                    // The break stops the for-each right after the removal, so the loop never
                    // advances over the changed list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            orderAdapter.changeItems(recordList);
        }
    };


    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView view) {
            loadOrders(true, 1);
        }
    };


    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(PullRefreshView view) {
            // Asks for the page after the last successful one, e.g. page 2 after the first load.
            loadOrders(false, currentPage + 1);
        }
    };


    private MyClinicPayOrderAdapter.OnClinicItemClickListener itemClickListener = new MyClinicPayOrderAdapter.OnClinicItemClickListener() {
        @Override
        public void onClick(ClinicPayRecordInfo recordInfo) {
            // Opens ClinicOrderDetailUI by order id only.
            ClinicOrderDetailUI.startActivity(getContext(), recordInfo.getOrderId());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clinicPayManager.removeOnOrderChangeListener(orderChangeListener);
    }

}
