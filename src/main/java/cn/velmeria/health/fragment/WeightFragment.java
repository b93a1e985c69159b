/*
 * Shows a weight report made of the weight value, a crowd comparison bar chart, a trend line chart
 * and a suggestion text. The range gauge in the shared layout is hidden, so only the number and
 * its unit appear. onCreateView binds the views and calls loadReport. loadReport redraws from the
 * kept report when getInsertDt() has not changed, and otherwise asks SpecialReportManger with a
 * callback holding this fragment. onReportLoaded stores an accepted report, redraws the four
 * sections and, when dataSource is 0, requests again with the report's token, or with "0" when
 * none came.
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
import cn.velmeria.health.customView.chart.BarChartView;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.entity.report.WeightSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;

public class WeightFragment extends BaseFragment implements View.OnClickListener{
	private final String TAG=WeightFragment.class.getSimpleName();
	
	private TextView rangeTitle;
	private TextView rangeNum;
	private TextView rangeUnit;
	private View rangeDivider;
	private BarChartView crowdChart;
	private LinearLayout suggestionContainer;
	private LineChartView trendChart;
	private TextView suggestion;
	private MoreDepthBtnClickListener moreDepthListener;
	private Button moreButton;
	/**
	 * Set in onDestroyView so that late results are not drawn. onCreateView clears it.
	 */
	private boolean destroyed = false;
	
	/**
	 * Last accepted report, kept across view recreation so that loadReport can redraw from it.
	 */
	private WeightSpecialReport report;
	/**
	 * getInsertDt() value at the last request. loadReport compares it to tell whether the kept
	 * report still applies.
	 */
	private String insertDt = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moreDepthListener=getMoreDepthBtnClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset before loadReport so that results for this view get drawn.
		destroyed = false;
		View contentView=inflater.inflate(R.layout.fragment_heightreport, null);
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
			moreDepthListener.onMoreDepthBtnClicked(1);
		}
	}
	
	
	private void initView(View contentView){

		rangeTitle= (TextView) contentView.findViewById(R.id.reportmodule_range_title);
		rangeNum= (TextView) contentView.findViewById(R.id.reportmodule_range_num);
		rangeUnit= (TextView) contentView.findViewById(R.id.reportmodule_range_unit);
		rangeDivider= contentView.findViewById(R.id.reportmodule_range_chart);
		// The chart view is held only as a plain View so that it can be hidden; weight has no
		// range gauge.
		rangeDivider.setVisibility(View.GONE);
		
		rangeTitle.setText(getString(R.string.depth_report_your_weight));
		// A placeholder. Unlike the other fragments, initView does not redraw a kept report here;
		// loadReport does that.
		rangeNum.setText("0");
		rangeUnit.setText(getString(R.string.unit_weight));
		
		crowdChart=(BarChartView) contentView.findViewById(R.id.reportmodule_crowdcomparison_chart);
		
		trendChart=(LineChartView) contentView.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		
		suggestionContainer=(LinearLayout) contentView.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestion=(TextView) contentView.findViewById(R.id.reportmodule_healthsuggestion);
		moreButton=(Button) contentView.findViewById(R.id.fragment_heightreport_morebtn);
		// The more button is shown and wired only when onCreate obtained a listener.
		if(moreDepthListener!=null){
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
	}
	
	private void loadReport(){
		// A kept report with an unchanged getInsertDt() value is redrawn without a request. For
		// example, a recreated view on the same value does not reach SpecialReportManger.
		if(report==null||!insertDt.equals(getInsertDt())){
			insertDt = getInsertDt();
			SpecialReportManger.getInstance().getWeightSpecialReportFromDb(new WeightLoadReportCallback(this));
		}else{
			updateWeight();
			updateCrowdChart();
			updateTrendChart();
			updateSuggestion();
		}
	}
	
	private void fetchReport(String token){
		SpecialReportManger.getInstance().getWeightSpecialReport(getInsertDt(), token, new WeightLoadDataFromServerCallback(this));
	}
	
	final void onReportLoaded(int resultCode, int dataSource, WeightSpecialReport weightReport) {
		// Needs result code 0, a non-null report and a live view; otherwise nothing is redrawn and
		// the kept report stays.
		if(resultCode == 0&&weightReport!=null&&!destroyed){
			report = weightReport;
			updateWeight();
			updateCrowdChart();
			updateTrendChart();
			updateSuggestion();
		} 
		// Checked even after a rejected result. A null report makes the token "0".
		if(dataSource == 0){
			fetchReport(weightReport==null?"0":weightReport.getToken());
		}
	}
	
	private void updateWeight() {
		// Needs a non-null report, which both callers guarantee for every update method.
		rangeNum.setText(report.getWeight()+"");
	}
	
	private void updateCrowdChart() {
		// Passes the weight, its percentage from the report and a fixed third argument of 1.
		crowdChart.setData(report.getWeight(), report.getWeightPer(), 1);
	}
	
	private void updateTrendChart() {
		LineChartView.setupLineChartView(trendChart, 3, report.getTrend());
	}
	
	private void updateSuggestion() {
		String response=report.getSuggestion();
		// Only an exactly empty string hides the block. A null suggestion is shown as visible.
		if("".equals(response)){
			suggestionContainer.setVisibility(View.GONE);
		}else{
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestion.setText(response);
		}
	}
}
