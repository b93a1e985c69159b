/*
 * Shows a protein report: a percentage with a coloured range bar, a trend chart, three recommended
 * foods picked by protein level, and a diagnostic suggestion. loadReport redraws from a report
 * kept in memory or asks SpecialReportManger for the stored report through a callback holding this
 * fragment. onReportLoaded draws a loaded report while the view exists and, when asked, requests
 * the server report with type "1". The more button forwards code 17 to a listener taken in
 * onCreate.
 */
package cn.velmeria.health.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.entity.report.ProteinSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.common.ColorUtil;

public class ProteinFragment extends BaseFragment implements View.OnClickListener {

	private TextView rangeTitleView;
	private TextView rangeNumView;
	private TextView rangeUnitView;
	private RangeView rangeView;

	private LineChartView trendChart;

	private TextView valueTitleView;
	private TextView foodOneView;
	private TextView foodTwoView;
	private TextView foodThreeView;

	private LinearLayout suggestionContainer;
	private TextView suggestionTitleView;
	private TextView suggestionView;
	private Button moreButton;

	private ProteinSpecialReport report;
	/**
	 * Eight drawable ids indexed in parallel with the protein_food string array, so both must keep
	 * the same order and length.
	 */
	private int[] foodIconIds;
	private MoreDepthBtnClickListener moreDepthListener;
	private final String logTag = "ProteinFragment";
	private String cachedInsertDt = "";
	private boolean viewDestroyed = false;

	public ProteinFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		moreDepthListener = getMoreDepthBtnClickListener();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared before inflation so that results for the new layout are accepted by
		// onReportLoaded.
		viewDestroyed = false;
		View view = inflater.inflate(R.layout.fragment_proteinreport, null);
		initView(view);
		loadReport();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewDestroyed = true;
	}

	@Override
	public void onClick(View v) {
		if (moreDepthListener != null) {
			moreDepthListener
					.onMoreDepthBtnClicked(17);
		}
	}

	private void initView(View rootView) {

		rangeTitleView = (TextView) rootView
				.findViewById(R.id.reportmodule_range_title);
		rangeNumView = (TextView) rootView
				.findViewById(R.id.reportmodule_range_num);
		rangeUnitView = (TextView) rootView
				.findViewById(R.id.reportmodule_range_unit);

		rangeView = (RangeView) rootView.findViewById(R.id.reportmodule_range_chart);

		rangeTitleView.setText(getString(R.string.depth_report_your_protein));
		rangeUnitView.setText(getString(R.string.unit_percent));

		// On the first creation report is still null, so this draws the range colour with the
		// "0.0" placeholder. On a recreated view it draws the held report.
		updateRangeView();

		trendChart = (LineChartView) rootView.findViewById(R.id.reportmodule_healthtriangle_trendchart);

		valueTitleView = (TextView) rootView.findViewById(R.id.reportmodule_protein_value_title);
		foodOneView = (TextView) rootView.findViewById(R.id.reportmodule_protein_food_one);
		foodTwoView = (TextView) rootView.findViewById(R.id.reportmodule_protein_food_two);
		foodThreeView = (TextView) rootView.findViewById(R.id.reportmodule_protein_food_three);

		suggestionContainer = (LinearLayout) rootView
				.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionTitleView = (TextView) rootView
				.findViewById(R.id.reportmodule_healthsuggestion_title);
		suggestionView = (TextView) rootView.findViewById(R.id.reportmodule_healthsuggestion);
		moreButton = (Button) rootView.findViewById(R.id.fragment_proteinreport_morebtn);
		foodIconIds = new int[]{
				R.drawable.ic_depthreport_protein_vagatable,
				R.drawable.ic_depthreport_protein_drupe,
				R.drawable.ic_depthreport_protein_grain,
				R.drawable.ic_depthreport_protein_pea,
				R.drawable.ic_depthreport_protein_meat,
				R.drawable.ic_depthreport_protein_egg,
				R.drawable.ic_depthreport_protein_milk,
				R.drawable.ic_depthreport_protein_nut};

		if (moreDepthListener != null) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}

	private void loadReport() {
		// When a report is already held, all four sections are redrawn from it and no database
		// request is made.
		cachedInsertDt = getInsertDt();
		if (report != null && cachedInsertDt.equals(getInsertDt())) {
			updateRangeView();
			updateTrendChart();
			updateFoodRecommendations();
			updateSuggestion();
			return;
		}

		SpecialReportManger.getInstance().getProteinSpecialReportFromDb(new ProteinDbCallback(this));
	}

	/**
	 * Result entry for the load callbacks. currentState 0 with a non-null report stores and draws
	 * it. requestState 0 separately triggers the server request, even after the view is destroyed.
	 */
	final void onReportLoaded(int currentState, int requestState, ProteinSpecialReport result) {
		// 1.有历史数据
		if (currentState == 0 && result != null && !viewDestroyed) {
			report = result;
			updateRangeView();
			updateTrendChart();
			updateFoodRecommendations();
			updateSuggestion();
		}
		// 2.需要请求网络数据
		if (requestState == 0) {
			fetchReport("1");
		}
	}

	private void fetchReport(String reporttype){
		SpecialReportManger.getInstance().getProteinSpecialReport(getInsertDt(), reporttype,
				new ProteinServerCallback(this));
	}

	private void updateRangeView() {
		rangeView.setColor(ColorUtil.getProteinRangeColor());
		if(report == null){
			rangeNumView.setText("0.0");
		}else {
			// Converts the fraction to a whole percent. Example: 0.256 becomes "0.256", then 25.6
			// after movePointRight(2), then 25 from intValue, which truncates. Going through
			// String avoids the long binary expansion that new BigDecimal(double) would give.
			rangeNumView.setText(new BigDecimal(String.valueOf(report.getProteinValue())).movePointRight(2).intValue() + "");

			rangeView.setIndex(
					ColorUtil.getProteinIndexByColor(report.getColorValue()),
					report.getColorValuePer(),
					report.getRangeDesc(),
					report.getColorValue());
		}
		// Forces the range bar to redraw after its colour and index have changed.
		rangeView.invalidate();
	}

	private void updateTrendChart() {
		LineChartView.setupLineChartView(trendChart, 17,
				report.getProteinTrend());
	}

	private void updateSuggestion() {
		String content = report.getDiagnosticDesc();
		// Only an exactly empty text hides the suggestion block.
		if ("".equals(content)) {
			suggestionContainer.setVisibility(View.GONE);
			return;
		}

		suggestionContainer.setVisibility(View.VISIBLE);
		suggestionTitleView
				.setText(getString(R.string.depth_report_protein_healthsuggestion_title));
		suggestionView.setText(content);
	}

	/**
	 * Level 1 uses foods 0–2, level 2 uses foods 5–7, and level 3 uses foods 3–5, so food 5
	 * appears for both healthy and high. Any other level leaves the three food views and the title
	 * as they were.
	 */
	private void updateFoodRecommendations() {
		String[] foods = getResources().getStringArray(
				R.array.protein_food);

		Drawable cur_drawable;
		switch (report.getProteinType()) {
			case 1: // 低
				valueTitleView
						.setText(getString(R.string.depth_report_protein_level_low));


				cur_drawable = getResources().getDrawable(foodIconIds[0]);
				// setCompoundDrawables draws with the drawable's current bounds, so the bounds are
				// set to its minimum size first; without this the icon would have zero size.
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodOneView.setCompoundDrawables(null, cur_drawable, null, null);
				foodOneView.setText(foods[0]);

				cur_drawable = getResources().getDrawable(foodIconIds[1]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodTwoView.setCompoundDrawables(null, cur_drawable, null, null);
				foodTwoView.setText(foods[1]);

				cur_drawable = getResources().getDrawable(foodIconIds[2]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodThreeView.setCompoundDrawables(null, cur_drawable, null, null);
				foodThreeView.setText(foods[2]);
				break;
			case 2: // 健康
				valueTitleView
						.setText(getString(R.string.depth_report_protein_level_health));

				cur_drawable = getResources().getDrawable(foodIconIds[5]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodOneView.setCompoundDrawables(null, cur_drawable, null, null);
				foodOneView.setText(foods[5]);

				cur_drawable = getResources().getDrawable(foodIconIds[6]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodTwoView.setCompoundDrawables(null, cur_drawable, null, null);
				foodTwoView.setText(foods[6]);

				cur_drawable = getResources().getDrawable(foodIconIds[7]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodThreeView.setCompoundDrawables(null, cur_drawable, null, null);
				foodThreeView.setText(foods[7]);
				break;
			case 3: // 高
				valueTitleView
						.setText(getString(R.string.depth_report_protein_level_height));

				cur_drawable = getResources().getDrawable(foodIconIds[3]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodOneView.setCompoundDrawables(null, cur_drawable, null, null);
				foodOneView.setText(foods[3]);

				cur_drawable = getResources().getDrawable(foodIconIds[4]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodTwoView.setCompoundDrawables(null, cur_drawable, null, null);
				foodTwoView.setText(foods[4]);

				cur_drawable = getResources().getDrawable(foodIconIds[5]);
				cur_drawable.setBounds(0, 0, cur_drawable.getMinimumWidth(), cur_drawable.getMinimumHeight());
				foodThreeView.setCompoundDrawables(null, cur_drawable, null, null);
				foodThreeView.setText(foods[5]);
				break;
		}


	}

}
