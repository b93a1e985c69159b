/*
 * Shows one fat-rate and muscle-rate report as two range bars with the user's percentages, two
 * trend charts, a muscle beat score with stars and a suggestion block. The report field is shared
 * by every render step. loadReport reuses it while the insert date is unchanged; otherwise it
 * clears it and reads the local record through SpecialReportManger. onReportLoaded renders each
 * accepted result and turns a local result into a server request carrying that record's token, so
 * one load can render twice. The destroyed flag, cleared in onCreateView and set in onDestroyView,
 * keeps late results from touching views.
 */
package cn.velmeria.health.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.report.FMRSpecialReport;
import cn.velmeria.health.entity.report.SpecialReportInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.health.DBCallback;
import cn.velmeria.health.manager.health.SpecialReportCallback;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.common.ColorUtil;

/**
 * 脂肪率、肌肉率报告
 */
public class FMRateFragment extends BaseFragment implements View.OnClickListener{

	private final String tag = "FatRateFragment";
	
	private LineChartView trendChart, trendChart2;

	private TextView trendTitle, trendTitle2;

	private TextView beatTitle;


	private TextView beatScoreText;

	private RatingBar beatRatingBar;

	/**
	 * Last accepted report; null until a result arrives or while a reload for a new date is
	 * pending. Every render helper except updateRangeViews reads it without a null check, so they
	 * only run once it is set.
	 */
	private FMRSpecialReport report;
	
	private LinearLayout suggestionContainer;
	private TextView suggestionText;
	
	private Button moreButton;
	
	private ImageView fatIcon,muscleIcon;
	private TextView rangeTitle,rangeNum,rangeUnit;
	private RangeView rangeChart;
	
	private LinearLayout rangeLayout2;
	private TextView rangeNum2, rangeTitle2, rangeUnit2;
	private RangeView rangeChart2;


	/**
	 * Taken once in onCreate; when null, clicks are never forwarded and the more button keeps its
	 * layout state.
	 */
	private MoreDepthBtnClickListener moreDepthListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreDepthListener = getMoreDepthBtnClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared before loadReport so that results of this load, which may arrive later, reach
		// the new views.
		destroyed = false;
		View view = inflater.inflate(R.layout.fragment_fmreport, null);

		initView(view);

		loadReport();

		return view;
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
		// Clicks come only from the more button, the one view that registers this listener, and
		// each is forwarded with the fixed argument 6.
		if(moreDepthListener != null) {
			moreDepthListener.onMoreDepthBtnClicked(6);
		}
	}
	
	/**
	 * 初始化界面控件
	 * @param view
	 */
	private void initView(View view){
		fatIcon = (ImageView) view.findViewById(R.id.reportmodule_fatandmuscle_faticon);
		muscleIcon = (ImageView) view.findViewById(R.id.reportmodule_fatandmuscle_muscleicon);
		
		rangeTitle = (TextView) view.findViewById(R.id.reportmodule_range_title);
		rangeNum = (TextView) view.findViewById(R.id.reportmodule_range_num);
		rangeUnit = (TextView) view.findViewById(R.id.reportmodule_range_unit);
		rangeChart = (RangeView) view.findViewById(R.id.reportmodule_range_chart);
		rangeTitle.setText(getString(R.string.depth_report_your_fatrate));
		rangeUnit.setText(getString(R.string.unit_percent));
		
		rangeLayout2 = (LinearLayout) view.findViewById(R.id.reportmodule_range_layout2);
		// The second range row is switched on here for the muscle rate.
		rangeLayout2.setVisibility(View.VISIBLE);
		
		rangeTitle2 = (TextView) view.findViewById(R.id.reportmodule_range_title2);
		rangeNum2 = (TextView) view.findViewById(R.id.reportmodule_range_num2);
		rangeUnit2 = (TextView) view.findViewById(R.id.reportmodule_range_unit2);
		rangeChart2 = (RangeView) view.findViewById(R.id.reportmodule_range_chart2);
		rangeTitle2.setText(getString(R.string.depth_report_your_musclerate));
		rangeUnit2.setText(getString(R.string.unit_percent));
		
		// On first creation this runs before any report exists, so both bars read "0"; on a
		// recreated view with a cached report they show its values at once.
		updateRangeViews();

		
		trendChart = (LineChartView) view.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		trendTitle = (TextView) view.findViewById(R.id.reportmodule_healthtrend_scoretitle);
		
		// Likewise switches on the second trend row, which holds the muscle-rate line.
		view.findViewById(R.id.reportmodule_healthtriangle_trend_layout2).setVisibility(View.VISIBLE);
		
		
		trendChart2 = (LineChartView) view.findViewById(R.id.reportmodule_healthtriangle_trendchart2);
		trendTitle2 = (TextView) view.findViewById(R.id.reportmodule_healtrend_scoretitle2);
		
		trendTitle.setText(getString(R.string.depth_report_trend_faterate));
		trendTitle2.setText(getString(R.string.depth_report_trend_musclerate));
		

		beatTitle = (TextView) view.findViewById(R.id.reportmodule_healthbeattitle);

		beatScoreText = (TextView) view.findViewById(R.id.reportmodule_healthbeat_scoretv);

		beatRatingBar = (RatingBar) view.findViewById(R.id.reportmodule_healthbeat_ratingbar);
		beatTitle.setText(R.string.depth_report_muscleratebeat);

		suggestionContainer = (LinearLayout) view.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionText = (TextView) view.findViewById(R.id.reportmodule_healthsuggestion);
		
		moreButton = (Button) view.findViewById(R.id.fragment_fmrreport_morebtn);
		// The button is shown and wired only when a listener exists; otherwise it keeps the
		// visibility the layout gives it.
		if(moreDepthListener != null){
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}

	/**
	 * Insert date the cached report belongs to.
	 */
	private String lastInsertDt = "";
	/**
	 * 根据选中的日期获取对应的脂肪率|肌肉率报告
	 */
	private void loadReport() {

		// Reloads when nothing is cached or the selected insert date changed. The report is
		// cleared first so another date's data is never redrawn, and a failed reload is retried on
		// the next call.
		if (report == null || !lastInsertDt.equals(getInsertDt())) {
			// 重新加载数据
			lastInsertDt = getInsertDt();
			report = null;
			SpecialReportManger.getInstance().getFatRateSpecialReportFromDb(
					new DBCallback<FMRSpecialReport>() {

						@Override
						public void onResult(int code, FMRSpecialReport result) {
							onReportLoaded(code, DB_RESULT, result);
						}
					});
		} else {
			// Same date with a cached report: redraws straight from it, with no local read and no
			// server request.
			updateIcons();
			// 更改范围示意
			updateRangeViews(); 
			// 绘制趋势图
			drawFatTrend();
			drawMuscleTrend();
			showBeatAge();
			showSuggestion();
		}

	}

	/**
	 * Server request for the current insert date, using the token handed over by onReportLoaded;
	 * the reply comes back tagged SERVER_RESULT.
	 */
	private void requestReport(String token){

		SpecialReportManger.getInstance().getFatRateSpecialReport(
				getInsertDt(), token, new SpecialReportCallback() {

					@Override
					public void onResult(int code, SpecialReportInfo info) {
						// The reply is cast to FMRSpecialReport, so this callback expects that
						// subtype for the fat-rate request.
						onReportLoaded(code, SERVER_RESULT, (FMRSpecialReport) info);
					}
				});
	}

	/**
	 * Source tags read by onReportLoaded; only DB_RESULT leads to a follow-up request.
	 */
	private static final int DB_RESULT = 0;

	private static final int SERVER_RESULT = 1;

	private boolean destroyed = false;

	/**
	 * Both the local and the server source end here. A failed or null result leaves the views
	 * as they were. Only a local result chains a server request, so the server
	 * reply ends the chain. The server is asked even when the local read fails, with token "0"
	 * when there is no local record.
	 */
	void onReportLoaded(int code, int from, FMRSpecialReport report) {

		// A result that arrives after onDestroyView is dropped here too, so report keeps its
		// earlier value.
		if (code == 0 && report != null && !destroyed) {
			// 更新报告
			this.report = report;
			updateIcons();
			// 更改范围示意
			updateRangeViews(); 
			// 绘制趋势图
			drawFatTrend();
			drawMuscleTrend();
			showBeatAge();
			showSuggestion();
		}

		// 本地数据加载后再向服务器请求
		if (from == DB_RESULT) {

			requestReport(report == null ? "0" : report.getToken());

		}
	}
	
	private void updateIcons(){
		// Stored values are fractions and are scaled to percent before an icon is picked: 0.239
		// becomes about 23.9.
		fatIcon.setImageResource(ColorUtil.getFatRateIcon(report.getFatValue() * 100));
		muscleIcon.setImageResource(ColorUtil.getMuscleRateIcon(report.getMuscleValue() * 100));
	}

	/**
	 * 更改脂肪率、肌肉率范围示意
	 */
	private void updateRangeViews() {
		BusinessCard userInfo = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
		if (userInfo != null) {
			userInfo.getGender();
		}
		// Colors are applied on every call, before the null check, so the bars are colored even
		// with no report.
		rangeChart.setColor(ColorUtil.getFateRateRangeColor());
		rangeChart2.setColor(ColorUtil.getMuscleRateRangeColor());

		// With no report both numbers read "0" and setIndex is not called, so each chart keeps its
		// previous index.
		if (report == null) {
			rangeNum.setText("0");
			rangeNum2.setText("0");
		} else {
			// Truncated, not rounded: 0.239 is shown as "23".
			rangeNum.setText(new BigDecimal(String.valueOf(report.getFatValue())).movePointRight(2).intValue() + "");
			// The marker index is looked up from the report's color value; the percent, range text
			// and color value go to the chart unchanged.
			rangeChart.setIndex(ColorUtil.getFateRateIndexByColor(report.getFatColorValue()), report.getFatColorValuePer(),report.getFatRangeDesc(),report.getFatColorValue());
			rangeNum2.setText(new BigDecimal(String.valueOf(report.getMuscleValue())).movePointRight(2).intValue() + "");
			rangeChart2.setIndex(ColorUtil.getMuscleRateIndexByColor(report.getMuscleColorValue()), report.getMuscleColorValuePer(),report.getMuscleRangeDesc(),report.getMuscleColorValue());
		}
		// Both charts are invalidated whether or not new values were set, so color changes are
		// redrawn as well.
		rangeChart.invalidate();
		rangeChart2.invalidate();
	}

	/**
	 * 绘制脂肪率趋势图
	 */
	private void drawFatTrend() {
		LineChartView.setupLineChartView(trendChart, 15, report.getFatTrend());
	}
	/**
	 * 绘制肌肉率趋势图
	 */
	private void drawMuscleTrend() {
		LineChartView.setupLineChartView(trendChart2, 14, report.getMuscleTrend());
	}
	/**
	 * 显示肌肉率打败用户百分比
	 */
	private void showBeatAge() {
		// The integer part is shown, and the rating is the value over 10: a beat value of 73 shows
		// "73" and 7.3 stars.
		beatScoreText.setText((int) report.getMuscleBeatAge()+"");
		beatRatingBar.setRating(report.getMuscleBeatAge() / 10.0F);
	}

	/**
	 * 显示医生建议内容|隐藏医生建议显示区域
	 */
	private void showSuggestion() {
		String suggestion = report.getSuggestion();

		// Only the exact empty string hides the area; any other value, null included, shows it
		// with that text.
		if ("".equals(suggestion)) {

			suggestionContainer.setVisibility(View.GONE);

		} else {

			suggestionContainer.setVisibility(View.VISIBLE);

			suggestionText.setText(suggestion);

		}
	}
}
