/*
 * Lists the user's check records in a pull-to-refresh view. initViews fills the adapter from the
 * cached "key_check_record_list" entry, and then onCreate calls startPullRefresh. Pull-down calls
 * loadRecords(true) and load-more calls loadRecords(false); each sends a GetCheckRecordList
 * request for pageSize records, with a CheckRecordListCallback told whether to clear the list.
 */
package cn.velmeria.health.ui.inquiry;

import android.os.Bundle;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.CheckRecordAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.CheckRecordInfo;
import cn.velmeria.health.manager.registration.GetCheckRecordList;

import java.util.List;

public class CheckRecordListUI extends BaseActivity implements OnLoadMoreListener, OnPullRefreshListener {

    private HActionBar actionBar;
    private View projectLayout;
    PullRefreshView pullRefreshView;
    CheckRecordAdapter recordAdapter;
    private int pageSize = 10;
    /**
     * Paging cursor holding the insert timestamp of the last loaded record, sent as the offset for
     * the next page. A value of 0 requests from the start.
     */
    long lastInsertDt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_list);
        initViews();
        pullRefreshView.startPullRefresh();
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.check_record_list_actionbar);
        projectLayout = findViewById(R.id.check_project_layout);
        pullRefreshView = (PullRefreshView) findView(R.id.check_record_list);
        pullRefreshView.setOnPullRefreshListener(this);
        pullRefreshView.setOnLoadMoreListener(this);
        // Load-more starts disabled, so only pull-down refresh can fetch until it is enabled.
        pullRefreshView.setLoadMoreEnable(false);
        recordAdapter = new CheckRecordAdapter(this);
        recordAdapter.setCheckRecords(getCacheManager().getList("key_check_record_list", CheckRecordInfo.class));
        pullRefreshView.setAdapter(recordAdapter);
        pullRefreshView.setOnItemClickListener(new CheckRecordItemClickListener(this));
    }

    private void loadRecords(boolean clearRecords) {
        long offset = lastInsertDt;
        if (clearRecords) {
            offset = 0;
        }
        new GetCheckRecordList(new CheckRecordListCallback(this, clearRecords), pageSize, offset).execute();
    }

    private void updateLastInsertDt(List<CheckRecordInfo> records) {
        if (records != null && records.size() > 0) {
            try {
                // Only the last record's timestamp is kept, since loadRecords uses it as the
                // offset of the next page. A non-numeric value is printed and leaves the cursor
                // unchanged.
                CheckRecordInfo lastInfo = records.get(records.size() - 1);
                if (lastInfo.getInsertDt() != null)
                    lastInsertDt = Long.parseLong(lastInfo.getInsertDt().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPullDownRefresh(PullRefreshView view) {
        loadRecords(true);
    }

    @Override
    public void onLoadMore(PullRefreshView view) {
        loadRecords(false);
    }
}
