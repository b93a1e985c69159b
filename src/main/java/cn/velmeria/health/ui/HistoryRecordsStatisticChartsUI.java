/*
 * Shows the history of one kind of measurement in one of three modes, picked from a radio group: a
 * table (grid), a paged line chart, or a load-more list. The record type comes from the launching
 * intent and is never reassigned, so it fixes which table or chart class is built into the chart
 * container, and the container is cleared before each rebuild. Visibility changes go to a handler
 * as messages. The list shares one record collection with its adapter. It is filled from the
 * database or from the network by cursor paging, and the callbacks for both are built with this
 * activity.
 */
package cn.velmeria.health.ui;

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
import cn.velmeria.health.adapter.HistoryRecordsAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.BloodGlucoseLineChartView;
import cn.velmeria.health.customView.chart.BloodPressureLineChartView;
import cn.velmeria.health.customView.chart.CustomBloodPressureTable;
import cn.velmeria.health.customView.chart.CustomBloodSugarTable;
import cn.velmeria.health.customView.chart.CustomStepCountTable;
import cn.velmeria.health.customView.chart.StepCountLineChartView;
import cn.velmeria.health.customView.listView.LoadMoreListView;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.LinkedList;

public class HistoryRecordsStatisticChartsUI extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, HActionBar.OnActionBarClickListerner, LoadMoreListView.OnLoadMoreListener {
	public static final String TAG = HistoryRecordsStatisticChartsUI.class.getSimpleName();
	/**
	 * Derived from the hash of the class name. It is set as msg.what on every message this
	 * activity posts to its handler.
	 */
	public static final int ID = HistoryRecordsStatisticChartsUI.class.getName().hashCode();
	/* 按天显示 */
	public static final int LINE_CHART_TYPE_DAY = 0;
	/* 按周显示 */
	public static final int LINE_CHART_TYPE_WEEK = 1;
	/* 按月显示 */
	public static final int LINE_CHART_TYPE_MONTH = 2;

	/**
	 * These go into arg1 of handler messages, and a LINE_CHART_TYPE value goes into arg2.
	 */
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_SHOWN = 1;
	/**
	 * The current one is kept in viewMode.
	 */
	private static final int VIEW_TYPE_GRID = 0;
	private static final int VIEW_TYPE_LINE_CHART = 1;
	private static final int VIEW_TYPE_LIST = 2;

	LoadMoreListView listView;
	/**
	 * Created empty in initData. The same instance is handed to the adapter when list mode first
	 * opens.
	 */
	private LinkedList<BaseMeasureResult> records;
	HistoryRecordsAdapter adapter;
	CustomBloodSugarTable bloodSugarTable;
	CustomBloodPressureTable bloodPressureTable;
	CustomStepCountTable stepCountTable;

	StepCountLineChartView stepChart;
	BloodPressureLineChartView pressureChart;
	BloodGlucoseLineChartView glucoseChart;

	int recordType;
	HActionBar actionBar;
	private RadioGroup typeGroup;
	private LinearLayout lineChartTypeLayout;
	private RelativeLayout leftTypeLayout;
	private RelativeLayout rightTypeLayout;
	private TextView leftTypeText;
	private TextView centerTypeText;
	private TextView rightTypeText;
	private RelativeLayout chartLayout;
	private RadioGroup mealGroup;
	/**
	 * showChart branches on this, so switchDisplayMode assigns it before calling showChart.
	 */
	private int viewMode;
	/**
	 * Built during field initialisation with no explicit Looper, so it uses the looper of the
	 * thread creating the activity.
	 */
	private Handler handler = new Handler(new ChartMessageCallback(this));
	/**
	 * While this is still "0", opening list mode reads from the database. loadFirstPageFromNet
	 * always sends a literal "0" and never reads this field.
	 */
	String pageCursor = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic_charts_ui);
		// initData must run first so recordType is known when initViews builds the title. The
		// first display mode is applied last because it needs the views.
		initData();
		initViews();
		bindListeners();
		switchDisplayMode(VIEW_TYPE_GRID);
	}

	private void initData() {
		// Defaults to 0 when the extra is missing. 0 matches no case in showChart, so the
		// container then stays empty.
		recordType = getIntent().getIntExtra(HistoryRecordsUI.EXTRA_DATA_KEY_RECORD_TYPE, 0);
		records = new LinkedList<BaseMeasureResult>();
		// With no network the first page is not requested; list mode still falls back to the
		// database.
		if (NetworkManager.hasNet()) {
			loadFirstPageFromNet(true);
		}
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_statistic_charts_actionbar);
		actionBar.setTitleText(HistoryRecordsUI.getTypeStirng(this, recordType)
				+ getString(R.string.history_records));
		typeGroup = (RadioGroup) findViewById(R.id.activity_statistic_charts_type_rg);
		lineChartTypeLayout = (LinearLayout) findViewById(R.id.activity_statistic_charts_line_chart_type_ll);
		leftTypeLayout = (RelativeLayout) findViewById(R.id.activity_statistic_charts_line_chart_type_left_rl);
		leftTypeText = (TextView) findViewById(R.id.activity_statistic_charts_line_chart_type_left_tv);
		centerTypeText = (TextView) findViewById(R.id.activity_statistic_charts_line_chart_type_center_tv);
		rightTypeLayout = (RelativeLayout) findViewById(R.id.activity_statistic_charts_line_chart_type_right_rl);
		rightTypeText = (TextView) findViewById(R.id.activity_statistic_charts_line_chart_type_right_tv);
		chartLayout = (RelativeLayout) findViewById(R.id.activity_statistic_charts_chart_layout);
		listView = (LoadMoreListView) findViewById(R.id.activity_statistic_charts_list_lv);
		listView.setOnLoadMoreListener(this);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		mealGroup = (RadioGroup) findViewById(R.id.activity_statistic_charts_meal_rg);
	}

	private void bindListeners() {
		typeGroup.setOnCheckedChangeListener(this);
		actionBar.setOnActionBarClickListerner(this);
		leftTypeLayout.setOnClickListener(this);
		rightTypeLayout.setOnClickListener(this);
		mealGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Grid and line-chart modes leave edit mode. List mode leaves edit mode as it is and only
	 * empties the chart container, so no chart view stays attached.
	 */
	private void switchDisplayMode(int type) {
		switch (type) {
			case VIEW_TYPE_GRID:
				setEditMode(false);
				viewMode = VIEW_TYPE_GRID;
				lineChartTypeLayout.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				mealGroup.setVisibility(View.GONE);
				showChart();
				break;

			case VIEW_TYPE_LINE_CHART:
				setEditMode(false);
				viewMode = VIEW_TYPE_LINE_CHART;
				lineChartTypeLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// the meal selector is only shown for blood glucose (type 5)
				mealGroup.setVisibility(recordType == 5 ? View.VISIBLE : View.GONE);
				// Each new chart starts with the labels at 1 / 7 / 30, so the middle option is
				// centred.
				resetLineChartTypeTexts();
				showChart();
				// type 11 is the step count
				sendShownMessageDelayed(recordType == 11 ? LINE_CHART_TYPE_WEEK : LINE_CHART_TYPE_MONTH);
				break;

			case VIEW_TYPE_LIST:
				viewMode = VIEW_TYPE_LIST;
				lineChartTypeLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				mealGroup.setVisibility(View.GONE);
				clearChartLayout();
				break;

		}

	}

	/**
	 * A new Message is allocated per call and delivered to the handler's callback after a 100 ms
	 * delay.
	 */
	private void sendShownMessageDelayed(int type) {
		Message msg = new Message();
		msg.what = HistoryRecordsStatisticChartsUI.ID;
		msg.arg1 = STATE_SHOWN;
		msg.arg2 = type;
		handler.sendMessageDelayed(msg, 100);
	}

	/**
	 * Same message layout as the shown message, with STATE_HIDDEN, but delivered without a delay.
	 */
	private void sendHiddenMessage(int type) {
		Message msg = new Message();
		msg.what = HistoryRecordsStatisticChartsUI.ID;
		msg.arg1 = STATE_HIDDEN;
		msg.arg2 = type;
		handler.sendMessage(msg);
	}

	/**
	 * Package-private wrapper that fills in this screen's recordType. The time range, order type
	 * and callback pass through unchanged.
	 */
	final void getHistoricalMeasureRecords(long startTime, long endTime, int orderType,
			MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback onGetHistoricalMeasureRecordCallback) {
		MeasureRecordManager.getInstance().getHistoricalMeasureRecords(recordType, startTime, endTime, orderType,
				onGetHistoricalMeasureRecordCallback);
	}

	private void clearChartLayout() {
		chartLayout.removeAllViews();
		// Removing the progress function here means only a fresh grid build shows it again.
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
	}

	/**
	 * Rebuilds the view for the current recordType and viewMode. Types other than 1, 5 and 11 add
	 * nothing, and list mode matches neither branch.
	 */
	private void showChart() {
		clearChartLayout();
		switch (recordType) {
			case 1:
				if (viewMode == VIEW_TYPE_LINE_CHART) {
					pressureChart = new BloodPressureLineChartView(this);
					chartLayout.addView(pressureChart);
					pressureChart.setOnPageChangeListener(new PressureChartPageListener(this));
				} else if (viewMode == VIEW_TYPE_GRID) {
					bloodPressureTable = new CustomBloodPressureTable(getActivity());
					chartLayout.addView(bloodPressureTable);
					// Grid mode shows progress, then sends the hidden message at once: MONTH for
					// types 1 and 5, WEEK for 11.
					actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
					sendHiddenMessage(LINE_CHART_TYPE_MONTH);
					bloodPressureTable.setOnMonthChangeListener(new PressureTableMonthListener(this));
				}
				break;

			case 11:
				if (viewMode == VIEW_TYPE_LINE_CHART) {
					stepChart = new StepCountLineChartView(this);
					chartLayout.addView(stepChart);
					stepChart.setOnPageChangeListener(new StepChartPageListener(this));
				} else if (viewMode == VIEW_TYPE_GRID) {
					stepCountTable = new CustomStepCountTable(getActivity());
					chartLayout.addView(stepCountTable);
					actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
					sendHiddenMessage(LINE_CHART_TYPE_WEEK);
					stepCountTable.setOnMonthChangeListener(new StepTableMonthListener(this));
				}
				break;

			case 5:
				if (viewMode == VIEW_TYPE_LINE_CHART) {
					glucoseChart = new BloodGlucoseLineChartView(this);
					chartLayout.addView(glucoseChart);
					// The before-meal button maps to meal state 6. Any other selection, including
					// none checked (id -1), maps to 7.
					glucoseChart
							.changeMealState(mealGroup.getCheckedRadioButtonId() == R.id.activity_statistic_charts_meal_before_rb
									? 6
									: 7);
					glucoseChart.setOnPageChangeListener(new GlucoseChartPageListener(this));
				} else if (viewMode == VIEW_TYPE_GRID) {
					bloodSugarTable = new CustomBloodSugarTable(getActivity());
					chartLayout.addView(bloodSugarTable);
					actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
					sendHiddenMessage(LINE_CHART_TYPE_MONTH);
					bloodSugarTable.setOnMonthChangeListener(new GlucoseTableMonthListener(this));
				}
				break;
		}

	}

	/** @param lineChartType
	 *        {@link HistoryRecordsStatisticChartsUI#LINE_CHART_TYPE_DAY}
	 *        {@link HistoryRecordsStatisticChartsUI#LINE_CHART_TYPE_WEEK}
	 *        {@link HistoryRecordsStatisticChartsUI#LINE_CHART_TYPE_MONTH} */
	private void changeLineChartType(int lineChartType) {
		// Passes the same constant to every chart field that is set. Since recordType never
		// changes, at most one of the three chart kinds is ever created.
		switch (lineChartType) {
			case LINE_CHART_TYPE_DAY:
				if (glucoseChart != null) {
					glucoseChart.changeChartType(LINE_CHART_TYPE_DAY);
				}
				if (pressureChart != null) {
					pressureChart.changeChartType(LINE_CHART_TYPE_DAY);
				}
				if (stepChart != null) {
					stepChart.changeChartType(LINE_CHART_TYPE_DAY);
				}
				break;

			case LINE_CHART_TYPE_WEEK:
				if (glucoseChart != null) {
					glucoseChart.changeChartType(LINE_CHART_TYPE_WEEK);
				}
				if (pressureChart != null) {
					pressureChart.changeChartType(LINE_CHART_TYPE_WEEK);
				}
				if (stepChart != null) {
					stepChart.changeChartType(LINE_CHART_TYPE_WEEK);
				}
				break;

			case LINE_CHART_TYPE_MONTH:
				if (glucoseChart != null) {
					glucoseChart.changeChartType(LINE_CHART_TYPE_MONTH);

				}
				if (pressureChart != null) {
					pressureChart.changeChartType(LINE_CHART_TYPE_MONTH);
				}
				if (stepChart != null) {
					stepChart.changeChartType(LINE_CHART_TYPE_MONTH);
				}
				break;
		}
	}

	private void resetLineChartTypeTexts() {
		leftTypeText.setText(getString(R.string.line_chart_type_1));
		centerTypeText.setText(getString(R.string.line_chart_type_7));
		rightTypeText.setText(getString(R.string.line_chart_type_30));
	}

	/**
	 * The label strip works as a sliding window keyed on the centre text. Example: centre "7"
	 * becomes blank / 1 / 7, switches to day, then posts MONTH. Centre "30" goes back to 1 / 7 /
	 * 30 with week. Centre "1" changes nothing.
	 */
	private void showShorterLineChartType() {
		if (!(centerTypeText.getText().toString().equals(getString(R.string.line_chart_type_1)))) {
			if (centerTypeText.getText().toString().equals(getString(R.string.line_chart_type_7))) {

				leftTypeText.setText("");
				centerTypeText.setText(getString(R.string.line_chart_type_1));
				rightTypeText.setText(getString(R.string.line_chart_type_7));
				changeLineChartType(LINE_CHART_TYPE_DAY);
				sendShownMessageDelayed(LINE_CHART_TYPE_MONTH);
			} else if (centerTypeText.getText().toString().equals(getString(R.string.line_chart_type_30))) {
				leftTypeText.setText(getString(R.string.line_chart_type_1));
				centerTypeText.setText(getString(R.string.line_chart_type_7));
				rightTypeText.setText(getString(R.string.line_chart_type_30));
				changeLineChartType(LINE_CHART_TYPE_WEEK);
				sendShownMessageDelayed(recordType == 11 ? LINE_CHART_TYPE_WEEK : LINE_CHART_TYPE_MONTH);
			}
		}
	}

	/**
	 * Mirror of the shorter step. Centre "7" becomes 7 / 30 / blank with month, centre "1" goes
	 * back to 1 / 7 / 30 with week, and centre "30" changes nothing.
	 */
	private void showLongerLineChartType() {
		if (!(centerTypeText.getText().toString().equals(getString(R.string.line_chart_type_30)))) {
			if (centerTypeText.getText().toString().equals(getString(R.string.line_chart_type_7))) {
				leftTypeText.setText(getString(R.string.line_chart_type_7));
				centerTypeText.setText(getString(R.string.line_chart_type_30));
				rightTypeText.setText("");
				changeLineChartType(LINE_CHART_TYPE_MONTH);
				sendShownMessageDelayed(recordType == 11 ? LINE_CHART_TYPE_WEEK : LINE_CHART_TYPE_MONTH);
			} else if (centerTypeText.getText().toString().equals(getString(R.string.line_chart_type_1))) {
				leftTypeText.setText(getString(R.string.line_chart_type_1));
				centerTypeText.setText(getString(R.string.line_chart_type_7));
				rightTypeText.setText(getString(R.string.line_chart_type_30));
				changeLineChartType(LINE_CHART_TYPE_WEEK);
				sendShownMessageDelayed(recordType == 11 ? LINE_CHART_TYPE_WEEK : LINE_CHART_TYPE_MONTH);
			}
		}

	}

	/**
	 * The callback is built with this activity for the local query of this record type.
	 */
	private void loadRecordsFromDb() {
		MeasureRecordManager.getInstance().getMeasureRecordFromDb(recordType, new DbRecordCallback(this));
	}

	/**
	 * A false flag does nothing. A true flag always fetches from cursor "0", whatever pageCursor
	 * holds.
	 */
	private void loadFirstPageFromNet(boolean getFirstPageData) {
		if (getFirstPageData) {
			MeasureRecordManager.getInstance().getMeasureRecordsFromNet(recordType, "0",
					new NetRecordCallback(this));
		}
	}

	/**
	 * Unlike the first-page load, this uses the stored pageCursor.
	 */
	final void loadMoreRecordsFromNet() {
		MeasureRecordManager.getInstance().getMeasureRecordsFromNet(recordType, pageCursor,
				new LoadMoreNetCallback(this));
	}

	/**
	 * One listener serves both the type group and the meal group. Their button ids differ, so
	 * dispatching on checkedId alone is enough.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
			case R.id.activity_statistic_charts_type_grid_rb:
				switchDisplayMode(VIEW_TYPE_GRID);
				break;

			case R.id.activity_statistic_charts_type_line_chart_rb:
				switchDisplayMode(VIEW_TYPE_LINE_CHART);
				break;

			case R.id.activity_statistic_charts_type_list_rb:
				switchDisplayMode(VIEW_TYPE_LIST);
				// The adapter is created once, on first entry to list mode, and kept for later
				// entries.
				if (adapter == null) {
					adapter = new HistoryRecordsAdapter(this, recordType, records);
					listView.setAdapter(adapter);
				}
				// Reads from the database only while no later page cursor has been stored.
				if ("0".equals(pageCursor)) {
					loadRecordsFromDb();
				}
				break;
			// The checked meal button turns white and the other turns the action-bar blue. The
			// chart then gets the matching meal state, and a MONTH shown message is posted.
			case R.id.activity_statistic_charts_meal_before_rb:
				((RadioButton) findViewById(R.id.activity_statistic_charts_meal_before_rb))
						.setTextColor(getResources().getColor(R.color.white));
				((RadioButton) findViewById(R.id.activity_statistic_charts_meal_after_rb))
						.setTextColor(getResources().getColor(R.color.bg_action_blue));
				glucoseChart.changeMealState(6);
				sendShownMessageDelayed(LINE_CHART_TYPE_MONTH);
				break;
			case R.id.activity_statistic_charts_meal_after_rb:
				((RadioButton) findViewById(R.id.activity_statistic_charts_meal_after_rb))
						.setTextColor(getResources().getColor(R.color.white));
				((RadioButton) findViewById(R.id.activity_statistic_charts_meal_before_rb))
						.setTextColor(getResources().getColor(R.color.bg_action_blue));
				glucoseChart.changeMealState(7);
				sendShownMessageDelayed(LINE_CHART_TYPE_MONTH);
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_statistic_charts_line_chart_type_left_rl:
				showShorterLineChartType();
				break;
			case R.id.activity_statistic_charts_line_chart_type_right_rl:
				showLongerLineChartType();
				break;
		}

	}

	@Override
	public boolean onActionBarClickListener(int function) {
		boolean onActionBarClicked = false;
		switch (function) {
			case HActionBar.FUNCTION_BACK:
				finish();
				onActionBarClicked = true;
				break;

			// Checking the list radio fires onCheckedChanged synchronously, which creates the
			// adapter if needed before isEditMode is read.
			case HActionBar.FUNCTION_RIGHT_TEXT:
				if (viewMode != VIEW_TYPE_LIST) {
					typeGroup.check(R.id.activity_statistic_charts_type_list_rb);
				}
				setEditMode(!adapter.isEditMode());
				onActionBarClicked = true;
				break;
		}
		return onActionBarClicked;
	}

	/**
	 * Does nothing until list mode has created the adapter. Entering edit mode removes the back
	 * function, and leaving it restores the back function.
	 */
	private void setEditMode(boolean enableEditMode) {
		if (adapter != null) {
			if (enableEditMode) {
				adapter.enableEditMode();
				actionBar.setRightText(R.string.complete);
				actionBar.removeFunction(HActionBar.FUNCTION_BACK);
			} else {
				adapter.disableEditMode();
				actionBar.setRightText(R.string.edit);
				actionBar.addFunction(HActionBar.FUNCTION_BACK);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Each load-more request uses the current pageCursor.
		loadMoreRecordsFromNet();

	}

	@Override
	public void onNoMoreData() {
		// Called by the list when it reports there is no further data.
		showToast(R.string.no_more_record);
	}
}
