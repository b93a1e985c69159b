/*
 * Shows the history of one measurement type, whose code comes from the launching intent and
 * defaults to 0. It first reads stored records from the local database. Then, only if a network is
 * available, it pages through records from the network, and each page's token selects the next
 * one. The adapter owns the visible list. Both loaders append to it through addData, and the
 * action bar's right button switches the adapter in and out of edit mode.
 */
package cn.velmeria.health.ui.old;

import android.content.Context;
import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.adapter.HistoryRecordsAdapter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.LoadMoreListView;

import java.util.ArrayList;
import java.util.LinkedList;

public class HistoryRecordsUI extends BaseActivity implements HActionBar.OnActionBarClickListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Derived from the hash code of the fully qualified class name, so it is a fixed int for this
     * class rather than a hand-picked constant.
     */
    public static final int ID = HistoryRecordsUI.class.getName().hashCode();
    public static final String TAG = "HistoryRecordsUI";

    /**
     * A missing extra reads as type 0, which getTypeStirng maps to an empty name.
     */
    public static final String EXTRA_DATA_KEY_RECORD_TYPE = "cn.velmeria.health.ui.extra_data_key_record_type";

    private int recordType;

    private HActionBar actionBar;
    private LoadMoreListView listView;

    private HistoryRecordsAdapter adapter;
    /**
     * Passed to the adapter in initData; rows are added through adapter.addData, not by touching
     * this list here.
     */
    private LinkedList<BaseMeasureResult> records;

    /**
     * Read by both load methods, so it must be non-null by the time onCreate reaches
     * loadLocalRecords.
     */
    @HApplication.Manager
    private MeasureRecordManager measureRecordManager;
    /**
     * "0" marks the first network page. After each successful page it is replaced by the token the
     * callback returns.
     */
    private String pageToken = "0";

    /**
     * Type codes without a case, such as 0, 6 and 13, fall through and return the empty string.
     */
    public static String getTypeStirng(Context context, int type) {
        String title = "";
        switch (type) {
            case 1:
                title = context.getString(R.string.myhealth_briereport_name_bloodpressure);
                break;
            case 2:
                title = context.getString(R.string.myhealth_briereport_name_height);
                break;
            case 3:
                title = context.getString(R.string.myhealth_briereport_name_weight);
                break;
            case 4:
                title = context.getString(R.string.myhealth_briereport_name_heartrate);
                break;
            case 5:
                title = context.getString(R.string.myhealth_briereport_name_bloodglucose);
                break;
            case 7:
                title = context.getString(R.string.myhealth_briereport_name_bmr);
                break;
            case 8:
                title = context.getString(R.string.myhealth_briereport_name_water);
                break;
            case 9:
                title = context.getString(R.string.myhealth_briereport_name_visceralfat);
                break;
            case 10:
                title = context.getString(R.string.myhealth_briereport_name_bmi);
                break;
            case 11:
                title = context.getString(R.string.myhealth_briereport_name_step);
                break;
            case 12:
                title = context.getString(R.string.myhealth_briereport_name_sleep);
                break;
            case 14:
                title = context.getString(R.string.myhealth_briereport_name_musclerate);
                break;
            case 15:
                title = context.getString(R.string.myhealth_briereport_name_fatrate);
                break;
            case 16:
                title = context.getString(R.string.myhealth_briereport_name_bone_mass);
                break;
            case 17:
                title = context.getString(R.string.myhealth_briereport_name_protein);
                break;
        }
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData creates the adapter that initViews attaches to the list.
        // Loading comes last because its callbacks use both adapter and listView.
        setContentView(R.layout.activity_history_records_ui);
        initData();
        initViews();
        initListeners();
        loadLocalRecords();
    }

    private void initData() {
        recordType = getIntent().getIntExtra(EXTRA_DATA_KEY_RECORD_TYPE, 0);
        records = new LinkedList<>();
        adapter = new HistoryRecordsAdapter(this, recordType, records);
    }

    private void initViews() {
        actionBar = findViewById(R.id.activity_history_records_actionbar);
        listView = findViewById(R.id.activity_history_records_lv);

        // For type 3 this is the weight name followed by the history_records string; for an
        // unknown type it is only that suffix.
        actionBar.setTitleText(getTypeStirng(this, recordType) + getString(R.string.history_records));

        listView.setAdapter(adapter);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setOnLoadMoreListener(this);
    }

    private void initListeners() {
        actionBar.setOnActionBarClickListener(this);
    }

    private void loadLocalRecords() {
        measureRecordManager.getMeasureRecordFromDb(recordType, new MeasureRecordManager.IOnGetRecordFromDbCallback() {
            @Override
            public void onGetRecordFromDbStateChanged(int state, ArrayList<BaseMeasureResult> arrayList) {
                // Passes true, the same flag the network load passes only while pageToken is still
                // "0".
                if (arrayList.size() > 0) {
                    adapter.addData(arrayList, true);
                }
                // The network request starts only from this callback, so network pages are always
                // appended after the local records.
                if (NetworkManager.hasNet()) {
                    loadNetRecords();
                } else {
                    showToast(R.string.net_nonet_tip);
                }
            }
        });
    }

    private void loadNetRecords() {
        measureRecordManager.getMeasureRecordsFromNet(recordType, pageToken, new MeasureRecordManager.IOnGetRecordFromNetCallback() {
            @Override
            public void onGetRecordFromNetStateChanged(int state, int recordType, boolean isEnd, String token, ArrayList<BaseMeasureResult> arrayList) {
                // 0: success
                if (state == 0) {
                    if (arrayList.size() > 0) {
                        // The second argument is true only for the first network page.
                        adapter.addData(arrayList, "0".equals(pageToken));
                    }
                    // Load-more is enabled only once, after the first page succeeds, so scrolling
                    // cannot request a page before that.
                    if (pageToken.equals("0")) {
                        listView.setReadyToLoadMore(true);
                    }
                    // This must come after the two "0" checks above, because they test the token
                    // that was used for this request.
                    pageToken = token;
                    listView.setNoMoreData(isEnd);
                }
                // Runs for every state, so the list leaves its loading state even when the request
                // fails.
                listView.onLoadMoreComplete();
                // -1: network error
                if (state == -1) {
                    showToast(R.string.net_nonet_tip);
                }
            }
        });
    }

    @Override
    public boolean onActionBarClickListener(int action) {
        // While editing, the back function is removed, so the user has to press the right button
        // again to leave edit mode before going back.
        if (action == HActionBar.FUNCTION_RIGHT_TEXT) {
            if (!adapter.isEditMode()) {
                adapter.enableEditMode();
                actionBar.setRightText(R.string.complete);
                actionBar.removeFunction(HActionBar.FUNCTION_BACK);
            } else {
                adapter.disableEditMode();
                actionBar.setRightText(R.string.edit);
                actionBar.addFunction(HActionBar.FUNCTION_BACK);
            }
            return true;
        } else if (action == HActionBar.FUNCTION_BACK) {
            finish();
            return true;
        }
        // Any other action is reported as not handled.
        return false;
    }

    @Override
    public void onLoadMore() {
        // Requests the page named by the current pageToken.
        loadNetRecords();
    }

    @Override
    public void onNoMoreData() {
        showToast(R.string.no_more_record);
    }


}
