/*
 * Shows one LaYa record type's measurement history: a header with the latest result, above a
 * paged, pull-to-refresh list of earlier results. The record arrives as a Parcelable extra, and
 * its type picks the title, the list query and how the header's condition line is filled. Pages of
 * pageSize items come from LaYaMeasureManager. A refresh replaces the adapter's data and a
 * load-more appends to it, while currPage keeps the last page loaded. Scrolling away from the
 * first row shrinks the last-result panel in three timed steps and scrolling back grows it again,
 * and saves of the same type are pushed to the top.
 */
package cn.velmeria.health.ui.home.devicemeasure.laya;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.measure.LaYaMeasureManager;
import cn.velmeria.health.manager.measure.model.LayaInfoAnnotation;
import cn.velmeria.health.manager.measure.model.LayaMeasureResultInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.devicemeasure.laya.adapter.LayaMeasureResultHistoryAdapter;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.MyStatusBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.List;

public class LaYaMeasureResultHistoryListUI extends BaseActivity {
    /**
     * Extras keys: KEY_INFO carries the record passed in, and KEY_RIGHT_STATE says whether the
     * action bar keeps its right text action.
     */
    private static final String KEY_INFO = "key_info";
    /**
     * Last-result panel heights in pixels, converted from dp once when the class loads; the panel
     * animates between them.
     */
    private static final int EXPANDED_HEIGHT = dipToPx(140.0F);
    private static final int COLLAPSED_HEIGHT = dipToPx(70.0F);
    private static final String KEY_RIGHT_STATE = "key_right_state";

    @FindViewById(R.id.status_bar)
    private MyStatusBar statusBar;

    @HApplication.Manager
    private LaYaMeasureManager measureManager;

    @FindViewById(R.id.blood_sugar_measure_data_bar)
    private HActionBar actionBar;

    @FindViewById(R.id.ll_measure_result_bg_head)
    private LinearLayout headBg;
    @FindViewById(R.id.tv_last_test_time)
    private TextView lastTimeText;
    @FindViewById(R.id.tv_measure_result_unit)
    private TextView unitText;
    @FindViewById(R.id.ll_measure_result_last_data)
    private LinearLayout lastDataLayout;
    @FindViewById(R.id.tv_measure_result_condition)
    private TextView conditionText;
    @FindViewById(R.id.tv_measure_result_value)
    private TextView valueText;
    @FindViewById(R.id.tv_measure_result_range)
    private TextView rangeText;

    @FindViewById(R.id.lv_measure_result_list_view)
    private PullRefreshView listView;

    private View headView;

    private LayaMeasureResultHistoryAdapter adapter;

    /**
     * Time the scroll listener last started a height change; scroll events within 500 ms after it
     * are ignored.
     */
    private long lastScrollTime;

    /**
     * Record passed in through the intent; also the header's fallback when no newer result is
     * available.
     */
    private LayaMeasureResultInfo resultInfo;

    /**
     * Range text that counts as normal; each result's range description is compared with it to
     * pick the header background.
     */
    private String normalRangeDesc;

    /**
     * Record type of this screen, taken from resultInfo; it selects the list query, the title, the
     * condition text and which saves are accepted.
     */
    @LayaInfoAnnotation.LaYaRecordType
    int recordType;

    /**
     * Defaults addFunction to true, so the action bar keeps its right text action.
     */
    public static void startActivity(Context context, @NonNull LayaMeasureResultInfo layaMeasureResultInfo) {
        startActivity(context, layaMeasureResultInfo, true);
    }

    public static void startActivity(Context context, @NonNull LayaMeasureResultInfo layaMeasureResultInfo, boolean addFunction) {
        Intent intent = new Intent(context, LaYaMeasureResultHistoryListUI.class);
        // The cast picks the Parcelable overload of putExtra, matching getParcelableExtra in
        // initViews.
        intent.putExtra(KEY_INFO, (Parcelable) layaMeasureResultInfo);
        intent.putExtra(KEY_RIGHT_STATE, addFunction);
        context.startActivity(intent);
    }

    /**
     * Page size sent with every list request; currPage is the last page that loaded, starting at
     * 1, and load-more asks for currPage + 1.
     */
    public final int pageSize = 10;
    public int currPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laya_measure_result_detail_data_ui);
        // Injection must come before initViews, which uses the injected views and manager.
        ViewInjecter.inject(this);
        initViews();
        bindListeners();
        loadInitialData();
    }

    /**
     * Bound by the view injector to the view with this id; opens the doctor list with an inquiry
     * source built from a string resource.
     */
    @OnClick(2131231160)
    private void onClickReferDoctor(View view) {
        InquiryFrom inquiryFrom = new InquiryFrom(getString(R.string.inquiry_from_laya_health), "1.7");
        GZDoctorListUI.startActivity(getActivity(), "", inquiryFrom);
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusBar.setBackgroundColor(getResources().getColor(R.color.status_bar_bg));
        }
        resultInfo = getIntent().getParcelableExtra(KEY_INFO);
        // Defaults to true when the extra is absent, so only an explicit false removes the right
        // text action.
        boolean addFunction = getIntent().getBooleanExtra(KEY_RIGHT_STATE, true);
        if (!addFunction) {
            actionBar.removeFunction(HActionBar.FUNCTION_RIGHT_TEXT);
        }
        // Without a record there is no type to query, so the screen closes.
        if (resultInfo == null) {
            finish();
            return;
        }
        recordType = resultInfo.getRecordType();
        normalRangeDesc = getContext().getString(R.string.laya_measure_data_record_result_range_desc_normal);
        adapter = new LayaMeasureResultHistoryAdapter(this);
        // The head view is added as a list header before setAdapter; it is hidden later if a
        // request fails while the list is empty.
        headView = LayoutInflater.from(this).inflate(R.layout.blaya_measure_result_history_ui_item_head, null);
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        actionBar.setTitleText(LayaInfoAnnotation.getRecordTitle(recordType));
    }

    private void bindListeners() {
        measureManager.addOnSaveDataStateChangeListener(saveStateListener);
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int function) {
                // Only the right text action opens the measuring screen; any other action returns
                // true without doing anything here.
                if (function != HActionBar.FUNCTION_RIGHT_TEXT) {
                    return true;
                }
                LaYaMeasureUI.startActivity(getContext(), LaYaMeasureUI.LAYA_MEASURE_FROM_TYPE_FROM_LIST_DETAIL);
                return false;
            }
        });
        listView.setOnScrollListener(scrollListener);
        listView.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onPullDownRefresh(PullRefreshView view) {
                // A pull-down always reloads page 1 and replaces the list.
                loadInspectList(pageSize, 1, true);
            }
        });
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(PullRefreshView view) {
                // Load-more asks for the page after the last one loaded; currPage moves only when
                // that request succeeds.
                loadInspectList(pageSize, currPage + 1, false);
            }
        });
    }

    private void loadInitialData() {
        // The header first shows the record passed in, until page 1 arrives and its first item
        // replaces it.
        showLastResult(resultInfo);
        // Load-more stays off until a full page comes back.
        listView.setLoadMoreEnable(false);
        listView.startPullRefresh();
        loadInspectList(pageSize, 1, true);
    }

    private void loadInspectList(final int pageSize, final int page, final boolean isRefresh) {
        measureManager.getInspectListData(pageSize, page, recordType, new OnResultListener() {
            @Override
            public void onResult(int flag, Object result) {
                List<LayaMeasureResultInfo> layaHistoryResultList = (List<LayaMeasureResultInfo>) result;
                // The refresh or load-more indicator is stopped one second later, whatever the
                // outcome, through the activity's handler.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefresh) {
                            listView.stopPullRefresh();
                        } else {
                            listView.stopLoadMore();
                        }
                    }
                }, 1000);
                switch (flag) {
                    case 0:
                        headView.setVisibility(View.VISIBLE);
                        // currPage moves only on success, so a failed load-more is retried with
                        // the same page number.
                        currPage = page;
                        if (isRefresh) {
                            adapter.setData(layaHistoryResultList);
                            // After a refresh the item at position 0 becomes the header's last
                            // result.
                            LayaMeasureResultInfo lastData = (LayaMeasureResultInfo) adapter.getItem(0);
                            showLastResult(lastData);
                        } else {
                            adapter.addData(layaHistoryResultList);
                        }
                        // A full page suggests more may exist: with pageSize 10, a reply of 10
                        // items enables load-more and a reply of 7 disables it.
                        if (layaHistoryResultList.size() == pageSize) {
                            listView.setLoadMoreEnable(true);
                        } else {
                            listView.setLoadMoreEnable(false);
                        }
                        break;
                    // On flag -102 only a load-more shows the no_data message; a refresh leaves
                    // the list and header as they are.
                    case -102:
                        if (!isRefresh) {
                            showToast(R.string.no_data);
                        }
                        break;
                    default:
                        // On other failures a refresh puts the intent's record back in the header,
                        // and an empty list also hides the head view.
                        if (isRefresh) {
                            showLastResult(null);
                        }
                        if (adapter.getCount() <= 0) {
                            headView.setVisibility(View.GONE);
                        }
                        showToast(R.string.net_error);
                        break;
                }
            }
        });
    }

    /**
     * Fills the header from a result, or falls back to the intent's record when given null; only
     * when both are null and the list is empty does it show a blank placeholder.
     */
    private void showLastResult(@Nullable LayaMeasureResultInfo resultInfo) {
        if (resultInfo != null) {
            lastTimeText.setVisibility(View.VISIBLE);
            String time = resultInfo.getInsertDt();
            unitText.setText(LayaInfoAnnotation.getRecordUnit(resultInfo.getRecordType()));
            // The stored insert time is parsed with the pattern yyyy-MM-dd hh:mm:ss and
            // reformatted to keep only the yyyy-MM-dd part.
            String dateStr = DateUtils.getTimeStringByMillisecondsWithFormatString(DateUtils.getTimeMillisecondByDateStringWithFormatString(time, "yyyy-MM-dd hh:mm:ss"), "yyyy-MM-dd");
            lastTimeText.setText(getString(R.string.blood_sugar_last_measure_time, dateStr));
            // The condition line follows the screen's record type, not the result's: type 5 shows
            // the user state, types 18 and 20 the gender, and any other type an empty line.
            switch (recordType) {
                case 5:
                    conditionText.setText(LayaInfoAnnotation.getUserState(resultInfo.getUserState()));
                    break;
                case 18:
                case 20:
                    conditionText.setText(LayaInfoAnnotation.getUserGender(resultInfo.getUserGender()));
                    break;
                default:
                    conditionText.setText("");
                    break;
            }
            valueText.setText(resultInfo.getMeasureResultString());
            String range = resultInfo.getRangeDesc();
            // A range equal to the normal description hides the range text and uses the green
            // background; any other range, null included, shows the text on the red background.
            if (normalRangeDesc.equals(range)) {
                rangeText.setText("");
                headBg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_green_shape));
            } else {
                rangeText.setText(range);
                headBg.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_blood_sugar_red_shape));
            }
        } else if (this.resultInfo != null) {
            showLastResult(this.resultInfo);
        } else if (adapter.getCount() <= 0) {
            lastTimeText.setVisibility(View.GONE);
            conditionText.setText("");
            valueText.setText("_ _");
            rangeText.setText("");
        }
    }

    /**
     * expandStep counts the resize steps the running animation has done; currHeight is the height
     * the panel is animating to or already has.
     */
    private int expandStep;
    private int currHeight = EXPANDED_HEIGHT;

    private LaYaMeasureManager.OnSaveDataStateChangeListener saveStateListener = new LaYaMeasureManager.OnSaveDataStateChangeListener() {
        @Override
        public void onSaveSuccess(LayaMeasureResultInfo resultInfo) {
            // A newly saved result of this screen's record type goes to the top of the list and
            // into the header.
            if (resultInfo.getRecordType() != recordType) {
                return;
            }
            adapter.addToFirst(resultInfo);
            showLastResult(resultInfo);
        }
    };

    /**
     * Shrinks the panel in three 20 ms steps, step n subtracting n * COLLAPSED_HEIGHT / 3 from
     * EXPANDED_HEIGHT: with 210 and 420 px the heights go 350, 280, 210, and the fourth run sees
     * expandStep 3 and stops.
     */
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            if (expandStep > 2) {
                return;
            }
            expandStep++;
            int delta = expandStep * COLLAPSED_HEIGHT / 3;
            lastDataLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EXPANDED_HEIGHT - delta));
            listView.postDelayed(collapseRunnable, 20);
        }
    };

    /**
     * Mirror of collapseRunnable, adding n * COLLAPSED_HEIGHT / 3 to COLLAPSED_HEIGHT: with the
     * same numbers it sets 280, 350, 420.
     */
    private Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            if (expandStep > 2) {
                return;
            }
            expandStep++;
            int delta = expandStep * COLLAPSED_HEIGHT / 3;
            lastDataLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, COLLAPSED_HEIGHT + delta));
            listView.postDelayed(expandRunnable, 20);
        }
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            final int firstItem = firstVisibleItem;
            // Events within 500 ms of the last started animation are ignored, so quick scrolls
            // don't restart it midway.
            if (System.currentTimeMillis() - lastScrollTime < 500) {
                return;
            }
            // Position 0 visible expands the panel and any other first position collapses it;
            // checking currHeight makes repeated events for the same state do nothing.
            if (firstItem == 0) {
                if (currHeight == EXPANDED_HEIGHT) {
                    return;
                }
                currHeight = EXPANDED_HEIGHT;
                lastScrollTime = System.currentTimeMillis();
                // expandStep is reset before posting because both runnables stop once it passes 2.
                expandStep = 0;
                listView.post(expandRunnable);
            } else {
                if (currHeight == COLLAPSED_HEIGHT) {
                    return;
                }
                currHeight = COLLAPSED_HEIGHT;
                lastScrollTime = System.currentTimeMillis();
                expandStep = 0;
                listView.post(collapseRunnable);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the save listener added in bindListeners.
        measureManager.removeOnSaveDataStateChangeListener(saveStateListener);
    }
}
