/*
 * Shows a bone report with a range bar, a trend chart, complication rows and a diagnosis text, but
 * no consult button. onCreateView inflates the layout, finds the views and calls loadReport.
 * loadReport rebinds the held report for the current getInsertDt() value or asks
 * SpecialReportManger for the stored copy. onReportLoaded keeps a successful result and runs four
 * bind methods. After a result with fromType 0, a server request always follows with the fixed
 * token "1", whatever the stored report holds.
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
import cn.velmeria.health.entity.report.BoneSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class BoneFragment extends BaseFragment implements View.OnClickListener {

    private final String tag = "ProteinFragment";
    /**
     * Last report accepted by onReportLoaded. It is null until then and is kept across
     * onDestroyView so re-created views can be refilled.
     */
    private BoneSpecialReport report;

    private LayoutInflater inflater;
    /**
     * The getInsertDt() value seen at the last loadReport call. It is updated on every call,
     * including calls that only rebind.
     */
    private String insertDt = "";
    /**
     * Set in onDestroyView so late results never bind to detached views. onCreateView clears it.
     */
    private boolean destroyed = false;
    /**
     * Read once in onCreate. When it is null, the more button gets no visibility change or click
     * handler.
     */
    private MoreDepthBtnClickListener moreDepthListener;// 深度报告查看跳转类型监听

    // 控件
    private TextView rangeTitle;
    private TextView rangeNum;
    private TextView rangeUnit;
    private RangeView rangeView;
    private LineChartView trendChart;
    private LinearLayout complicationContainer;
    private LinearLayout complicationLayout;
    private LinearLayout suggestionContainer;
    private TextView suggestionTitle;
    private TextView suggestionText;
    private Button moreButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by bindComplications for row inflation. onCreateView's parameter of the same name
        // shadows it there.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreDepthListener = getMoreDepthBtnClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_bonereport, null);
        // initView must set every view field before loadReport, whose rebind branch uses them at
        // once.
        initView(view);
        loadReport();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
        // Only moreButton registers this listener. The 16 passed here matches the value bindTrend
        // gives the line chart.
        if (moreDepthListener != null) {
            moreDepthListener.onMoreDepthBtnClicked(16);
        }
    }

    private void initView(View parent) {
        rangeTitle = (TextView) parent.findViewById(R.id.reportmodule_range_title);
        rangeNum = (TextView) parent.findViewById(R.id.reportmodule_range_num);
        rangeUnit = (TextView) parent.findViewById(R.id.reportmodule_range_unit);
        rangeView = (RangeView) parent.findViewById(R.id.reportmodule_range_chart);
        rangeTitle.setText(getString(R.string.depth_report_your_bone));
        rangeUnit.setText(getString(R.string.unit_weight));
        // Called before any report may exist, so the number first reads "0.0". A report that is
        // already held is drawn right away.
        bindRange();

        trendChart = (LineChartView) parent.findViewById(R.id.reportmodule_healthtriangle_trendchart);

        complicationContainer = (LinearLayout) parent.findViewById(R.id.fragment_bloodpressurereport_complicationcontenerlayout);
        complicationLayout = (LinearLayout) parent.findViewById(R.id.reportmodule_complication_layout);

        suggestionContainer = (LinearLayout) parent.findViewById(R.id.reportmodule_healthsuggestion_contener);
        suggestionTitle = (TextView) parent.findViewById(R.id.reportmodule_healthsuggestion_title);
        suggestionText = (TextView) parent.findViewById(R.id.reportmodule_healthsuggestion);

        moreButton = (Button) parent.findViewById(R.id.fragment_bonereport_morebtn);
        if (moreDepthListener != null) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }
    }

    private void loadReport() {
        // The comparison has to happen before insertDt is overwritten on the next line. Taken
        // afterwards, it would always find no change.
        boolean dateChanged = !insertDt.equals(getInsertDt());
        insertDt = getInsertDt();
        // Reads the db while no report is held or the date has changed. A held report for the same
        // date is rebound to the new views without a server request.
        if (report == null || dateChanged) {
            // Reads the db when nothing is held or the date moved. Otherwise the held report is
            // rebound with no db or server call.
            SpecialReportManger.getInstance().getBoneSpecialReportFromDb(new BoneDbCallback(this));
        } else {
            bindRange();
            bindComplications();
            bindDiagnosis();
            bindTrend();
        }
    }

    /**
     * Package-private and final so classes in this package can deliver results. Binding needs
     * errorCode 0, a non-null report and a live view. Otherwise the previous report and the views
     * stay as they were.
     */
    final void onReportLoaded(int errorCode, int fromType, BoneSpecialReport rp) {
        if (errorCode == 0 && rp != null && !destroyed) {
            report = rp;
            bindRange();
            bindComplications();
            bindDiagnosis();
            bindTrend();
        }

        // 只有从本地获取数据的时候需要向服务器发一个获取报告的数据
        if (fromType == 0) {
            // Unlike the glucose and pressure screens, the token here never depends on rp. The
            // request also goes out when the db read failed, returned null or arrived after the
            // view was destroyed. Results with any other fromType start no request.
            requestReport("1");
        }
    }

    private void requestReport(String token) {
        // Fetches with the current getInsertDt() value and the given token.
        SpecialReportManger.getInstance().getBoneSpecialReport(getInsertDt(), token, new BoneServerCallback(this));
    }

    /**
     * 绑定异常范围
     */
    private void bindRange() {
        // The colour is set before the null check, so the bar shows even without data. With no
        // report, the number reads "0.0" and no index is set.
        rangeView.setColor(ColorUtil.getBoneRangeColor());
        if (report == null) {
            rangeNum.setText("0.0");
        } else {
            rangeNum.setText(report.getBoneValue() + "");
            // The colour value is mapped through ColorUtil to an index. The raw colour value is
            // passed as well, along with its per value and the range description.
            rangeView.setIndex(ColorUtil.getBoneIndexByColor(report.getColorValue()), report.getColorValuePer(),
                    report.getRangeDesc(), report.getColorValue());
        }
        // Requests a redraw so the new colour and index are drawn.
        rangeView.invalidate();
    }

    /**
     * 绑定三角图
     */
    private void bindTrend() {
        // Plots the report's getBoneTrend list. Like the other bind methods, this requires report
        // to be non-null, which every caller ensures.
        LineChartView.setupLineChartView(trendChart, 16, report.getBoneTrend());
    }

    /**
     * 绑定并发症
     */
    private void bindComplications() {
        String illnessDesc = report.getIllnessDesc();
        // An empty description hides the section. Any other value is parsed into name and
        // description pairs, one inflated row each.
        if ("".equals(illnessDesc)) {
            complicationContainer.setVisibility(View.GONE);
        } else {
            complicationContainer.setVisibility(View.VISIBLE);
            // The 13 dp gap is converted and cast to int. A single LayoutParams instance gives
            // every row full width and that bottom margin.
            int space = (int) ScreenUtils.dpToPx(getActivity(), 13);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = space;
            Map<String, String> complicationMap = HealthDataPauseUtil.getComplication(illnessDesc);
            // Rows added earlier are removed before the parsed map is drawn, even when it is empty.
            complicationLayout.removeAllViews();
            if (complicationMap.size() > 0) {
                for (Iterator<Entry<String, String>> it = complicationMap.entrySet().iterator();
                     it.hasNext(); ) {
                    // Inflated without a parent, so the row's XML root layout params are ignored
                    // in favour of the params passed to addView.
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
     * 绑定诊断建议
     */
    private void bindDiagnosis() {
        // The diagnostic description fills the suggestion views. An empty value hides the
        // container; otherwise the fixed title and the text are shown.
        String diagnosticDesc = report.getDiagnosticDesc();
        if ("".equals(diagnosticDesc)) {
            suggestionContainer.setVisibility(View.GONE);
        } else {
            suggestionContainer.setVisibility(View.VISIBLE);
            suggestionTitle.setText(getString(R.string.depth_report_bone_healthsuggestion_title));
            suggestionText.setText(diagnosticDesc);
        }
    }
}
