/*
 * Shows one kind of measurement history in three switchable modes: a month table, a paged line
 * chart, and a list that loads more records as it scrolls. The record type comes from the
 * launching intent and selects the blood pressure (1), blood glucose (5) or step count (11) views.
 * Table and chart requests go through messageHandler as tagged messages, and each reply is applied
 * only if the visible view still covers the same time range. The list is filled from the local
 * database first and then from the network, page by page, with nextCursor tracking the position.
 * The view-mode radio group, the chart-scale arrows, the meal toggle and the action bar's edit
 * button all funnel into setViewMode and the load methods.
 */
package cn.velmeria.health.ui.old;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.manager.health.MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback;
import cn.velmeria.health.manager.health.MeasureRecordManager.IOnGetRecordFromDbCallback;
import cn.velmeria.health.manager.health.MeasureRecordManager.IOnGetRecordFromNetCallback;
import cn.velmeria.health.adapter.HistoryRecordsAdapter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.BloodGlucoseLineChartView;
import cn.velmeria.health.customView.chart.BloodPressureLineChartView;
import cn.velmeria.health.customView.chart.CustomBloodPressureTable;
import cn.velmeria.health.customView.chart.CustomBloodSugarTable;
import cn.velmeria.health.customView.chart.CustomStepCountTable;
import cn.velmeria.health.customView.chart.StepCountLineChartView;
import cn.velmeria.health.customView.listView.LoadMoreListView;

import java.util.ArrayList;
import java.util.LinkedList;

public class HistoryRecordsStatisticChartsUI extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        HActionBar.OnActionBarClickListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Constant tag string; nothing in this class reads it.
     */
    public final static String TAG = "HistoryRecordsStatisticChartsUI";

    // 单位為day week month
    public final static int LINE_CHART_TYPE_DAY = 0;
    /**
     * These values are passed to changeChartType on whichever chart exists, and they also label
     * the state of the three-slot scale selector.
     */
    public final static int LINE_CHART_TYPE_WEEK = 1;
    public final static int LINE_CHART_TYPE_MONTH = 2;

    /**
     * Values for viewMode, which showChart reads to decide between building a table, building a
     * chart or building nothing.
     */
    private static final int VIEW_MODE_TABLE = 0;
    private static final int VIEW_MODE_CHART = 1;
    private static final int VIEW_MODE_LIST = 2;

    /**
     * Scale values sent as a message's arg2 and passed on unchanged to
     * getHistoricalMeasureRecords. Step counts use WEEK in most places and the other types use
     * MONTH.
     */
    private static final int CHART_SCALE_DAY = 0;
    private static final int CHART_SCALE_WEEK = 1;
    private static final int CHART_SCALE_MONTH = 2;

    /**
     * Derived from the class name, so it is stable for this class. It is used as Message.what so
     * the handler can tell its own requests apart from any other message.
     */
    public static final int ID = HistoryRecordsStatisticChartsUI.class.getName().hashCode();

    private HActionBar actionBar;

    private RadioGroup typeRadioGroup;

    private RelativeLayout chartLayout;
    private RadioGroup mealRadioGroup;

    private LinearLayout lineChartTypeLayout;
    private RelativeLayout lineChartTypeLeftLayout;
    private RelativeLayout lineChartTypeRightLayout;

    private TextView lineChartTypeLeftText;
    private TextView lineChartTypeCenterText;
    private TextView lineChartTypeRightText;

    private BloodGlucoseLineChartView bloodGlucoseChart;
    private BloodPressureLineChartView bloodPressureChart;
    private StepCountLineChartView stepCountChart;

    private CustomBloodSugarTable bloodSugarTable;
    private CustomBloodPressureTable bloodPressureTable;
    private CustomStepCountTable stepCountTable;

    private LoadMoreListView recordListView;
    private HistoryRecordsAdapter recordsAdapter;
    /**
     * Backing list handed to HistoryRecordsAdapter when list mode first opens, so the adapter and
     * this activity share one list.
     */
    private LinkedList<BaseMeasureResult> records;

    private int recordType;
    private int viewMode;
    /**
     * Paging cursor for the network list. "0" means no page has been applied yet; it is replaced
     * by the cursor each successful reply returns.
     */
    private String nextCursor = "0";

    /**
     * Every load in this class goes through this field, and nothing in this class assigns it.
     */
    @HApplication.Manager
    private MeasureRecordManager measureRecordManager;

    /**
     * Built with the Callback constructor during field initialisation, so it uses the looper of
     * the thread creating the activity, and the replies update views from that thread. It returns
     * false for messages without this class's ID, leaving them to other handling.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == ID) {
                // arg1 selects the target: 1 is the line chart, 0 is the table. arg2 carries the
                // scale, and the time range is read from the current view when the message runs,
                // not when it was sent.
                if (msg.arg1 == 1) {
                    switch (recordType) {
                        case 1:
                            loadHistoricalRecords(bloodPressureChart.getStartTime(), bloodPressureChart.getEndTime(),
                                    msg.arg2, new IOnGetHistoricalMeasureRecordCallback() {

                                        @Override
                                        public void onGetHistoricalMeasureRecordStateChanged(int state, int type,
                                                                                             long startTime, long endTime, int chartType, ArrayList<BaseMeasureResult> records) {
                                            // The reply is applied only when its range still
                                            // equals the chart's range. If the user paged away
                                            // meanwhile, a successful but stale reply is dropped
                                            // silently, and only a failed one shows the no-network
                                            // toast.
                                            if (state == 0
                                                    && startTime == bloodPressureChart.getStartTime()
                                                    && endTime == bloodPressureChart.getEndTime()) {
                                                bloodPressureChart.setRecordPoints(records);
                                            } else if (state != 0) {
                                                showToast(R.string.net_nonet_tip);
                                            }
                                        }
                                    });
                            break;
                        case 5:
                            loadHistoricalRecords(bloodGlucoseChart.getStartTime(), bloodGlucoseChart.getEndTime(),
                                    msg.arg2, new IOnGetHistoricalMeasureRecordCallback() {

                                        @Override
                                        public void onGetHistoricalMeasureRecordStateChanged(int state, int type,
                                                                                             long startTime, long endTime, int chartType, ArrayList<BaseMeasureResult> records) {
                                            // Same stale-range check as the blood pressure branch,
                                            // against the glucose chart's current start and end.
                                            if (state == 0
                                                    && startTime == bloodGlucoseChart.getStartTime()
                                                    && endTime == bloodGlucoseChart.getEndTime()) {
                                                bloodGlucoseChart.setRecordPoints(records);
                                            } else if (state != 0) {
                                                showToast(R.string.net_nonet_tip);
                                            }
                                        }
                                    });
                            break;
                        case 11: {
                            loadHistoricalRecords(stepCountChart.getStartTime(), stepCountChart.getEndTime(),
                                    msg.arg2, new IOnGetHistoricalMeasureRecordCallback() {

                                        @Override
                                        public void onGetHistoricalMeasureRecordStateChanged(int state, int type,
                                                                                             long startTime, long endTime, int chartType, ArrayList<BaseMeasureResult> records) {
                                            // Same stale-range check, against the step count
                                            // chart.
                                            if (state == 0
                                                    && startTime == stepCountChart.getStartTime()
                                                    && endTime == stepCountChart.getEndTime()) {
                                                stepCountChart.setRecordPoints(records);
                                            } else if (state != 0) {
                                                showToast(R.string.net_nonet_tip);
                                            }
                                        }
                                    });
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                } else if (msg.arg1 == 0) {
                    // A table applies a reply only while it still shows the reply's month. Only the
                    // start is compared: a table's end time carries the milliseconds of the call.
                    switch (recordType) {
                        // Each table branch ends by removing the action bar progress indicator
                        // that showChart or the month listener added, whether the load succeeded
                        // or failed. A stale reply returns early and leaves the indicator for the
                        // newer request to clear.
                        case 1:
                            loadHistoricalRecords(bloodPressureTable.getStartTime(), bloodPressureTable.getEndTime(),
                                    msg.arg2,
                                    new IOnGetHistoricalMeasureRecordCallback() {

                                        @Override
                                        public void onGetHistoricalMeasureRecordStateChanged(int state, int type,
                                                                                             long startTime, long endTime, int chartType, ArrayList<BaseMeasureResult> records) {
                                            if (startTime != bloodPressureTable.getStartTime()) {
                                                return;
                                            }
                                            // On failure the table is told to show its failed
                                            // state as well as the toast, unlike the charts, which
                                            // keep whatever they already show.
                                            if (state == 0) {
                                                bloodPressureTable.setBGData(records);
                                            } else {
                                                bloodPressureTable.getDataFail();
                                                showToast(R.string.net_nonet_tip);
                                            }

                                            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
                                        }
                                    });
                            break;
                        case 5:
                            loadHistoricalRecords(bloodSugarTable.getStartTime(), bloodSugarTable.getEndTime(),
                                    msg.arg2, new IOnGetHistoricalMeasureRecordCallback() {

                                        @Override
                                        public void onGetHistoricalMeasureRecordStateChanged(int state, int type,
                                                                                             long startTime, long endTime, int chartType, ArrayList<BaseMeasureResult> records) {
                                            if (startTime != bloodSugarTable.getStartTime()) {
                                                return;
                                            }
                                            if (state == 0) {
                                                bloodSugarTable.setBGData(records);
                                            } else {
                                                bloodSugarTable.getDataFail();
                                                showToast(R.string.net_nonet_tip);
                                            }

                                            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
                                        }
                                    });
                            break;

                        case 11: {
                            loadHistoricalRecords(stepCountTable.getStartTime(), stepCountTable.getEndTime(),
                                    msg.arg2, new IOnGetHistoricalMeasureRecordCallback() {

                                        @Override
                                        public void onGetHistoricalMeasureRecordStateChanged(int state, int type,
                                                                                             long startTime, long endTime, int chartType, ArrayList<BaseMeasureResult> records) {

                                            if (startTime != stepCountTable.getStartTime()) {
                                                return;
                                            }
                                            if (state == 0) {
                                                stepCountTable.setBGData(records);
                                            } else {
                                                stepCountTable.getDataFail();
                                                showToast(R.string.net_nonet_tip);
                                            }
                                            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
                                        }
                                    });
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initViews must fill the view fields before bindListeners and
        // setViewMode use them, and setViewMode opens the table, which sends the first table
        // request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_charts_ui);
        initData();
        initViews();
        bindListeners();
        setViewMode(VIEW_MODE_TABLE);
    }

    private void initData() {
        // With the extra missing, recordType is 0. None of the switch cases match 0, so no chart
        // or table is built and no history request is sent.
        recordType = getIntent().getIntExtra("cn.velmeria.health.ui.extra_data_key_record_type", 0);
        records = new LinkedList<BaseMeasureResult>();
        // The latest-records fetch starts only when a network is available, and it runs before any
        // view exists.
        if (NetworkManager.hasNet()) {
            loadLatestRecords(true);
        }
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_statistic_charts_actionbar);
        // The title is the type's name from HistoryRecordsUI followed by the "history records"
        // string.
        actionBar.setTitleText(HistoryRecordsUI.getTypeStirng(this, recordType) + getString(R.string.history_records));

        typeRadioGroup = (RadioGroup) findViewById(R.id.activity_statistic_charts_type_rg);

        lineChartTypeLayout = (LinearLayout) findViewById(R.id.activity_statistic_charts_line_chart_type_ll);
        lineChartTypeLeftLayout = (RelativeLayout) findViewById(R.id.activity_statistic_charts_line_chart_type_left_rl);
        lineChartTypeLeftText = (TextView) findViewById(R.id.activity_statistic_charts_line_chart_type_left_tv);
        lineChartTypeCenterText = (TextView) findViewById(R.id.activity_statistic_charts_line_chart_type_center_tv);
        lineChartTypeRightLayout = (RelativeLayout) findViewById(R.id.activity_statistic_charts_line_chart_type_right_rl);
        lineChartTypeRightText = (TextView) findViewById(R.id.activity_statistic_charts_line_chart_type_right_tv);

        chartLayout = (RelativeLayout) findViewById(R.id.activity_statistic_charts_chart_layout);
        recordListView = (LoadMoreListView) findViewById(R.id.activity_statistic_charts_list_lv);
        // This activity receives the list's load-more and no-more-data events through onLoadMore
        // and onNoMoreData.
        recordListView.setOnLoadMoreListener(this);
        recordListView.setHeaderDividersEnabled(false);
        recordListView.setFooterDividersEnabled(false);

        mealRadioGroup = (RadioGroup) findViewById(R.id.activity_statistic_charts_meal_rg);
    }

    private void bindListeners() {
        typeRadioGroup.setOnCheckedChangeListener(this);
        actionBar.setOnActionBarClickListener(this);

        lineChartTypeLeftLayout.setOnClickListener(this);
        lineChartTypeRightLayout.setOnClickListener(this);
        // One listener serves both radio groups. onCheckedChanged tells them apart by the checked
        // button's id.
        mealRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Switches the visible controls for a mode. The field viewMode must be assigned before
     * showChart runs, because showChart reads it to choose between a table and a chart.
     */
    private void setViewMode(int viewMode) {
        switch (viewMode) {
            case VIEW_MODE_TABLE:
                // Leaving list mode for table or chart ends edit mode, which restores the back
                // button. This does nothing before the adapter exists.
                setEditMode(false);
                this.viewMode = VIEW_MODE_TABLE;
                lineChartTypeLayout.setVisibility(View.GONE);
                recordListView.setVisibility(View.GONE);
                mealRadioGroup.setVisibility(View.GONE);
                showChart();
                break;
            case VIEW_MODE_CHART:
                setEditMode(false);
                this.viewMode = VIEW_MODE_CHART;
                lineChartTypeLayout.setVisibility(View.VISIBLE);
                recordListView.setVisibility(View.GONE);
                // The meal toggle appears only for blood glucose charts.
                mealRadioGroup.setVisibility(recordType == 5 ? View.VISIBLE : View.GONE);
                setDefaultChartTypeLabels();
                showChart();
                // A newly built chart asks for data after a short delay, by week for step counts
                // and by month otherwise.
                requestChartDataDelayed(recordType == 11 ? CHART_SCALE_WEEK : CHART_SCALE_MONTH);
                break;
            case VIEW_MODE_LIST:
                // List mode keeps the current edit state and only empties the chart area. The
                // list's own loading is started by onCheckedChanged.
                this.viewMode = VIEW_MODE_LIST;
                lineChartTypeLayout.setVisibility(View.GONE);
                recordListView.setVisibility(View.VISIBLE);
                mealRadioGroup.setVisibility(View.GONE);
                clearChartView();
                break;

            default:
                break;
        }
    }

    /**
     * Posts a chart request 100 ms later instead of running it at once, so the chart just added to
     * the layout has a moment before its range is read.
     */
    private void requestChartDataDelayed(int scale) {
        Message msg = new Message();
        msg.what = ID;
        msg.arg1 = 1;
        msg.arg2 = scale;
        messageHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * Table requests also go through the handler, but without a delay. The load still runs after
     * the caller returns, on the next pass of the message queue.
     */
    private void requestTableData(int scale) {
        Message msg = new Message();
        msg.what = ID;
        msg.arg1 = 0;
        msg.arg2 = scale;
        messageHandler.sendMessage(msg);
    }

    /**
     * Wraps the manager call, always with this activity's recordType.
     */
    private void loadHistoricalRecords(long startTime, long endTime, int scale, IOnGetHistoricalMeasureRecordCallback callback) {
        measureRecordManager.getHistoricalMeasureRecords(recordType, startTime, endTime, scale,
                callback);
    }

    /**
     * Removes every child of the chart area, along with any progress indicator a pending table
     * load left showing.
     */
    private void clearChartView() {
        chartLayout.removeAllViews();
        actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
    }

    /**
     * Rebuilds the chart area from scratch on every call: each table or chart is a new instance
     * and is stored in its field, replacing the old reference. Request handling and callbacks read
     * those fields, so they always work with the view built last.
     */
    private void showChart() {
        clearChartView();
        switch (recordType) {
            case 1:
                if (viewMode == VIEW_MODE_CHART) {
                    bloodPressureChart = new BloodPressureLineChartView(this);
                    chartLayout.addView(bloodPressureChart);

                    bloodPressureChart
                            .setOnPageChangeListener(new BloodPressureLineChartView.OnPageChangeListener() {

                                @Override
                                public void OnPageChange(boolean isLastPage) {
                                    requestChartDataDelayed(CHART_SCALE_MONTH);
                                }
                            });
                } else if (viewMode == VIEW_MODE_TABLE) {
                    // A table turns the progress indicator on and asks for its first month
                    // immediately. Its month listener then requests again on every month change.
                    bloodPressureTable = new CustomBloodPressureTable(getActivity());
                    chartLayout.addView(bloodPressureTable);
                    actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                    requestTableData(CHART_SCALE_MONTH);

                    bloodPressureTable.setOnMonthChangeListener(new CustomBloodPressureTable.OnMonthChangeListener() {
                        @Override
                        public void onMonthChange(int nextMonthDatePickerPosition) {
                            // The indicator is turned back on only when the new position is 0.
                            // Each change still sends a request, and the reply turns the indicator
                            // off.
                            if (nextMonthDatePickerPosition == 0) {
                                actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                            }
                            requestTableData(CHART_SCALE_MONTH);
                        }
                    });

                }
                break;
            case 5:
                if (viewMode == VIEW_MODE_CHART) {
                    bloodGlucoseChart = new BloodGlucoseLineChartView(this);
                    chartLayout.addView(bloodGlucoseChart);
                    // The chart's starting meal state follows the toggle: 6 if the "before" button
                    // is checked, otherwise 7, which includes the case where neither is checked.
                    bloodGlucoseChart
                            .changeMealState(mealRadioGroup.getCheckedRadioButtonId() == R.id.activity_statistic_charts_meal_before_rb ? 6
                                    : 7);
                    bloodGlucoseChart
                            .setOnPageChangeListener(new BloodGlucoseLineChartView.OnPageChangeListener() {

                                @Override
                                public void OnPageChange(boolean isLastPage) {
                                    requestChartDataDelayed(CHART_SCALE_MONTH);
                                }
                            });
                } else if (viewMode == VIEW_MODE_TABLE) {
                    bloodSugarTable = new CustomBloodSugarTable(getActivity());
                    chartLayout.addView(bloodSugarTable);
                    actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                    requestTableData(CHART_SCALE_MONTH);
                    bloodSugarTable.setOnMonthChangeListener(new CustomBloodSugarTable.OnMonthChangeListener() {
                        @Override
                        public void onMonthChange(int nextMonthDatePickerPosition) {
                            if (nextMonthDatePickerPosition == 0) {
                                actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                            }
                            requestTableData(CHART_SCALE_MONTH);
                        }
                    });

                }
                break;

            case 11:
                if (viewMode == VIEW_MODE_CHART) {
                    stepCountChart = new StepCountLineChartView(this);
                    chartLayout.addView(stepCountChart);

                    stepCountChart.setOnPageChangeListener(new StepCountLineChartView.OnPageChangeListener() {
                        @Override
                        public void OnPageChange(boolean isLastPage) {
                            // The scale depends on the chart's current type: a type of 0 asks by
                            // month, any other type asks by week.
                            int type = stepCountChart.getChartType();
                            requestChartDataDelayed(type == 0 ? CHART_SCALE_MONTH : CHART_SCALE_WEEK);
                        }
                    });
                } else if (viewMode == VIEW_MODE_TABLE) {
                    stepCountTable = new CustomStepCountTable(getActivity());
                    chartLayout.addView(stepCountTable);
                    actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                    // Step count tables ask by week, while the other two table types ask by month.
                    requestTableData(CHART_SCALE_WEEK);
                    stepCountTable.setOnMonthChangeListener(new CustomStepCountTable.OnMonthChangeListener() {
                        @Override
                        public void onMonthChange(int nextMonthDatePickerPosition) {
                            if (nextMonthDatePickerPosition == 0) {
                                actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
                            }
                            requestTableData(CHART_SCALE_WEEK);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Forwards the chosen scale to every chart field that is not null. recordType never changes
     * after initData, so at most one of the three kinds is ever built.
     */
    private void setChartType(int type) {
        switch (type) {
            case LINE_CHART_TYPE_DAY:
                if (bloodGlucoseChart != null)
                    bloodGlucoseChart.changeChartType(LINE_CHART_TYPE_DAY);
                if (bloodPressureChart != null)
                    bloodPressureChart.changeChartType(LINE_CHART_TYPE_DAY);
                if (stepCountChart != null)
                    stepCountChart.changeChartType(LINE_CHART_TYPE_DAY);
                break;
            case LINE_CHART_TYPE_WEEK:
                if (bloodGlucoseChart != null)
                    bloodGlucoseChart.changeChartType(LINE_CHART_TYPE_WEEK);
                if (bloodPressureChart != null)
                    bloodPressureChart.changeChartType(LINE_CHART_TYPE_WEEK);
                if (stepCountChart != null)
                    stepCountChart.changeChartType(LINE_CHART_TYPE_WEEK);
                break;
            case LINE_CHART_TYPE_MONTH:
                if (bloodGlucoseChart != null)
                    bloodGlucoseChart.changeChartType(LINE_CHART_TYPE_MONTH);
                if (bloodPressureChart != null)
                    bloodPressureChart.changeChartType(LINE_CHART_TYPE_MONTH);
                if (stepCountChart != null)
                    stepCountChart.changeChartType(LINE_CHART_TYPE_MONTH);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the selector so the center slot shows the 7-day label, with the 1-day and 30-day
     * labels on either side.
     */
    private void setDefaultChartTypeLabels() {
        lineChartTypeLeftText.setText(getString(R.string.line_chart_type_1));
        lineChartTypeCenterText.setText(getString(R.string.line_chart_type_7));
        lineChartTypeRightText.setText(getString(R.string.line_chart_type_30));

    }

    // 根據Type 改變Icon的位置 from month to week from week to day
    private void selectPreviousChartType() {
        // The selector's state is the text in the center slot, compared against the string
        // resources. If the center text matches none of the three labels, neither arrow does
        // anything.
        if (lineChartTypeCenterText.getText().toString().equals(getString(R.string.line_chart_type_1))) {
            // 在最左邊已經無法上滑了
        } else if (lineChartTypeCenterText.getText().toString().equals(getString(R.string.line_chart_type_7))) {
            // Moving from 7 to 1 leaves the left slot empty, because no shorter scale exists.
            lineChartTypeLeftText.setText("");
            lineChartTypeCenterText.setText(getString(R.string.line_chart_type_1));
            lineChartTypeRightText.setText(getString(R.string.line_chart_type_7));

            setChartType(LINE_CHART_TYPE_DAY);
            // The day view always asks by month here, even for step counts.
            requestChartDataDelayed(CHART_SCALE_MONTH);
        } else if (lineChartTypeCenterText.getText().toString().equals(getString(R.string.line_chart_type_30))) {
            lineChartTypeLeftText.setText(getString(R.string.line_chart_type_1));
            lineChartTypeCenterText.setText(getString(R.string.line_chart_type_7));
            lineChartTypeRightText.setText(getString(R.string.line_chart_type_30));

            setChartType(LINE_CHART_TYPE_WEEK);
            requestChartDataDelayed(recordType == 11 ? CHART_SCALE_WEEK : CHART_SCALE_MONTH);
        }
    }

    /**
     * Mirror of selectPreviousChartType. For example, the labels 1/7/30 become 7/30/"" and the
     * charts switch to LINE_CHART_TYPE_MONTH, while a center of 30 stays as it is.
     */
    private void selectNextChartType() {
        if (lineChartTypeCenterText.getText().toString().equals(getString(R.string.line_chart_type_30))) {
            // 在最右邊已經無法下滑了
        } else if (lineChartTypeCenterText.getText().toString().equals(getString(R.string.line_chart_type_7))) {
            lineChartTypeLeftText.setText(getString(R.string.line_chart_type_7));
            lineChartTypeCenterText.setText(getString(R.string.line_chart_type_30));
            lineChartTypeRightText.setText("");

            setChartType(LINE_CHART_TYPE_MONTH);
            requestChartDataDelayed(recordType == 11 ? CHART_SCALE_WEEK : CHART_SCALE_MONTH);
        } else if (lineChartTypeCenterText.getText().toString().equals(getString(R.string.line_chart_type_1))) {
            lineChartTypeLeftText.setText(getString(R.string.line_chart_type_1));
            lineChartTypeCenterText.setText(getString(R.string.line_chart_type_7));
            lineChartTypeRightText.setText(getString(R.string.line_chart_type_30));

            setChartType(LINE_CHART_TYPE_WEEK);
            requestChartDataDelayed(recordType == 11 ? CHART_SCALE_WEEK : CHART_SCALE_MONTH);
        }
    }

    /**
     * First stage of filling the list: database records are added with the flag true, and then,
     * only if a network is available, the first network page follows through loadMoreRecords.
     * Without a network the user gets a toast and only the database records.
     */
    private void loadRecordsFromDb() {
        measureRecordManager.getMeasureRecordFromDb(recordType, new IOnGetRecordFromDbCallback() {

            @Override
            public void onGetRecordFromDbStateChanged(int what, ArrayList<BaseMeasureResult> records) {
                // An empty result adds nothing but still goes on to the network step. The list
                // passed in must not be null.
                if (records.size() > 0) {
                    recordsAdapter.addData(records, true);
                }

                if (NetworkManager.hasNet()) {
                    loadMoreRecords();
                } else {
                    showToast(R.string.net_nonet_tip);
                }
            }
        });
    }

    /**
     * Fetches the newest page with cursor "0" when sync is true. Its reply is ignored here, so it
     * changes neither nextCursor nor the list.
     */
    private void loadLatestRecords(boolean sync) {
        if (sync) {
            measureRecordManager.getMeasureRecordsFromNet(recordType, "0",
                    new IOnGetRecordFromNetCallback() {

                        @Override
                        public void onGetRecordFromNetStateChanged(int state, int type, boolean noMoreData,
                                                                   String cursor, ArrayList<BaseMeasureResult> records) {
                        }
                    });
        }
    }

    /**
     * Loads the page after nextCursor and appends it through the adapter. The load-more list calls
     * this again through onLoadMore.
     */
    private void loadMoreRecords() {
        measureRecordManager.getMeasureRecordsFromNet(recordType, nextCursor,
                new IOnGetRecordFromNetCallback() {

                    @Override
                    public void onGetRecordFromNetStateChanged(int state, int type, boolean noMoreData,
                                                               String cursor, ArrayList<BaseMeasureResult> records) {
                        // Both checks for "0" must run before nextCursor is overwritten. For
                        // example, if the first reply returns cursor "c1", that page is added with
                        // the flag true and enables load-more; the next page is added with false
                        // and leaves load-more as it is.
                        if (state == 0) {
                            if (records.size() > 0) {
                                recordsAdapter.addData(records, "0".equals(nextCursor));
                            }

                            if (nextCursor.equals("0")) {
                                recordListView.setReadyToLoadMore(true);
                            }

                            // The cursor and the no-more-data flag are updated only on success, so
                            // a failed page can be retried with the same cursor.
                            nextCursor = cursor;
                            recordListView.setNoMoreData(noMoreData);
                        }

                        // The list's loading state is always completed, whatever the outcome. Only
                        // state -1 shows the no-network toast; any other non-zero state fails
                        // silently.
                        recordListView.onLoadMoreComplete();
                        if (state == -1) {
                            showToast(R.string.net_nonet_tip);
                        }
                    }
                });
    }

    /**
     * Handles both radio groups. Their button ids are distinct, so a single switch covers
     * view-mode and meal changes.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activity_statistic_charts_type_grid_rb:
                setViewMode(VIEW_MODE_TABLE);
                break;
            case R.id.activity_statistic_charts_type_line_chart_rb:
                setViewMode(VIEW_MODE_CHART);
                break;
            case R.id.activity_statistic_charts_type_list_rb:
                setViewMode(VIEW_MODE_LIST);
                // The adapter is created once and reused across later visits to list mode.
                if (recordsAdapter == null) {
                    recordsAdapter = new HistoryRecordsAdapter(this, recordType, records);
                    recordListView.setAdapter(recordsAdapter);
                }

                // The database load runs only while no network page has moved the cursor, so
                // returning to the list after a successful page does not add the database records
                // again.
                if ("0".equals(nextCursor)) {
                    loadRecordsFromDb();
                }
                break;
            // The checked meal button gets white text and the other gets the action blue. The
            // glucose chart then switches state and requests new data after the usual delay.
            case R.id.activity_statistic_charts_meal_before_rb:
                RadioButton mealBeforeRadioButton = (RadioButton) findViewById(R.id.activity_statistic_charts_meal_before_rb);
                mealBeforeRadioButton.setTextColor(getResources().getColor(R.color.white));

                RadioButton mealAfterRadioButton = (RadioButton) findViewById(R.id.activity_statistic_charts_meal_after_rb);
                mealAfterRadioButton.setTextColor(getResources().getColor(R.color.bg_action_blue));

                // This assumes bloodGlucoseChart was already built. The meal group is visible only
                // in glucose chart mode, which builds it.
                bloodGlucoseChart.changeMealState(6);
                requestChartDataDelayed(CHART_SCALE_MONTH);
                break;

            case R.id.activity_statistic_charts_meal_after_rb:
                RadioButton mealAfterRadioButton1 = (RadioButton) findViewById(R.id.activity_statistic_charts_meal_after_rb);
                mealAfterRadioButton1.setTextColor(getResources().getColor(R.color.white));

                RadioButton mealBeforeRadioButton1 = (RadioButton) findViewById(R.id.activity_statistic_charts_meal_before_rb);
                mealBeforeRadioButton1.setTextColor(getResources().getColor(R.color.bg_action_blue));

                bloodGlucoseChart.changeMealState(7);
                requestChartDataDelayed(CHART_SCALE_MONTH);
                break;

            default:
                break;
        }
    }

    /**
     * The left and right areas of the selector step the scale down or up by one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_statistic_charts_line_chart_type_left_rl:
                selectPreviousChartType();
                break;
            case R.id.activity_statistic_charts_line_chart_type_right_rl:
                selectNextChartType();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for the two functions it handles. Anything else returns false.
     */
    @Override
    public boolean onActionBarClickListener(int actionBarFunction) {
        switch (actionBarFunction) {
            case HActionBar.FUNCTION_BACK:
                finish();
                return true;
            case HActionBar.FUNCTION_RIGHT_TEXT:
                // Pressing edit outside list mode first checks the list button. The radio group's
                // listener runs right away and creates the adapter, which the toggle below depends
                // on.
                if (viewMode != VIEW_MODE_LIST) {
                    typeRadioGroup.check(R.id.activity_statistic_charts_type_list_rb);
                }

                setEditMode(!recordsAdapter.isEditMode());
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * In edit mode the back function is removed and the right text reads "complete". Leaving edit
     * mode restores "edit" and the back function. Nothing happens before the list adapter exists.
     */
    private void setEditMode(boolean editMode) {
        if (recordsAdapter != null) {
            if (editMode) {
                recordsAdapter.enableEditMode();
                actionBar.setRightText(R.string.complete);
                actionBar.removeFunction(HActionBar.FUNCTION_BACK);
            } else {
                recordsAdapter.disableEditMode();
                actionBar.setRightText(R.string.edit);
                actionBar.addFunction(HActionBar.FUNCTION_BACK);
            }
        }
    }

    /**
     * Fired by the list when it reaches its end. It fetches the page after nextCursor.
     */
    @Override
    public void onLoadMore() {
        loadMoreRecords();
    }

    /**
     * Fired by the list when the last reply set no-more-data. It only shows a toast.
     */
    @Override
    public void onNoMoreData() {
        showToast(R.string.no_more_record);
    }
}
