/*
 * Shows the user's health-score history as a paged pull-to-refresh list, with the current score in
 * a header area. onCreate builds the list and shows the held score, then wires listeners and
 * starts a pull refresh, whose callback loads the first page. Load-more fetches later pages using
 * a two-part cursor saved from the previous response. The cursor pair and the accumulated detail
 * list are shared between the first-page and next-page callbacks. A user-info listener, added in
 * bindListeners and removed in onDestroy, re-runs the refresh and redraws the score whenever the
 * integral changes.
 */
package cn.velmeria.health.ui.mine.score;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.integral.IntegralDetailInfo;
import cn.velmeria.health.manager.account.integral.IntegralOperator;
import cn.velmeria.health.ui.adapter.IntegralDetailAdapter;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.mine.taskcenter.TaskCenterUI;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.hwp.config.HttpUrlConfig;

import java.util.List;

/**
 * 健康分详情列表
 */
public class IntegralDetailUI extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnPullRefreshListener {

    @HApplication.Manager
    private PesUserManager pesUserManager;

    @FindViewById(R.id.integral_detail_get_error)
    private RelativeLayout errorLayout;
    @FindViewById(R.id.integral_detail_ruler_btn)
    private TextView rulerButton;
    @FindViewById(R.id.integral_detail_empty)
    private LinearLayout emptyLayout;
    @FindViewById(R.id.integral_detail_empty_earn_integral_btn)
    private TextView earnIntegralButton;
    @FindViewById(R.id.current_health_score)
    private TextView currentScoreText;
    @FindViewById(R.id.current_health_score_container)
    private LinearLayout currentScoreContainer;
    @FindViewById(R.id.to_earn_health_score)
    private TextView toEarnHealthScore;

    private PullRefreshView listView;

    private IntegralDetailAdapter integralAdapter;
    /**
     * List from the latest successful first-page response; later pages are appended to it in place
     * and the whole list is handed back to the adapter.
     */
    private List<IntegralDetailInfo> integralDetails;

    /**
     * Cursor pair from the last successful page response; (0, 0) is sent to request the first
     * page, and a response carrying (0, 0) turns load-more off.
     */
    private long pageKeyFirst = 0;
    private long pageKeySecond = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_detail);
        initViews();
        refreshCurrentIntegral();
        bindListeners();
        // Starting the refresh in code goes through onPullDownRefresh, so the first page loads the
        // same way as when the user pulls.
        listView.startPullRefresh();
    }

    private void bindListeners() {
        toEarnHealthScore.setOnClickListener(this);
        earnIntegralButton.setOnClickListener(this);
        rulerButton.setOnClickListener(this);

        // Registered here and removed in onDestroy, so the manager stops calling this listener
        // once the activity ends.
        pesUserManager.addOnUserInfoChangeListener(userInfoListener);

        listView.setOnLoadMoreListener(this);
        listView.setOnPullRefreshListener(this);
        // Load-more stays off until a first-page response returns a non-zero cursor.
        listView.setLoadMoreEnable(false);
    }

    private void initViews() {
        listView = (PullRefreshView) findViewById(R.id.integral_detail_lv);
        // Inflated with the list as parent for layout params but not attached; addHeaderView then
        // places it above the rows.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_integral_detail, listView, false);
        listView.addHeaderView(headerView);
        ViewInjecter.inject(this);

        initAdapter();
    }

    private void initAdapter() {
        integralAdapter = new IntegralDetailAdapter(getContext());
        listView.setAdapter(integralAdapter);
    }

    private void refreshCurrentIntegral() {
        int score = pesUserManager.getPesUserInfo().getIntegral();
        // Uses the integral held by the user manager's current user info; the integral-change
        // listener calls this again with each change.
        currentScoreText.setText(getString(R.string.integral_detail_title_current_integral, score));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pesUserManager.removeOnUserInfoChangeListener(userInfoListener);
    }

    private OnUserInfoChangeListener userInfoListener = new OnUserInfoChangeListener() {

        @Override
        public void onUserBindPhone() {

        }

        @Override
        public void onUserVipInfoChange() {

        }

        @Override
        public void onUserIntegralChange(int integral) {
            // An integral change reloads the detail list from page one and redraws the score
            // header.
            listView.startPullRefresh();
            refreshCurrentIntegral();
        }
    };

    @Override
    public void onLoadMore(PullRefreshView view) {
        loadNextPage();
    }

    @Override
    public void onPullDownRefresh(PullRefreshView view) {
        loadFirstPage();
    }

    /**
     * 加载详情列表数据
     */
    private void loadFirstPage() {
        // Hides any earlier error view while the new request is in flight.
        errorLayout.setVisibility(View.GONE);
        pesUserManager.getIntegralOperator().getIntegralDetail(0, 0, new IntegralOperator.GetIntegralDetailResultListener() {
            @Override
            public void onGetIntegralDetail(int code, long keyFirst, long keySecond, List<IntegralDetailInfo> integralDetails) {
                // Success needs both code 0 and a non-null list; the adapter contents are
                // replaced, not appended.
                if (code == 0 && integralDetails != null) {
                    errorLayout.setVisibility(View.GONE);
                    pageKeySecond = keySecond;
                    pageKeyFirst = keyFirst;
                    IntegralDetailUI.this.integralDetails = integralDetails;
                    integralAdapter.changeItems(integralDetails);

                    // An empty first page swaps the score container for the empty-state layout
                    // with its earn button.
                    if (integralAdapter.getCount() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        currentScoreContainer.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        currentScoreContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The full error view appears only when nothing is listed; with rows already
                    // shown they stay, and only a toast reports the failure.
                    if (integralAdapter.getCount() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                    showToast(R.string.net_error);
                }

                //listView加载更多
                if (keySecond == 0 && keyFirst == 0) {
                    // The returned cursor decides load-more even when the request failed: keys (0,
                    // 0) disable it, while keys such as (120, 7) enable it and, if the response
                    // succeeded, were saved for loadNextPage.
                    listView.setLoadMoreEnable(false);
                } else {
                    listView.setLoadMoreEnable(true);
                }
                // Ends the refresh indicator whatever the outcome.
                listView.stopPullRefresh();
            }
        });

        //调用刷新用户信息接口，以刷新积分变化信息
        pesUserManager.refreshUserIntegral();
    }

    /**
     * 加载详情列表下一页数据
     */
    private void loadNextPage() {
        // Sends the cursor saved from the previous successful page.
        pesUserManager.getIntegralOperator().getIntegralDetail(pageKeyFirst, pageKeySecond, new IntegralOperator.GetIntegralDetailResultListener() {
            @Override
            public void onGetIntegralDetail(int code, long keyFirst, long keySecond, List<IntegralDetailInfo> integralDetails) {
                if (code == 0 && integralDetails != null) {
                    pageKeySecond = keySecond;
                    pageKeyFirst = keyFirst;
                    // New rows are appended to the list kept from earlier pages, and the whole
                    // list is pushed to the adapter again.
                    IntegralDetailUI.this.integralDetails.addAll(integralDetails);
                    integralAdapter.changeItems(IntegralDetailUI.this.integralDetails);
                } else {
                    // On failure the saved cursor is left unchanged, so the next load-more asks
                    // for the same page again.
                    showToast(R.string.net_error);
                }

                if (keySecond == 0 && keyFirst == 0) {
                    listView.setLoadMoreEnable(false);
                } else {
                    listView.setLoadMoreEnable(true);
                }
                listView.stopLoadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The empty-state button and the header link both open the task center; the rules button
        // opens the configured rules URL in the in-app browser with the rules title.
        switch (v.getId()) {
            case R.id.integral_detail_ruler_btn:
                BrowserUI.startActivity(getContext(), HttpUrlConfig.getmIntegralRuler(), getString(R.string.integral_detail_title_ruler));
                break;
            case R.id.integral_detail_empty_earn_integral_btn:
                openTaskCenter();
                break;
            case R.id.to_earn_health_score:
                openTaskCenter();
                break;
        }
    }

    private void openTaskCenter() {
        Intent intent = new Intent(getContext(), TaskCenterUI.class);
        startActivity(intent);
    }
}
