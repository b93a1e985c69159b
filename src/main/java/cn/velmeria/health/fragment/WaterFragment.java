/*
 * Shows a body water report made of a percentage range gauge, a trend chart, an intake row with a
 * value and a text, complication rows and a suggestion block, all in the
 * fragment_basicmetabolismreport layout. onCreateView binds the views and calls loadReport.
 * loadReport redraws from the kept report when getInsertDt() has not changed, and otherwise asks
 * SpecialReportManger with a callback holding this fragment. onReportLoaded stores an accepted
 * report, redraws all five sections and, when dataSource is 0, requests again with the report's
 * token, or with "0" when none came. The destroyed flag keeps results that arrive after
 * onDestroyView away from the old views.
 */
package cn.velmeria.health.fragment;

import android.app.Activity;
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
import cn.velmeria.health.entity.report.WaterSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Map;

public class WaterFragment extends BaseFragment implements View.OnClickListener{

	private final String TAG=WaterFragment.class.getSimpleName();
	
	private TextView rangeTitle;
	private TextView rangeNum;
	private TextView rangeUnit;
	private RangeView rangeView;
	private LineChartView trendChart;
	private TextView calorieTitle;
	private TextView calorieNum;
	private TextView calorieUnit;
	private TextView calorieFoods;
	private TextView suggestion;
	private TextView suggestionTitle;
	private LinearLayout suggestionContainer;
	private LinearLayout complicationLayout;
	private LayoutInflater inflater;
	private MoreDepthBtnClickListener moreDepthListener;
	private Button moreButton;
	/**
	 * Set in onDestroyView so that late results are not drawn. onCreateView clears it.
	 */
	private boolean destroyed = false;
	
	/**
	 * Last accepted report. It survives view destruction, so a new view can be redrawn from it
	 * without a request.
	 */
	private WaterSpecialReport report;
	/**
	 * getInsertDt() value at the last request, compared in loadReport to decide whether the kept
	 * report still applies.
	 */
	private String insertDt = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater=(LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		moreDepthListener=getMoreDepthBtnClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset before loadReport so that results for the new view are drawn.
		destroyed = false;
		View contentView=inflater.inflate(R.layout.fragment_basicmetabolismreport, null);
		initView(contentView);
		loadReport();
		return contentView;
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
		if(moreDepthListener!=null){
			// Passes the fixed value 1, the same as the other report fragments here.
			moreDepthListener.onMoreDepthBtnClicked(1);
		}
	}
	
	
	private void initView(View contentView){

		rangeTitle= (TextView) contentView.findViewById(R.id.reportmodule_range_title);
		rangeNum= (TextView) contentView.findViewById(R.id.reportmodule_range_num);
		rangeUnit= (TextView) contentView.findViewById(R.id.reportmodule_range_unit);
		rangeView = (RangeView) contentView.findViewById(R.id.reportmodule_range_chart);
		
		rangeTitle.setText(getString(R.string.depth_report_your_water));
		// The gauge number is a whole percent; updateRange turns the fraction into it.
		rangeUnit.setText("%");
		// Called before any new result arrives. It shows "0" when no report is kept, or the kept
		// report's position for a recreated view.
		updateRange();
		
		trendChart=(LineChartView) contentView.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		
		calorieTitle=(TextView) contentView.findViewById(R.id.reportmodule_calorieintake_title);
		calorieNum=(TextView) contentView.findViewById(R.id.reportmodule_calorieintake_num);
		calorieUnit=(TextView) contentView.findViewById(R.id.reportmodule_calorieintake_unit);
		calorieFoods=(TextView) contentView.findViewById(R.id.reportmodule_calorieintake_foods);
		// Title and unit of the intake row are set once here; updateCalorieIntake fills only the
		// value and the text.
		calorieTitle.setText(getString(R.string.depth_report_your_waterintake));
		calorieUnit.setText( getString(R.string.unit_water));
				
		complicationLayout=(LinearLayout) contentView.findViewById(R.id.reportmodule_complication_layout);
		
		suggestionContainer=(LinearLayout) contentView.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionTitle=(TextView) contentView.findViewById(R.id.reportmodule_healthsuggestion_title);
		suggestion=(TextView) contentView.findViewById(R.id.reportmodule_healthsuggestion);
		moreButton=(Button) contentView.findViewById(R.id.fragment_basicmetabolismreport_morebtn);
		// Without a listener from onCreate the button keeps the visibility and click handling of
		// the layout.
		if(moreDepthListener!=null){
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}
	
	private void loadReport(){
		// Requests from the database path when nothing is kept or getInsertDt() changed; otherwise
		// it only redraws from the kept report.
		if(report==null||!insertDt.equals(getInsertDt())){
			insertDt= getInsertDt();
			SpecialReportManger.getInstance().getWaterSpecialReportFromDb(new WaterLoadReportCallback(this));
		}else{
			updateRange();
			updateTrendChart();
			updateCalorieIntake();
			updateComplications();
			updateSuggestion();
		}
	}
	
	private void fetchReport(String token){
		SpecialReportManger.getInstance().getWaterSpecialReport(getInsertDt(), token, new WaterLoadDataFromServerCallback(this));
	}
	
	final void onReportLoaded(int resultCode, int dataSource, WaterSpecialReport waterReport) {
		// Accepts only code 0 with a non-null report while the view exists; otherwise the earlier
		// report and views stay as they were.
		if(resultCode == 0&&waterReport!=null&&!destroyed){
			report = waterReport;
			updateRange();
			updateTrendChart();
			updateCalorieIntake();
			updateComplications();
			updateSuggestion();	
		} 
		// Runs even when the result was rejected. A null report sends the token "0".
		if(dataSource == 0){
			fetchReport(waterReport==null ? "0" :waterReport.getToken());
		}
	}
	
	private void updateRange() {
		rangeView.setColor(ColorUtil.getWaterRangeColor());
		if(report==null){
			rangeNum.setText("0");
		}else{
			// Multiplies the fraction by 100 and truncates with the int cast. For example, 0.567
			// gives 56.7 and the view shows 56.
			rangeNum.setText((int)(report.getWater()*100.0F)+"");
			rangeView.setIndex(ColorUtil.getWaterIndexByColor(report.getColorValue()), report.getColorValuePer(),report.getRangeDesc(),report.getColorValue());
		}
		rangeView.invalidate();
	}
	
	private void updateTrendChart() {
		// Needs a non-null report, which both callers guarantee, as they do for the other update
		// methods.
		LineChartView.setupLineChartView(trendChart, 8, report.getTrend());
	}
	
	private void updateCalorieIntake() {
		// String concatenation shows the value exactly as getWaterValue returns it, without
		// rounding.
		calorieNum.setText(report.getWaterValue()+"");
		calorieFoods.setText(report.getRandomDesc());
	}
	
	private void updateComplications() {
		String response=report.getIllnessDesc();
		// An empty description clears the complication layout, so no rows from an earlier
		// report stay visible. Nothing here hides the layout.
		if(!"".equals(response)){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 13 dp converted to pixels, with any fraction dropped by the cast.
			layoutParams.topMargin = (int) ScreenUtils.dpToPx(getActivity(), 13.0F);
			
			Map<String, String> disease = HealthDataPauseUtil.getComplication(response);
			// Rows added earlier are removed even when parsing yields no entry. All rows share one
			// LayoutParams with a 13 dp top margin.
			complicationLayout.removeAllViews();
			if(disease.size() > 0){
				for(Map.Entry<String, String> entry : disease.entrySet()){
					View itemView= inflater.inflate(R.layout.layout_reportmodule_complication, null);
					TextView complicationTitle=(TextView) itemView.findViewById(R.id.layout_reportmodule_complication_illname);
					TextView complicationDesc=(TextView) itemView.findViewById(R.id.layout_reportmodule_complication_illdesc);
					complicationTitle.setText(entry.getKey());
					complicationDesc.setText(entry.getValue());
					complicationLayout.addView(itemView, layoutParams);
				}
			}
		}else{
			complicationLayout.removeAllViews();
		}
	}
	
	private void updateSuggestion() {
		String response=report.getSuggestion();
		// Only an exactly empty string hides the suggestion block. A null suggestion takes the
		// visible branch.
		if("".equals(response)){
			suggestionContainer.setVisibility(View.GONE);
		}else{
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestionTitle.setText(getString(R.string.depth_report_water_healthsuggestion_title));
			suggestion.setText(response);
		}
	}
}
