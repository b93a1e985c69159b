/*
 * Shows the step count report for the date from getInsertDt: total days and steps, average and
 * healthy step bars, a trend chart, a score with stars and a suggestion. loadData reuses a report
 * held for the same date or asks SpecialReportManger for a stored copy. onReportResult binds the
 * answer and, when subResult is 0, requests the date-specific report with the held token. The
 * destroyed flag, reset in onCreateView and set in onDestroyView, stops late answers from binding
 * into views that are gone.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.report.SCSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.manager.health.StepCountSpecialReportResultListener;
import cn.velmeria.health.model.MoreDepthBtnClickListener;

import java.util.ArrayList;

public class StepCountFragment extends BaseFragment implements View.OnClickListener {
	private final String TAG = "StepCountFragment";

	// walks模块
	private TextView walkDays;
	private TextView walkNum;
	private ProgressBar averageProgress;
	private ProgressBar healthProgress;
	/**
	 * Format strings filled by loadStrings; initView already formats them with 0, so loadStrings
	 * must run first.
	 */
	String averageFormat;
	String healthFormat;
	private TextView averageText;
	private TextView healthText;
	// healthtriangle模块
	private LineChartView trendChart;
	// healthbeat模块
	private TextView scoreText;
	private RatingBar ratingBar;
	// healthsuggestion
	private LinearLayout suggestionContainer;
	private TextView suggestionTitle;
	private TextView suggestionText;
	private SCSpecialReport report;

	private Button moreButton;
	private MoreDepthBtnClickListener moreDepthListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreDepthListener = getMoreDepthBtnClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		destroyed = false;
		View rootView = inflater.inflate(R.layout.fragment_stepcountreport, null);
		loadStrings();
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
			// 11 is the number ReportContenerFragment.createFragment maps to this class.
			moreDepthListener.onMoreDepthBtnClicked(11);
		}
	}
	
	private void loadStrings() {
		averageFormat = getResources().getString(R.string.depth_report_walks_average);
		healthFormat = getResources().getString(R.string.depth_report_walks_health);
	}

	private void initView(View view) {
		// 1.实例化walks模块
		walkDays = (TextView) view.findViewById(R.id.reportmodule_walk_days);
		walkNum = (TextView) view.findViewById(R.id.reportmodule_walk_num);
		averageProgress = (ProgressBar) view.findViewById(R.id.reportmodule_healthwalk_averagepb);
		healthProgress = (ProgressBar) view.findViewById(R.id.reportmodule_healthwalk_healthpb);
		averageText = (TextView) view.findViewById(R.id.reportmodule_walk_average);
		healthText = (TextView) view.findViewById(R.id.reportmodule_healthwalk_average);
		averageText.setText(String.format(averageFormat, 0));
		healthText.setText(String.format(healthFormat, 0));
		// 2.实例化healthtriangle模块
		trendChart = (LineChartView) view.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		// 3.实例化healthbeat模块
		scoreText = (TextView) view.findViewById(R.id.reportmodule_healthbeat_scoretv);
		ratingBar = (RatingBar) view.findViewById(R.id.reportmodule_healthbeat_ratingbar);
		// 4.实例化healthsuggestion模块
		suggestionContainer = (LinearLayout) view.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionTitle = (TextView) view.findViewById(R.id.reportmodule_healthsuggestion_title);
		suggestionText = (TextView) view.findViewById(R.id.reportmodule_healthsuggestion);
		
		moreButton = (Button) view.findViewById(R.id.fragment_stepcountreport_morebtn);
		
		if(moreDepthListener != null){
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}

	private String reportDate = "";
	private boolean destroyed = false;

	private void loadData() {
		// Reuse needs a held report and an unchanged date; otherwise the date is recorded and the
		// stored copy is queried.
		if (report != null && reportDate.equals(getInsertDt())) {
			bindWalkViews();
			bindTrendChart();
			bindScoreViews();
			bindSuggestion();
		} else {// 报告未查，或者切换了日期
			reportDate = getInsertDt();
			SpecialReportManger.getInstance().getStepCountSpecialReportFromDb(new StepCountSpecialReportResultListener() {
				@Override
				public void onLoadFromDb(int result, int subResult, SCSpecialReport dataInfo) {
					onReportResult(result, subResult, dataInfo);
				}
			});
		}
	}

	private void requestReport(String token) {
		SpecialReportManger.getInstance().getStepCountSpecialReport(getInsertDt(), token, new StepCountSpecialReportResultListener() {
			@Override
			public void onLoadFromDb(int result, int subResult, SCSpecialReport dataInfo) {
				onReportResult(result, subResult, dataInfo);
			}
		});
	}

	final void onReportResult(int result, int subResult, SCSpecialReport dataInfo) {
		// Binds only on result 0 with data while the view is alive; otherwise the previous report
		// stays shown.
		if (result == 0 && dataInfo != null && !destroyed) {
			report = dataInfo;
			// 绑定界面
			bindWalkViews();
			bindTrendChart();
			bindScoreViews();
			bindSuggestion();
		}

		// 拿token重新获取数据
		if (subResult == 0) {
			// With no data the token is "0"; each answer whose subResult is 0 leads to another
			// requestReport.
			String token = (dataInfo == null ? "0" : dataInfo.getToken());
			requestReport(token);
		}
	}

	private void bindWalkViews() {
		// The days shown are the number of trend entries, and the steps shown are their int sum.
		ArrayList<StepCountInfo> trends = report.getTrend();
		walkDays.setText(trends.size() + "");
		int stepSum = 0;
		for (int i = 0; i < trends.size(); i++) {
			stepSum += trends.get(i).getStepValue();
		}
		walkNum.setText(stepSum + "");
		// The average uses integer division, and the bar gets it divided by 100 again: 4000, 5000
		// and 6500 steps give 15500, an average of 5166 and progress 51. An empty trend shows 0
		// rather than dividing by zero.
		averageProgress.setProgress(trends.isEmpty() ? 0 : stepSum / trends.size() / 100);
		averageText.setText(String.format(averageFormat, (trends.isEmpty() ? 0 : stepSum / trends.size())));
		// The healthy target is scaled the same way, so 8000 steps set progress 80.
		healthProgress.setProgress(report.getHealthStepNum() / 100);
		healthText.setText(String.format(healthFormat, report.getHealthStepNum()));
	}

	private void bindTrendChart() {
		LineChartView.setupLineChartView(trendChart, 11, report.getTrend());
	}

	private void bindScoreViews() {
		scoreText.setText(report.getBeatAge() + "");
		// The stars come from the score divided by 10, so a score of 80 gives 8.
		ratingBar.setRating(report.getBeatAge() / 10);
	}

	private void bindSuggestion() {
		String suggestion = report.getSuggestion();
		// An empty suggestion hides the section; otherwise the title is set along with the text.
		if ("".equals(suggestion)) {
			suggestionContainer.setVisibility(View.GONE);
		} else {
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestionTitle.setText(getString(R.string.depth_report_step_healthsuggestion_title));
			suggestionText.setText(suggestion);
		}
	}
}
