/*
 * Shows a basal metabolism report with a range gauge, a trend chart, a calorie intake line and a
 * suggestion block. It follows the same load sequence as the BMI report. loadReport either redraws
 * the cached report or queries the database through a BasicMetabolismReportDbCallback.
 * onReportLoaded then draws a stored result when the view still exists, and it asks the network
 * for a newer one when the network code is 0. The cached report, lastInsertDt and viewDestroyed
 * carry state across view recreation.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.entity.report.BMSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.common.ColorUtil;

public class BasicMetabolismFragment extends BaseFragment implements View.OnClickListener {
  	private MoreDepthBtnClickListener moreDepthListener;
  	
	private BMSpecialReport report;
	
	private TextView rangeTitleView;
	private TextView rangeNumView;
	private TextView rangeUnitView;
	private RangeView rangeView;
	private LineChartView trendChart;
	private TextView calorieIntakeNumView;
	private TextView calorieIntakeFoodsView;
	private LinearLayout suggestionContainer;
	private TextView suggestionView;
	private Button moreButton;
	/**
	 * Holds the getInsertDt() value from the last database load. It starts empty, so the first
	 * load always queries.
	 */
	private String lastInsertDt = "";
	private boolean viewDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreDepthListener = getMoreDepthBtnClickListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_basicmetabolismreport, null);
		initView(rootView);
		// The flag is cleared after initView but before loadReport, so a result that arrives
		// during the load is drawn into the new views.
		viewDestroyed = false;
		loadReport();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared again in onCreateView. onReportLoaded checks it before touching views.
		viewDestroyed = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (moreDepthListener != null) {
			// Passes 7, the same number showTrend hands to the trend chart.
			moreDepthListener.onMoreDepthBtnClicked(7);
		}
	}
	
	private void initView(View rootView) {
		rangeTitleView = (TextView) rootView.findViewById(R.id.reportmodule_range_title);
		rangeNumView = (TextView) rootView.findViewById(R.id.reportmodule_range_num);
		rangeUnitView = (TextView) rootView.findViewById(R.id.reportmodule_range_unit);
		rangeView = (RangeView) rootView.findViewById(R.id.reportmodule_range_chart);
		rangeTitleView.setText(getString(R.string.depth_report_your_basicmetabolism));
		rangeUnitView.setText(getString(R.string.unit_calorie));
		// Shows "0" until a report is loaded, or the cached values when the view is rebuilt.
		showRange();
		
		trendChart = (LineChartView) rootView.findViewById(R.id.reportmodule_healthtriangle_trendchart);
	
		calorieIntakeNumView = (TextView) rootView.findViewById(R.id.reportmodule_calorieintake_num);
		calorieIntakeFoodsView = (TextView) rootView.findViewById(R.id.reportmodule_calorieintake_foods);
		
		suggestionContainer = (LinearLayout) rootView.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionView = (TextView) rootView.findViewById(R.id.reportmodule_healthsuggestion);
		
		moreButton = (Button) rootView.findViewById(R.id.fragment_basicmetabolismreport_morebtn);
		if (moreDepthListener != null) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}
	
	private void loadReport() { 
		// A missing report or a changed getInsertDt() value triggers a database query. Otherwise
		// the cached report is drawn directly.
		if (report == null || !lastInsertDt.equals(getInsertDt())) {
			lastInsertDt = getInsertDt();
			SpecialReportManger.getInstance().getBasicMetabolismSpecialReportFromDb(new BasicMetabolismReportDbCallback(this));
		} else {
			showRange();
			showTrend();
			showCalorieIntake();
			showSuggestion();
		}
	}
	
	private void fetchReport(final String reportToken) {
		SpecialReportManger.getInstance().getBasicMetabolismSpecialReport(getInsertDt(), reportToken, new BasicMetabolismReportNetCallback(this));
	}
	
	final void onReportLoaded(int dbGetDataCode, int netGetDataCode, BMSpecialReport report) {
		// A stored report is drawn only on code 0, when it is non-null and the view is alive. A
		// late result after onDestroyView is dropped.
		if (dbGetDataCode == 0 && report != null && !viewDestroyed) {
			this.report = report;
			showRange();
			showTrend();
			showCalorieIntake();
			showSuggestion();
		}
		if (netGetDataCode == 0) {
			// The network request runs regardless of the draw check above, and it sends "0" as the
			// token when there is no report.
			this.fetchReport(report == null ? "0" : report.getToken());
		}
	}
	
	private void showRange() {
		rangeView.setColor(ColorUtil.getBasicMetabolismRangeColor());
		if (report == null) {
			rangeNumView.setText("0");
		} else {
			// The rate is turned into text by string concatenation, and the gauge index comes from
			// the report's colour value.
			rangeNumView.setText(report.getMetabolismRate() + "");
			rangeView.setIndex(ColorUtil.getBasicMetabolismIndexByColor(report.getColorValue()), report.getColorValuePer(),
					report.getRangeDesc(), report.getColorValue());
		}
		rangeView.invalidate();
	}
	
	private void showTrend() {
		// Like the other show methods except showRange, this requires a non-null report.
		LineChartView.setupLineChartView(trendChart, 7, report.getTrend());
	}
	
	private void showCalorieIntake() {
		// The number shows the report's health value, and the foods line shows its random
		// description text.
		calorieIntakeNumView.setText(report.getHealthValue() + "");
		calorieIntakeFoodsView.setText(report.getRandomDesc());
	}
	
	private void showSuggestion() {
		String suggestion = report.getSuggestion();
		// Only an exact empty string hides the suggestion block, and any other value is shown as
		// is.
		if ("".equals(suggestion)) {
			suggestionContainer.setVisibility(View.GONE);
		} else {
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestionView.setText(suggestion);
		}
	}
}
