/*
 * Shows a BMI report with a range gauge, a trend chart, complication rows, a suggestion block and,
 * in some cases, a consult button. onCreateView finds the views and calls loadReport. loadReport
 * either redraws from the cached report or asks SpecialReportManger for the stored report through
 * a BMIReportDbCallback. onReportLoaded draws a stored report when its code is 0 and the view
 * still exists. Separately, when the network code is 0, it requests a newer report with the
 * current token. For single reports, height and weight records are also read from the database,
 * and the class receives them as a MesurementRecordOrDeleteManager callback. The report field,
 * lastInsertDt and viewDestroyed are the state shared between these steps.
 */
package cn.velmeria.health.fragment;

import android.content.Context;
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
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.report.BMISpecialReport;
import cn.velmeria.health.manager.MesurementRecordOrDeleteManager;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.ArrayList;
import java.util.Map;

public class BMIFragment extends BaseFragment implements View.OnClickListener, MesurementRecordOrDeleteManager.OnGetMeasureRODCallback {
  	private LayoutInflater layoutInflater;
  	private MoreDepthBtnClickListener moreDepthListener;
  	
	private final String TAG = "BMIFragment";
	
  	BMISpecialReport report;
	HeightInfo heightInfo;
	WeightInfo weightInfo;
	
	private TextView rangeTitleView;
	private TextView rangeNumView;
	private TextView rangeUnitView;
	private RangeView rangeView;
	private LineChartView trendChart;
	private LinearLayout complicationContainer;
	private LinearLayout complicationLayout;
	private LinearLayout suggestionContainer;
	private TextView suggestionTitleView;
	private TextView suggestionView;
	private Button moreButton;
	private Button consultButton;
	/**
	 * Holds the getInsertDt() value used for the last database load. Starting empty means the
	 * first loadReport always queries.
	 */
	private String lastInsertDt = "";
	private boolean viewDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflater is kept for the complication rows that showComplications adds later.
		layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreDepthListener = getMoreDepthBtnClickListener();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bmireport, null);
		viewDestroyed = false;
		initView(rootView);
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
		// Cleared again in onCreateView. onReportLoaded checks it so a late callback does not
		// draw into views that are gone.
		viewDestroyed = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (moreDepthListener != null) {
			// Passes 10, the same number showTrend hands to the trend chart.
			moreDepthListener.onMoreDepthBtnClicked(10);
		}
	}

	@Override
	public void onGetMeasureRODFromDB(ArrayList<?> list, int dataType) {
		// 2: height, 3: weight
		if (dataType == 2) {
			// The list must be non-empty, because the last element is taken as the current record.
			heightInfo = (HeightInfo) list.get(list.size() - 1);
		}
		if (dataType == 3) {
			weightInfo = (WeightInfo) list.get(list.size() - 1);
		}
	}

	@Override
	public void onGetMeasureRODFromNet(int dataType, ArrayList<?> list) {
	}
	
	private void initView(View rootView) {
		rangeTitleView = (TextView) rootView.findViewById(R.id.reportmodule_range_title);
		rangeNumView = (TextView) rootView.findViewById(R.id.reportmodule_range_num);
		rangeUnitView = (TextView) rootView.findViewById(R.id.reportmodule_range_unit);
		rangeView = (RangeView) rootView.findViewById(R.id.reportmodule_range_chart);
		rangeTitleView.setText(getString(R.string.depth_report_your_bmi));
		rangeUnitView.setText("");
		// Runs before any load, so a first view shows "0", while a view rebuilt with a cached
		// report shows the cached value.
		showRange();
		
		trendChart = (LineChartView) rootView.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		
		complicationContainer = (LinearLayout) rootView.findViewById(R.id.fragment_bmireport_complicationcontenerlayout);
		complicationLayout = (LinearLayout) rootView.findViewById(R.id.reportmodule_complication_layout);
		
		suggestionContainer = (LinearLayout) rootView.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionTitleView = (TextView) rootView.findViewById(R.id.reportmodule_healthsuggestion_title);
		suggestionView = (TextView) rootView.findViewById(R.id.reportmodule_healthsuggestion);
		
		moreButton = (Button) rootView.findViewById(R.id.fragment_bmireport_morebtn);
		// The more button is only made visible and wired when a listener exists. Otherwise it
		// keeps the visibility set in the layout.
		if (moreDepthListener != null) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
		
		consultButton = (Button) rootView.findViewById(R.id.fragment_bmireport_consultbtn);
	}
	
	private void loadReport() {
		// Height and weight are requested only for a single report, and their results land in
		// onGetMeasureRODFromDB.
		if (isSingleReport()) {
			MesurementRecordOrDeleteManager.getHeightFromDB(BMIFragment.this);
			MesurementRecordOrDeleteManager.getWeightFromDB(BMIFragment.this);
		}
		// The database is queried again when no report is cached or when getInsertDt() differs
		// from the value seen last time. Otherwise the cached report is redrawn without any
		// request.
		if (report == null || !lastInsertDt.equals(getInsertDt())) {
			lastInsertDt = getInsertDt();
			SpecialReportManger.getInstance().getBMISpecialReportFromDb(new BMIReportDbCallback(this));
		} else {
			showRange();
			showTrend();
			showComplications();
			showSuggestion();
			showConsultButton();
		}
	}
	
	/**
	 * The token identifies the report the fragment already has, and the result comes back through
	 * a BMIReportNetCallback.
	 */
	private void fetchReport(final String reportToken) {
		SpecialReportManger.getInstance().getBMISpecialReport(getInsertDt(), reportToken, new BMIReportNetCallback(this));
	}
	
	final void onReportLoaded(int dbGetDataCode, int netGetDataCode, BMISpecialReport report) {
		// A stored report is drawn only on code 0, when it is non-null and the view has not been
		// destroyed. A late result after onDestroyView is therefore not stored in the field
		// either.
		if (dbGetDataCode == 0 && report != null && !viewDestroyed) {
			this.report = report;
			showRange();
			showTrend();
			showComplications();
			showSuggestion();
			showConsultButton();
		}
		if (netGetDataCode == 0) {
			// This check is independent of the one above. The network request goes out even when
			// nothing was drawn, and it sends "0" as the token when the passed report is null.
			fetchReport(report == null ? "0" : report.getToken());
		}
	}
	
	private void showRange() {
		rangeView.setColor(ColorUtil.getBMIRangeColor());
		// With no report, only the number is set to "0" and the gauge index is left untouched.
		if (report == null) {
			rangeNumView.setText("0");
		} else {
			rangeNumView.setText(report.getBmiNum() + "");
			rangeView.setIndex(ColorUtil.getBMIIndexByColor(report.getColorValue()), report.getColorValuePer(),
					  		   report.getRangeDesc(), report.getColorValue());
		}
		rangeView.invalidate();
	}
	
	private void showTrend() {
		// Every show method except showRange dereferences report, so they are only reached once
		// report is non-null.
		LineChartView.setupLineChartView(trendChart, 10, report.getTrend());
	}
	
	private void showComplications() {
		String complications = report.getIllnessDesc();
		// Only an empty string hides the section, so any other value, including null, goes on to
		// the parser.
		if ("".equals(complications)) {
			complicationContainer.setVisibility(View.GONE);
		} else {
			complicationContainer.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					 LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 13dp bottom margin is converted to pixels once, and the same params object is
			// shared by every row added below.
			params.bottomMargin = (int) ScreenUtils.dpToPx(getActivity(), 13.0F);
			Map<String, String> complicationMap = HealthDataPauseUtil.getComplication(complications);
			// Rows added earlier are removed before the parsed map is drawn, even when it is empty.
			complicationLayout.removeAllViews();
			if (complicationMap.size() > 0) {
				for (Map.Entry<String, String> entry : complicationMap.entrySet()) {
					View view = layoutInflater.inflate(R.layout.layout_reportmodule_complication, null);
					TextView illnessName = (TextView) view.findViewById(R.id.layout_reportmodule_complication_illname);
					TextView illnessDesc = (TextView) view.findViewById(R.id.layout_reportmodule_complication_illdesc);
					illnessName.setText(entry.getKey());
					illnessDesc.setText(entry.getValue());
					complicationLayout.addView(view, params);
				}
			}
		}
	}

	private void showSuggestion() {
		String suggestion = report.getSuggestion();
		if ("".equals(suggestion)) {
			suggestionContainer.setVisibility(View.GONE);
		} else {
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestionTitleView.setText(getString(R.string.depth_report_bmi_healthsuggestion_title));
			suggestionView.setText(suggestion);
		}
	}
	
	private void showConsultButton() {
		int colorValue = report.getColorValue();
		// The consult button appears only for colour values 4, 9 or 11, and only when
		// isSingleReport() is true. In every other case it is hidden.
		if ((colorValue == 4 || colorValue == 9 || colorValue == 11) && isSingleReport()) {
			consultButton.setVisibility(View.VISIBLE);
			consultButton.setOnClickListener(new BMIConsultClickListener(this));
		} else {
			consultButton.setVisibility(View.GONE);
		}
	}
}
