/*
 * Shows a visceral fat report made of a range gauge with the current value, a trend line chart, a
 * list of complication rows and a suggestion block. onCreateView inflates the layout, binds the
 * views in initView, then calls loadReport. loadReport either redraws from the report kept in the
 * field or asks SpecialReportManger for it, passing a callback that holds this fragment.
 * onReportLoaded stores a report it accepts, redraws all four sections and, when dataSource is 0,
 * asks for the report again with its token. The destroyed flag is true from onDestroyView until
 * the next onCreateView, so results that arrive late leave the old views alone.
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
import cn.velmeria.health.entity.report.VisceralFatSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Map;

public class VisceralFatFragment extends BaseFragment implements View.OnClickListener{
	
	private final String TAG=VisceralFatFragment.class.getSimpleName();
	
	private LineChartView trendChart;
	private RangeView rangeView;
	private TextView rangeNum;
	private TextView rangeTitle;
	private TextView rangeUnit;
	private TextView suggestionTitle;
	private TextView suggestion;
	private LinearLayout suggestionContainer;
	private LinearLayout complicationLayout;
	private LinearLayout complicationContainer;
	private MoreDepthBtnClickListener moreDepthListener;
	private LayoutInflater inflater;
	private Button moreButton;
	/**
	 * Set in onDestroyView so that results arriving after the view is gone are not drawn.
	 * onCreateView clears it.
	 */
	private boolean destroyed = false;
	
	/**
	 * Last report accepted by onReportLoaded. It outlives the view, so a recreated view can be
	 * redrawn from it without a new request.
	 */
	private VisceralFatSpecialReport report;
	/**
	 * getInsertDt() value at the last request. loadReport compares it with the current value to
	 * decide whether the kept report still applies.
	 */
	private String insertDt = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Complication rows are inflated later with this inflater from the activity, not with the
		// one passed to onCreateView.
		inflater=(LayoutInflater) this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		moreDepthListener=getMoreDepthBtnClickListener();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared before loadReport so that results for this new view are drawn.
		destroyed = false;
		View contentView=inflater.inflate(R.layout.fragment_visceralfatreport, null);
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
			// Passes the fixed value 1, as the other report fragments in this package do.
			moreDepthListener.onMoreDepthBtnClicked(1);
		}
	}
	
	private void initView(View contentView){

		rangeTitle= (TextView) contentView.findViewById(R.id.reportmodule_range_title);
		rangeNum= (TextView) contentView.findViewById(R.id.reportmodule_range_num);
		rangeUnit= (TextView) contentView.findViewById(R.id.reportmodule_range_unit);
		rangeView = (RangeView) contentView.findViewById(R.id.reportmodule_range_chart);
		
		rangeTitle.setText(getString(R.string.depth_report_your_visceralfat));
		rangeUnit.setText("");
		// Runs before any new result arrives. With no report it shows "0" in the range colours;
		// with a report kept from an earlier view it draws that report's position.
		updateRange();
		
		trendChart=(LineChartView) contentView.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		
		complicationContainer = (LinearLayout) contentView.findViewById(R.id.fragment_visceralfatreport_complicationcontenerlayout);
		complicationLayout=(LinearLayout) contentView.findViewById(R.id.reportmodule_complication_layout);

		suggestionContainer=(LinearLayout) contentView.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionTitle=(TextView) contentView.findViewById(R.id.reportmodule_healthsuggestion_title);
		suggestion=(TextView) contentView.findViewById(R.id.reportmodule_healthsuggestion);
		moreButton=(Button) contentView.findViewById(R.id.fragment_visceralfatreport_morebtn);
		// The button is made visible and clickable only when onCreate got a listener; otherwise it
		// keeps the visibility from the layout.
		if(moreDepthListener!=null){
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}
	
	private void loadReport(){
		// Requests when nothing is kept or getInsertDt() has changed since the last request;
		// otherwise redraws from the kept report. Example: the first view has a null report and
		// requests; a view recreated with the same getInsertDt() value is redrawn with no request.
		if(report==null||!insertDt.equals(getInsertDt())){
			insertDt = getInsertDt();
			SpecialReportManger.getInstance().getVisceralFatSpecialReportFromDb(new LoadReportCallback(this));
		}else{
			updateRange();
			updateTrendChart();
			updateComplications();
			updateSuggestion();
		}
	}
	
	private void fetchReport(String token){
		SpecialReportManger.getInstance().getVisceralFatSpecialReport(getInsertDt(), token, new LoadDataFromServerCallback(this));
	}
	
	final void onReportLoaded(int resultCode, int dataSource, final VisceralFatSpecialReport fatReport) {
		// A result is accepted only with code 0, a non-null report and a live view. A rejected
		// result leaves the earlier report and views unchanged.
		if(resultCode == 0&&fatReport!=null&&!destroyed){
			report = fatReport;
			updateRange();
			updateTrendChart();
			updateComplications();
			updateSuggestion();
		} 
		// Checked whether or not the result was accepted. The token is "0" when no report came, so
		// a null report with dataSource 0 leads to fetchReport("0").
		if(dataSource == 0){
			fetchReport(fatReport==null?"0":fatReport.getToken());
		}
	}
	
	private void updateRange() {
		rangeView.setColor(ColorUtil.getVisceralFatRangeColor());
		if(report==null){
			rangeNum.setText("0");
		}else{
			rangeNum.setText(report.getVisceralFat()+"");
			// setIndex gets the gauge segment derived from the colour value, the position
			// percentage, the range text and the colour value itself.
			rangeView.setIndex(ColorUtil.getVisceralFatIndexByColor(report.getColorValue()),report.getColorValuePer(),report.getRangeDesc(),report.getColorValue());
		}
		rangeView.invalidate();
	}
	
	private void updateTrendChart() {
		// Needs a non-null report. Both callers reach it only after report is set, and the same
		// holds for updateComplications and updateSuggestion.
		LineChartView.setupLineChartView(trendChart, 9, report.getTrend());
	}
	
	private void updateComplications() {
		String response=report.getIllnessDesc();
		// Only an exactly empty string hides the section. A null description takes the other
		// branch.
		if("".equals(response)){
			complicationContainer.setVisibility(View.GONE);
		}else{
			complicationContainer.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The int cast drops any fraction of the pixel value.
			layoutParams.topMargin = (int) ScreenUtils.dpToPx(getActivity(), 13.0F);
			
			Map<String, String> disease = HealthDataPauseUtil.getComplication(response);
			// Rows from the previous report are removed, even for an empty parse result. Every row
			// shares one LayoutParams instance with a 13 dp top margin.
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
		}
	}
	
	private void updateSuggestion() {
		String response=report.getSuggestion();
		if("".equals(response)){
			suggestionContainer.setVisibility(View.GONE);
		}else{
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestionTitle.setText(getString(R.string.depth_report_visceralfat_healthsuggestion_title));
			suggestion.setText(response);
		}
	}
	
}
