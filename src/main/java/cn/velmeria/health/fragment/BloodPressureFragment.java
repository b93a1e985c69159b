/*
 * Shows a blood pressure report. onCreateView inflates the layout, finds its views and calls
 * loadReport, which either rebinds a held report for the same getInsertDt() value or asks
 * SpecialReportManger for the stored copy. onReportLoaded keeps a successful result and runs seven
 * bind methods. These fill the range bar, a WHO chart and a line chart (both drawn from the same
 * trend list), the beat age score and rating, complication rows, suggestion text and the consult
 * button. A result with fromType 0 then starts a server request with the stored report's token, so
 * stored data shows first and a later successful result can replace it. The report and insertDt
 * fields survive onDestroyView.
 */
package cn.velmeria.health.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.customView.chart.WHOChart;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.WHOChartData;
import cn.velmeria.health.entity.report.BPSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class BloodPressureFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = "BloodPressureFragment";
    /**
     * Last report accepted by onReportLoaded. It is null until a successful result arrives and is
     * kept across view re-creation for rebinding.
     */
    BPSpecialReport report;

    private LayoutInflater inflater;
    /**
     * The getInsertDt() value recorded when the db read was last started. loadReport compares it
     * to decide whether the held report still applies.
     */
    private String insertDt = "";
    /**
     * Set in onDestroyView so late results never bind to detached views. onCreateView clears it.
     */
    private boolean destroyed = false;
    /**
     * Read once in onCreate. If it is null, the more button is never made visible or clickable
     * here.
     */
    private MoreDepthBtnClickListener moreDepthListener;// 深度报告查看跳转类型监听

    // 控件
    private TextView rangeTitle;
    private TextView rangeNum;
    private TextView rangeUnit;
    private RangeView rangeView;
    private WHOChart whoChart;
    private LineChartView trendChart;
    private TextView beatTitle;
    private TextView beatScore;
    private RatingBar beatRating;
    private LinearLayout complicationContainer;
    private LinearLayout complicationLayout;
    private LinearLayout suggestionContainer;
    private TextView suggestionTitle;
    private TextView suggestionText;
    private Button moreButton;
    private Button consultButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by bindComplications to inflate rows. Inside onCreateView the parameter with the
        // same name shadows it.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreDepthListener = getMoreDepthBtnClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_bloodpressurereport, null);
        // Every view field must be set before loadReport, because its rebind branch writes to them
        // synchronously.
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
        // Only moreButton registers this fragment as a listener. The 1 passed here matches the
        // value bindTrend gives the line chart.
        if (moreDepthListener != null) {
            moreDepthListener.onMoreDepthBtnClicked(1);
        }
    }

    private void initView(View parent) {
        rangeTitle = (TextView) parent.findViewById(R.id.reportmodule_range_title);
        rangeNum = (TextView) parent.findViewById(R.id.reportmodule_range_num);
        rangeUnit = (TextView) parent.findViewById(R.id.reportmodule_range_unit);
        rangeView = (RangeView) parent.findViewById(R.id.reportmodule_range_chart);
        rangeTitle.setText(getString(R.string.depth_report_your_bloodpressure));
        rangeUnit.setText(getString(R.string.unit_bloodpresure));
        // Runs before any report may exist, so the "0/0" placeholder and the bar colours appear at
        // once. A report that is already held is shown immediately.
        bindRange();

        whoChart = (WHOChart) parent.findViewById(R.id.reportmodule_bloodpressure_whochart);
        trendChart = (LineChartView) parent.findViewById(R.id.reportmodule_healthtriangle_trendchart);

        beatTitle = (TextView) parent.findViewById(R.id.reportmodule_healthbeattitle);
        beatScore = (TextView) parent.findViewById(R.id.reportmodule_healthbeat_scoretv);
        beatRating = (RatingBar) parent.findViewById(R.id.reportmodule_healthbeat_ratingbar);

        complicationContainer = (LinearLayout) parent.findViewById(R.id.fragment_bloodpressurereport_complicationcontenerlayout);
        complicationLayout = (LinearLayout) parent.findViewById(R.id.reportmodule_complication_layout);

        suggestionContainer = (LinearLayout) parent.findViewById(R.id.reportmodule_healthsuggestion_contener);
        suggestionTitle = (TextView) parent.findViewById(R.id.reportmodule_healthsuggestion_title);
        suggestionText = (TextView) parent.findViewById(R.id.reportmodule_healthsuggestion);

        moreButton = (Button) parent.findViewById(R.id.fragment_bloodpressurereport_morebtn);
        if (moreDepthListener != null) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }

        consultButton = (Button) parent.findViewById(R.id.fragment_bloodpressurereport_consultbtn);
    }

    private void loadReport() {
        // Reads the db while no report is held or getInsertDt() changed. A held report of the same
        // date is rebound to the new views without a server request.
        if (report == null || !insertDt.equals(getInsertDt())) {
            insertDt = getInsertDt();
            // insertDt is updated on the line above before the read starts. A later call with the
            // same date and a held report therefore takes the rebind branch.
            SpecialReportManger.getInstance().getBloodPressureSpecialReportFromDb(new BloodPressureDbCallback(this));
        } else {
            bindRange();
            bindWhoChart();
            bindBeat();
            bindComplications();
            bindSuggestion();
            bindTrend();
            bindConsultButton();
        }
    }

    private void requestReport(String token) {
        // Fetches with the current getInsertDt() value and the given token.
        SpecialReportManger.getInstance().getBloodPressureSpecialReport(getInsertDt(), token, new BloodPressureServerCallback(this));
    }

    /**
     * Package-private and final, so classes in this package can deliver results. Binding needs
     * errorCode 0, a non-null report and a live view. Any other outcome leaves the previous report
     * and the displayed views unchanged.
     */
    final void onReportLoaded(int errorCode, int fromType, BPSpecialReport rp) {
        if (errorCode == 0 && rp != null && !destroyed) {
            report = rp;
            bindRange();
            bindWhoChart();
            bindBeat();
            bindComplications();
            bindSuggestion();
            bindTrend();
            bindConsultButton();
        }

        // 只有从本地获取数据的时候需要向服务器发一个获取报告的数据
        if (fromType == 0) {
            if (rp == null) {
                requestReport("0");
            } else {
                requestReport(rp.getToken());
            }
        }
    }

    /**
     * 绑定异常范围
     */
    private void bindRange() {
        // The colour is applied whether or not a report exists. With no report, the number shows
        // "0/0" and no index is set.
        rangeView.setColor(ColorUtil.getBloodPressureRangeColor());
        if (report == null) {
            rangeNum.setText("0/0");
        } else {
            rangeNum.setText(report.getBloodValue());
            // The colour value is mapped through ColorUtil to an index. The raw colour value, its
            // per value and the range description are passed along with it.
            rangeView.setIndex(ColorUtil.getBloodPressureIndexByColor(report.getColorValue()), report.getColorValuePer(),
                    report.getRangeDesc(), report.getColorValue());
        }
        // Requests a redraw so the colour and index changes take effect.
        rangeView.invalidate();
    }

    /**
     * 绑定WHO图表
     */
    private void bindWhoChart() {
        // Builds a fresh list on every bind, so no points carry over from an earlier report.
        // Requires report to be non-null, like every bind method after bindRange.
        ArrayList<WHOChartData> whoChartDataArrayList = new ArrayList<WHOChartData>();
        WHOChartData data;
        ArrayList<BloodPressureInfo> trend = report.getTrend();
        // One chart point per trend entry, in trend order. Each point holds that entry's sys and
        // dia values and a colour that ColorUtil.getWhoColor derives from the same pair. An empty
        // trend sends an empty list to setData.
        for (int i = 0; i < trend.size(); i++) {
            data = new WHOChartData();
            data.setSbp(trend.get(i).getSysValue());
            data.setDbp(trend.get(i).getDiaValue());
            data.setColor(ColorUtil.getWhoColor(trend.get(i).getSysValue(),
                    trend.get(i).getDiaValue()));
            whoChartDataArrayList.add(data);
        }
        whoChart.setData(whoChartDataArrayList);
    }

    /**
     * 绑定心血管年龄
     */
    private void bindBeat() {
        beatTitle.setText(getString(R.string.depth_report_boold_pressure_beattitle));
        // Concatenating with "" turns the beat age into text for setText.
        beatScore.setText(report.getBeatAge() + "");
        // The rating bar receives the beat age divided by 10; for example, a beat age of 40 gives
        // a rating of 4.
        beatRating.setRating(report.getBeatAge() / 10);
    }

    /**
     * 绑定并发症
     */
    private void bindComplications() {
        String illnessDesc = report.getIllnessDesc();
        // An empty description hides the complication section. Any other value is parsed into name
        // and description pairs, one row each.
        if ("".equals(illnessDesc)) {
            complicationContainer.setVisibility(View.GONE);
        } else {
            complicationContainer.setVisibility(View.VISIBLE);
            // The 13 dp spacing is converted and truncated to int. One LayoutParams instance is
            // reused for every row, giving each row full width and that bottom margin.
            int space = (int) ScreenUtils.dpToPx(getActivity(), 13);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = space;
            Map<String, String> complicationMap = HealthDataPauseUtil.getComplication(illnessDesc);
            // Rows added earlier are removed before the parsed map is drawn, even when it is empty.
            complicationLayout.removeAllViews();
            if (complicationMap.size() > 0) {
                for (Iterator<Entry<String, String>> it = complicationMap.entrySet().iterator();
                     it.hasNext(); ) {
                    // The row is inflated with no parent, so its XML root layout params are
                    // dropped. The params passed to addView decide its size and margin.
                    View complicationView = inflater.inflate(R.layout.layout_reportmodule_complication, null);
                    TextView illName = (TextView) complicationView.findViewById(R.id.layout_reportmodule_complication_illname);
                    TextView illDesc = (TextView) complicationView.findViewById(R.id.layout_reportmodule_complication_illdesc);

                    Entry<String, String> entry = it.next();
                    illName.setText(entry.getKey());
                    illDesc.setText(entry.getValue());

                    complicationLayout.addView(complicationView, params);
                }
            }
        }
    }

    /**
     * 绑定健康建议
     */
    private void bindSuggestion() {
        String diagnosticDesc = report.getSuggestion();
        // An empty suggestion hides the container. Otherwise the fixed title and the text are
        // shown.
        if ("".equals(diagnosticDesc)) {
            suggestionContainer.setVisibility(View.GONE);
        } else {
            suggestionContainer.setVisibility(View.VISIBLE);
            suggestionTitle.setText(getString(R.string.depth_report_bloodpressure_healthsuggestion_title));
            suggestionText.setText(diagnosticDesc);
        }
    }

    /**
     * 绑定健康走势
     */
    private void bindTrend() {
        // Receives the same trend list that bindWhoChart turns into chart points.
        LineChartView.setupLineChartView(trendChart, 1, report.getTrend());
    }

    /**
     * 绑定咨询按钮
     */
    private void bindConsultButton() {
        int colorValue = report.getColorValue();
        // Visible only for colour values 2, 9, 10 or 11, and only while isSingleReport() is true.
        // Every other case sets GONE, so a button left from an earlier report is hidden. A new
        // listener holding this fragment is attached on each bind.
        if ((
                colorValue == 2 ||
                        colorValue == 9 ||
                        colorValue == 10 ||
                        colorValue == 11) && isSingleReport()) {
            consultButton.setVisibility(View.VISIBLE);
            consultButton.setOnClickListener(new BloodPressureConsultListener(this));
        } else {
            consultButton.setVisibility(View.GONE);
        }
    }
}
