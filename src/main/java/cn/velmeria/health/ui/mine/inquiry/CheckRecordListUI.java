/*
 * Shows a paged list of check records with pull-to-refresh and load-more. On creation the list is
 * first filled from the cached copy of the last refresh. A pull refresh is then started, which
 * reaches loadCheckRecords through onPullDownRefresh. Each request asks for 10 records after an
 * offset taken from the last shown record, and the reply decides whether load-more stays on and
 * whether the empty-data text shows. Tapping a row opens the detail page for one check project of
 * a record, and closing the page clears the check red point.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.CheckProject;
import cn.velmeria.health.entity.CheckRecordInfo;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.manager.registration.GetCheckRecordList;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.adapter.CheckRecordAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.List;

public class CheckRecordListUI extends BaseActivity implements OnLoadMoreListener,OnPullRefreshListener {
    @FindViewById(R.id.check_record_list_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.check_record_list)
    private PullRefreshView recordList;
    @FindViewById(R.id.check_record_list_no_data)
    private TextView noDataText;
    @FindViewById(R.id.check_record_list_net_error)
    private TextView netErrorText;

    private CheckRecordAdapter adapter;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CheckRecordListUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_list);
        ViewInjecter.inject(this);
        // initViews must run after injection because it uses the injected views, and before the
        // refresh so the listeners and adapter are in place when the refresh callback fires.
        initViews();
        //启动一次下拉刷新
        recordList.startPullRefresh();
    }

    private void initViews() {
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {

            @Override
            public boolean onActionBarClickListener(int id) {
                if (HActionBar.FUNCTION_RIGHT_TEXT == id) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CheckRecordSearchUI.class);
                    startActivity(intent);
                    return false;
                }
                return true;
            }
        });

        recordList.setOnPullRefreshListener(this);
        recordList.setOnLoadMoreListener(this);
        // Load-more stays off until a server reply shows more records exist than the adapter
        // holds.
        recordList.setLoadMoreEnable(false);
        adapter = new CheckRecordAdapter(this);
        recordList.setAdapter(adapter);
        // Shows the records saved by the last successful refresh so the list is not blank while
        // the first request runs; loadCheckRecords writes the same key.
        List<CheckRecordInfo> checkRecordInfoList = getCacheManager().getList("key_check_record_list", CheckRecordInfo.class);
        adapter.setCheckRecords(checkRecordInfoList);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is ignored and every other position is shifted down by one to index
                // the adapter. The adapter row gives both the record and, through getOffset, which
                // of its check projects that row shows, and that offset is passed on to the detail
                // page.
                if (i > 0) {
                    CheckRecordInfo checkRecordInfo = (CheckRecordInfo) adapter.getItem(i-1);
                    int offset=adapter.getOffset(i-1);
                    CheckProject checkProject = (CheckProject) checkRecordInfo.getCheckProjects().get(offset);
                    CheckRecordDetailUI.startActivity(CheckRecordListUI.this, checkRecordInfo.getInquiryId(), checkProject,offset);
                }
            }
        });
    }

    private void loadCheckRecords(final boolean isRefresh) {
        // Stops here when there is no network; checkNetwork has already ended whichever indicator
        // was running.
        if (checkNetwork(isRefresh)) return;
        long offsetId;
        //下拉刷新
        if (isRefresh) {
            offsetId = 0;
        } else {
            // The next page starts after the last shown record: its insert time string is parsed
            // as a long and sent as the offset, while a refresh sends 0 to start from the top.
            int lastPosition = adapter.getCount() - 1;
            CheckRecordInfo checkRecordInfo = (CheckRecordInfo) adapter.getItem(lastPosition);
            offsetId = Long.parseLong(checkRecordInfo.getInsertDt());
        }

        GetCheckRecordList checkRecordList = new GetCheckRecordList(new OnResultListener<ListData<CheckRecordInfo>>() {
            @Override
            public void onResult(int i, ListData<CheckRecordInfo> result) {
                if (i == 0) {
                    List<CheckRecordInfo> data = result.getDatas();
                    int total = result.getTotal();
                    if (isRefresh) {
                        // Only refresh results are cached, so the cache holds the latest first
                        // page rather than everything loaded.
                        getCacheManager().putList("key_check_record_list", data);
                        adapter.setCheckRecords(data);
                    } else {
                        adapter.addCheckRecords(data);
                    }

                    // For example, with a total of 25, pages of 10 give 10 and then 20 held
                    // records, which keep load-more on, and the third page brings 25, which turns
                    // it off.
                    if (adapter.getCheckRecords() != null && adapter.getCheckRecords().size() < total) {
                        recordList.setLoadMoreEnable(true);
                    } else {
                        recordList.setLoadMoreEnable(false);
                    }

                    if (adapter.getCount() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                    }
                } else {
                    showToast(R.string.request_failed);
                }

                // Whether the request succeeded or failed, the indicator that started this call is
                // stopped.
                if (isRefresh) {
                    recordList.stopPullRefresh();
                } else {
                    recordList.stopLoadMore();
                }
            }
        }, 10,offsetId);
        checkRecordList.execute();
    }

    private boolean checkNetwork(boolean isRefresh) {
        if (!NetworkManager.hasNet()) {
            // The network error text shows only when nothing is listed; otherwise the existing
            // rows stay visible and only the toast appears.
            if (adapter.getCount() != 0) {
                netErrorText.setVisibility(View.GONE);
            } else {
                netErrorText.setVisibility(View.VISIBLE);
            }
            if (isRefresh) {
                recordList.stopPullRefresh();
            } else {
                recordList.stopLoadMore();
            }
            showToast(R.string.request_failed);
            return true;
        } else {
            netErrorText.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public void onPullDownRefresh(PullRefreshView pullRefreshView) {
        // Both hint texts are hidden first so an earlier empty or error state does not stay on
        // screen while reloading.
        netErrorText.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        loadCheckRecords(true);
    }

    @Override
    public void onLoadMore(PullRefreshView pullRefreshView) {
        loadCheckRecords(false);
    }

    @Override
    public void finish() {
        super.finish();
        // The check red point value is set to false each time the page closes, after super.finish.
        HApplication.getInstance().getManager(RedPointManager.class).setRedPointValue("key_check", "false");
    }
}
