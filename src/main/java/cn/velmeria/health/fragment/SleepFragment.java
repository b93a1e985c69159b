/*
 * Shows the sleep report for the date from getInsertDt: two range charts for total and deep sleep
 * hours, a score with an image, a trend chart, complication rows and a suggestion. onCreateView
 * builds the views and calls loadData, which rebinds a report held from an earlier view of the
 * same date or else asks SpecialReportManger for a stored copy. Every answer, stored or
 * date-specific, goes through onReportResult, which binds the views and, when subResult is 0, asks
 * again with the report's token. The destroyed flag keeps late answers from touching views after
 * onDestroyView.
 */
package cn.velmeria.health.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.entity.report.SleepSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.manager.health.SleepSpecialReportResultListener;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.util.log.Loger;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @Description 睡眠报告页面
 * 
 */
public class SleepFragment extends BaseFragment implements View.OnClickListener{
	private final String TAG = "BloodPressureFragment";
	// Range模块
	private TextView rangeTitle;
	private TextView rangeNum;// 睡眠/深睡眠长度
	private TextView rangeUnit;
	private RangeView rangeChart;// 睡眠/深睡眠范围区域
	private LinearLayout rangeLayout2;
	private TextView rangeTitle2;
	private TextView rangeNum2;// 睡眠/深睡眠长度
	private TextView rangeUnit2;
	private RangeView rangeChart2;// 睡眠/深睡眠范围区域
	// healthtriangle模块
	private TextView scoreTitle;
	private TextView scoreText;
	private ImageView stateChart;//比寿
	private LineChartView trendChart;
	private LinearLayout complicationContainer;
	private LinearLayout complicationLayout;
	private LinearLayout suggestionContainer;
	private TextView suggestionText;
	
	/**
	 * Taken from the activity in onCreate and used to inflate complication rows after onCreateView
	 * has returned.
	 */
	private LayoutInflater inflater;
	/**
	 * Kept across onDestroyView, so a detached and reattached page can rebind without querying
	 * again.
	 */
	private SleepSpecialReport report;
	private MoreDepthBtnClickListener moreDepthListener;
	private Button moreButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When this is null, the more button stays as the layout sets it and clicks do nothing.
		moreDepthListener = getMoreDepthBtnClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset here because the same fragment object can get a new view after onDestroyView has
		// set it true.
		destroyed = false;
		View rootView = inflater.inflate(R.layout.fragment_sleepreport, null);
		initView(rootView);
		loadData();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyed = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(moreDepthListener != null){
			// 12 is the number ReportContenerFragment.createFragment maps to this class.
			moreDepthListener.onMoreDepthBtnClicked(12);
		}
	}
	
	private void initView(View container) {
		// 1.初始化range模块view；
		rangeTitle = (TextView) container.findViewById(R.id.reportmodule_range_title);
		rangeNum = (TextView) container.findViewById(R.id.reportmodule_range_num);
		rangeUnit = (TextView) container.findViewById(R.id.reportmodule_range_unit);
		rangeChart = (RangeView) container.findViewById(R.id.reportmodule_range_chart);
		
		rangeTitle.setText(getString(R.string.depth_report_your_sleep));
		rangeUnit.setText(getString(R.string.unit_hour));
		
		rangeLayout2 = (LinearLayout) container.findViewById(R.id.reportmodule_range_layout2);
		rangeLayout2.setVisibility(View.VISIBLE);

		rangeTitle2 = (TextView) container.findViewById(R.id.reportmodule_range_title2);
		rangeNum2 = (TextView) container.findViewById(R.id.reportmodule_range_num2);
		rangeUnit2 = (TextView) container.findViewById(R.id.reportmodule_range_unit2);
		rangeChart2 = (RangeView) container.findViewById(R.id.reportmodule_range_chart2);
		
		rangeTitle2.setText(getString(R.string.depth_report_your_deepsleep));
		rangeUnit2.setText(getString(R.string.unit_hour));
		
		// Runs before any answer arrives, so both numbers read 0 until onReportResult rebinds; a
		// report already held shows at once.
		bindRangeViews();
		
		// 2.初始化healthtriangle模块view
		scoreTitle = (TextView) container.findViewById(R.id.reportmodule_healthtriangle_scoretitle);
		scoreText = (TextView) container.findViewById(R.id.reportmodule_bodystateequibalently_scoretv);
		stateChart = (ImageView) container.findViewById(R.id.reportmodule_bodystateequibalently_chart);
		trendChart = (LineChartView) container.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		
		complicationContainer = (LinearLayout) container.findViewById(R.id.fragment_sleepreport_complicationcontenerlayout);
		complicationLayout = (LinearLayout) container.findViewById(R.id.reportmodule_complication_layout);
		
		suggestionContainer = (LinearLayout) container.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionText = (TextView) container.findViewById(R.id.reportmodule_healthsuggestion);
		
		moreButton = (Button) container.findViewById(R.id.fragment_sleepreport_morebtn);
		
		if(moreDepthListener != null){
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}
	
	/**
	 * Date the held report was loaded for; loadData compares it with getInsertDt to decide whether
	 * report can be reused.
	 */
	private String reportDate = "";
	private boolean destroyed = false;
	private void loadData() {
		// Reuse needs both a held report and an unchanged date; otherwise the date is recorded
		// before the query starts.
		if (report != null && reportDate.equals(getInsertDt())) {
			bindRangeViews();
			bindScoreViews();
			bindTrendChart();
			bindComplications();
			bindSuggestion();
		} else {// 报告未查，或者切换了日期
			reportDate = getInsertDt();
			// This first query passes no date; the date goes only with the follow-up request in
			// requestReport.
			SpecialReportManger.getInstance().getSleepSpecialReportFromDb(new SleepSpecialReportResultListener() {
				@Override
				public void onLoadFromDb(int result, int token, SleepSpecialReport dataInfo) {
					onReportResult(result, token, dataInfo);
				}
			});
		}
	}
	
	private void requestReport(String token) {
		// Asks for the report of the current getInsertDt with the token; the answer returns to
		// onReportResult, so another subResult of 0 starts a further request.
		SpecialReportManger.getInstance().getSleepSpecialReport(getInsertDt(), token, new SleepSpecialReportResultListener() {
			@Override
			public void onLoadFromDb(int result, int subResult, SleepSpecialReport dataInfo) {
				onReportResult(result, subResult, dataInfo);
			}
		});
	}

	final void onReportResult(int result, int subResult, SleepSpecialReport dataInfo) {
		// Binding needs result 0, data and live views; a failed or late answer leaves the previous
		// report in place.
		if (result == 0 && dataInfo != null && !destroyed) {
			report = dataInfo;
			// 绑定界面
			bindRangeViews();
			bindScoreViews();
			bindTrendChart();
			bindComplications();
			bindSuggestion();
		}

		// 拿token重新获取数据
		if (subResult == 0) {
			// Without data the token sent is "0"; a stored copy whose token is T leads to
			// requestReport(T).
			String token = (dataInfo == null ? "0" : dataInfo.getToken());
			requestReport(token);
		}
	}

	/**
	 * Called from initView as well as the report paths, so it must handle a null report: both
	 * numbers then show 0 and the charts get only their color.
	 */
	private void bindRangeViews() {
		rangeChart.setColor(ColorUtil.getSleepRangeColor());
		rangeChart2.setColor(ColorUtil.getSleepRangeColor());
		if (report == null) {
			rangeNum.setText("0");
			rangeNum2.setText("0");
		} else {
			rangeNum.setText(report.getSleepTime() + "");
			// The chart index is derived from the color value by ColorUtil; both charts get the
			// same range description.
			rangeChart.setIndex(ColorUtil.getSleepIndexByColor(report.getSleepColorValue()),
					report.getSleepColorValuePer(), report.getRangeDesc(), report.getSleepColorValue());
			rangeNum2.setText(report.getDeepSleepTime() + "");
			rangeChart2.setIndex(ColorUtil.getSleepIndexByColor(report.getDeepSleepColorValue()),
					report.getDeepSleepColorValuePer(), report.getRangeDesc(), report.getDeepSleepColorValue());
			
			Loger.log("devtrace", "-->" + report);
		}
		rangeChart.invalidate();
		rangeChart2.invalidate();
	}
	
	/**
	 * Needs a non-null report, as do the bind methods below it; they are called only after report
	 * is set.
	 */
	private void bindScoreViews(){
		scoreTitle.setText(getString(R.string.depth_report_bodystateequibalently_sleep));
		scoreText.setText(report.getBeatAge() + "");
		// The image resource is chosen by ColorUtil from the same score that is shown as text.
		stateChart.setImageResource(ColorUtil.getSameAsBg(report.getBeatAge()));
	}
	private void bindTrendChart(){
		// Passes 12, the same number the more button uses, along with the report's trend data.
		LineChartView.setupLineChartView(trendChart, 12, report.getTrend());
	}
	private void bindComplications() {
		String complicationStr = report.getIllnessDesc();
		// An empty description hides the whole section; otherwise the description is parsed into
		// name-to-description pairs, and each pair gets one inflated row.
		if ("".equals(complicationStr)) {
			complicationContainer.setVisibility(View.GONE);
		} else {
			complicationContainer.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// One params object with a 13 dp bottom margin, converted to pixels, is shared by
			// every row.
			layoutParams.bottomMargin = (int)ScreenUtils.dpToPx(getActivity(), 13.0f);
			Map<String, String> complicationMap = HealthDataPauseUtil.getComplication(complicationStr);
			// Old rows are removed before new ones are added, so rebinding does not duplicate
			// them, even when the map is empty.
			complicationLayout.removeAllViews();
			if (complicationMap.size() > 0) {
				Iterator<Entry<String, String>> iterator = complicationMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					View complicationView = inflater.inflate(R.layout.layout_reportmodule_complication, null);

					TextView complicationTitle = (TextView) complicationView
							.findViewById(R.id.layout_reportmodule_complication_illname);
					complicationTitle.setText(entry.getKey());
					TextView complicationDesc = (TextView) complicationView
							.findViewById(R.id.layout_reportmodule_complication_illdesc);
					complicationDesc.setText(entry.getValue());
					
					complicationLayout.addView(complicationView, layoutParams);
				}
			}
		}
	}
	private void bindSuggestion(){
		String suggestion = report.getSuggestion();
		// An empty suggestion hides its container; a later non-empty one shows it again.
		if ("".equals(suggestion)) {
			suggestionContainer.setVisibility(View.GONE);
		} else {
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestionText.setText(suggestion);
		}
	}
}
