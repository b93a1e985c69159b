/*
 * Lists a doctor's related past inquiries in pages, shows the running total in the title, and
 * opens GZDoctorInquiryHistoryDetailUI for a tapped entry. The doctor detail from the intent is
 * required, and without it the activity finishes. onCreate loads the intent data and wires the
 * list, binds the back button and item clicks, then starts a pull refresh. requestInquiryList
 * keeps inquiryList, totalCount and pageIndex in step with each response and enables load-more
 * while the adapter holds fewer items than the reported total.
 */
package cn.velmeria.health.ui.home.doctor.inquiryhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.doctor.RelatedInquiryInfo;
import cn.velmeria.health.entity.inquiry.TxImgInquiryHistoryListInfo;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.DoctorRelatedInquiryListAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class GZDoctorInquiryHistoryListUI extends BaseActivity {

    private static final String DOCTOR_DETAIL_KEY = "doctor_detail";
    /**
     * Required extra; its doctor uid keys every list request.
     */
    private GZDoctorDetail doctorDetail;
    @FindViewById(R.id.activity_doctor_inquiry_history_list_action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_doctor_inquiry_history_list_list_view)
    private PullRefreshView listView;
    @HApplication.Manager
    private GZDoctorManager doctorManager;
    private DoctorRelatedInquiryListAdapter adapter;
    /**
     * Last page loaded; 0 until the first success, after which load-more asks for pageIndex + 1.
     */
    private int pageIndex = 0;
    /**
     * Seeded from the detail's related inquiry info so the first title has a count, then replaced
     * by each successful response.
     */
    private int totalCount = 0;
    /**
     * Accumulated rows handed to the adapter; a refresh replaces it with the response list and an
     * append adds to it.
     */
    private List<TxImgInquiryHistoryListInfo> inquiryList = new ArrayList<>();

    public static void startActivity(Context context, GZDoctorDetail doctorDetail) {
        Intent intent = new Intent(context, GZDoctorInquiryHistoryListUI.class);
        intent.putExtra(DOCTOR_DETAIL_KEY, doctorDetail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_inquiry_history_list);
        ViewInjecter.inject(this);
        if (loadIntentData()) {
            bindListeners();
            initView();
        } else {
            finish();
        }
    }

    private boolean loadIntentData() {
        doctorDetail = (GZDoctorDetail) getIntent().getSerializableExtra(DOCTOR_DETAIL_KEY);
        if (doctorDetail == null) {
            return false;
        }
        totalCount = doctorDetail.getRelatedInquiryInfo().getTotalCount();
        // The adapter is built here because bindListeners, which runs next, registers the item
        // click on it.
        adapter = new DoctorRelatedInquiryListAdapter(getContext(), 1);
        listView.setOnPullRefreshListener(pullRefreshListener);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setLoadMoreEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        return true;
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListener(actionBarClickListener);
        adapter.setOnRelatedInquiryClickListener(new DoctorRelatedInquiryListAdapter.OnRelatedInquiryClickListener() {
            @Override
            public void onClick(TxImgInquiryHistoryListInfo info, int senderId) {
                // The doctor detail is passed along so the detail screen can offer its bottom bar.
                GZDoctorInquiryHistoryDetailUI.startActivity(getContext(), info.getInquiryId(), doctorDetail, senderId);
            }
        });

    }

    private void initView() {
        actionBar.setTitleText(getContext().getResources().getString(R.string.gz_doctor_related_inquiry_title, totalCount));
        listView.startPullRefresh();
    }

    /**
     * Requests one page for the doctor's uid with no page size, so the page length comes from the
     * server.
     */
    private void requestInquiryList(final boolean isRefresh, final int page) {
        doctorManager.getGZDoctorRelatedInquiryHistoryList(doctorDetail.getDoctorUid(), page, new OnResultListener<RelatedInquiryInfo>() {
            @Override
            public void onResult(int resultCode, RelatedInquiryInfo o) {
                if (resultCode == 0) {
                    totalCount = o.getTotalCount();
                    pageIndex = page;
                    if (isRefresh) {
                        inquiryList = o.getList();
                    } else {
                        inquiryList.addAll(o.getList());
                    }
                    actionBar.setTitleText(getContext().getResources().getString(R.string.gz_doctor_related_inquiry_title, totalCount));
                    adapter.changeItems(inquiryList);

                    // For example, a total of 25 with 20 rows loaded keeps load-more on, and 25
                    // rows turn it off.
                    if (adapter.getCount() < totalCount) {
                        listView.setLoadMoreEnable(true);
                    } else {
                        listView.setLoadMoreEnable(false);
                    }

                } else if (resultCode == -102) {
                    listView.setLoadMoreEnable(false);
                } else {
                    listView.setLoadMoreEnable(false);
                    showToast(R.string.net_error);
                }
                if (isRefresh) {
                    listView.stopPullRefresh();
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }


    /**
     * Only the back flag is handled, and false is returned for every flag.
     */
    private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int flag) {
            switch (flag) {
                case HActionBar.FUNCTION_BACK:
                    onBackPressed();
                    break;
            }
            return false;
        }
    };

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView view) {
            requestInquiryList(true, 1);
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(PullRefreshView view) {
            requestInquiryList(false, pageIndex + 1);
        }
    };
}
