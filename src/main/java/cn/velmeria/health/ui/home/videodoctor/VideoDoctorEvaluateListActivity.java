/*
 * Shows all comments for one doctor in a pull-to-refresh list loaded page by page, 15 per request.
 * It can scroll to the comment whose insert time matches a value from the caller. onCreate binds
 * listeners, reads the extras and, 500 ms later, starts a pull refresh. The refresh listener waits
 * another 500 ms and requests page 1, while load-more asks for pageIndex + 1. Each response goes
 * to onCommentsLoaded, which replaces or extends the shared comments list. It advances pageIndex
 * only on success and turns load-more off once the adapter holds the doctor's comment total.
 */
package cn.velmeria.health.ui.home.videodoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.av.doctor.GZDoctorEvaluateRequester;
import cn.velmeria.health.ui.adapter.VideoDocEvaluateListAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature :视频问诊评价全部列表界面
 */
public class VideoDoctorEvaluateListActivity extends BaseActivity {
    @FindViewById(R.id.activity_video_doctor_evaluate_list_actionbar)
    private HActionBar actionBar;
    private static final String DETAIL_EXTRA_KEY = "doc_detail";
    private static final String POSITION_EXTRA_KEY = "position";

    @FindViewById(R.id.activity_video_doctor_evaluate_list)
    private PullRefreshView listView;

    private List<CommentInfo> comments;
    private VideoDocEvaluateListAdapter evaluateAdapter;

    private GZDoctorDetail doctorDetail;
    /**
     * Insert time to scroll to; 0 means there is no target. It is cleared after the first
     * successful load that looks for it.
     */
    private long pendingScrollTime;
    /**
     * Last page loaded successfully; only a successful response changes it, so a failed load-more
     * asks for the same page next time.
     */
    private int pageIndex = 1;

    private OnLoadMoreListener loadMoreListener = this::onLoadMore;
    private OnPullRefreshListener pullRefreshListener = this::onPullRefresh;
    private HActionBar.OnActionBarClickListener actionBarClickListener = this::onActionBarClick;

    private void onLoadMore(PullRefreshView view) {
        requestComments(false, pageIndex + 1);
    }

    private void onPullRefresh(PullRefreshView view) {
        superHandler.postDelayed(this::refreshComments, 500);
    }

    private void refreshComments() {
        requestComments(true, 1);
    }

    private boolean onActionBarClick(int action) {
        if (action == HActionBar.FUNCTION_BACK) {
            finish();
        }
        return false;
    }

    /**
     * 跳转到全部评论列表界面，可直接跳转到输要跳转到的位置
     *
     * @param context    上下文
     * @param detail     医生详情信息
     * @param timeMillis 要跳转到的评价时间
     */
    public static void startActivity(Context context, GZDoctorDetail detail, long timeMillis) {
        Intent intent = new Intent(context, VideoDoctorEvaluateListActivity.class);
        intent.putExtra(DETAIL_EXTRA_KEY, detail);
        intent.putExtra(POSITION_EXTRA_KEY, timeMillis);
        context.startActivity(intent);
    }


    /**
     * Without the position extra, pendingScrollTime reads 0 and no scroll is attempted.
     */
    public static void startActivity(Context context, GZDoctorDetail detail) {
        Intent intent = new Intent(context, VideoDoctorEvaluateListActivity.class);
        intent.putExtra(DETAIL_EXTRA_KEY, detail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_doctor_evaluate_list_ui);
        ViewInjecter.inject(this);
        bindListeners();
        initData();
    }

    private void initData() {
        doctorDetail = (GZDoctorDetail) getIntent().getSerializableExtra(DETAIL_EXTRA_KEY);
        pendingScrollTime = getIntent().getLongExtra(POSITION_EXTRA_KEY, 0L);

        // Without a doctor detail the screen shows a toast and finishes. The return stops setup,
        // because the title and requests all read doctorDetail.
        if (doctorDetail == null) {
            showToast(getString(R.string.service_get_evaluate_error));
            finish();
            return;
        }
        actionBar.setTitleText(getString(R.string.video_doctor_evaluate_list_title, doctorDetail.getCommentEntity().getCommentTotal()));
        comments = new ArrayList<>();
        evaluateAdapter = new VideoDocEvaluateListAdapter(getContext());
        evaluateAdapter.setOnEvaluateClickListener(null);
        listView.setAdapter(evaluateAdapter);
        listView.setLoadMoreEnable(true);
        listView.setPullRefreshEnable(true);
        // The first refresh is posted 500 ms after the list and adapter exist, so page 1 loads
        // without any user action.
        superHandler.postDelayed(this::startPullRefresh, 500);
    }

    private void startPullRefresh() {
        listView.startPullRefresh();
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListener(actionBarClickListener);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setOnPullRefreshListener(pullRefreshListener);
    }

    /**
     * 请求评价数据
     *
     * @param isFreshRequest 是否是刷新数据
     * @param targetPage     请求页码
     */
    private void requestComments(boolean isFreshRequest, int targetPage) {
        // The lambda captures targetPage and isFreshRequest, so the callback knows which page it
        // answers and whether to replace or append.
        new GZDoctorEvaluateRequester(doctorDetail.getDocId(), 15, targetPage, (resultCode, list) -> onCommentsLoaded(targetPage, isFreshRequest, resultCode, list)).execute();
    }

    /**
     * 处理评价列表请求返回
     *
     * @param targetPage     要请求的页码
     * @param isFreshRequest 是否是刷新数据
     * @param resultCode     请求结果码
     * @param list           评价列表
     */
    private void onCommentsLoaded(int targetPage, boolean isFreshRequest, int resultCode, List list) {
        if (resultCode == 0) {
            pageIndex = targetPage;
            if (isFreshRequest) {
                comments.clear();
            }
            if (list != null) {
                comments.addAll(list);
            }
            evaluateAdapter.changeItems(comments);
            // Index i of comments is compared with the item at the same index in the page just
            // returned. With no match, posi stays 0, which scheduleScrollTo ignores. Example: a
            // match at the third item gives posi 2 and a scroll 100 ms later.
            if (pendingScrollTime != 0L) {
                int posi = 0;
                for (int i = 0; i < comments.size(); i++) {
                    if (pendingScrollTime == (list != null ? ((CommentInfo) list.get(i)).getInsertDt() : 0L)) {
                        posi = i;
                        break;
                    }
                }
                pendingScrollTime = 0L;
                scheduleScrollTo(posi);
            }
            // Example: a total of 40 is reached after pages 1 to 3 (15 + 15 + 10), and load-more
            // is switched off.
            if (evaluateAdapter.getCount() >= doctorDetail.getCommentEntity().getCommentTotal()) {
                listView.setLoadMoreEnable(false);
            } else {
                listView.setLoadMoreEnable(true);
            }
        } else {
            // On failure, load-more is disabled and the refresh indicator stopped. A later
            // successful refresh turns load-more back on.
            listView.setLoadMoreEnable(false);
            listView.stopPullRefresh();
            showToast(getString(R.string.net_nonet_tip));
        }
        // Stops the indicator that matches the request kind; a fresh request also covers the first
        // load.
        if (isFreshRequest) {
            listView.stopPullRefresh();
        } else {
            listView.stopLoadMore();
        }
    }

    private void scheduleScrollTo(int posi) {
        // Position 0 is never scrolled to, since the list already starts there. The scroll is
        // posted 100 ms after the adapter update.
        if (posi != 0) {
            listView.postDelayed(() -> scrollToPosition(posi), 100L);
        }
    }

    private void scrollToPosition(int posi) {
        listView.smoothScrollToPosition(posi);
    }
}
