/*
 * Shows a blood glucose report. onCreateView inflates the layout, finds its views and calls
 * loadReport. loadReport either rebinds a report already held for the same getInsertDt() value or
 * asks SpecialReportManger for the stored copy. onReportLoaded keeps a successful result in report
 * and runs the bind methods that fill the range bar, trend chart, complication rows, suggestion
 * text and consult button. A result with fromType 0 always starts a server request next, so stored
 * data is shown first and a later successful result can replace it. The report and insertDt fields
 * outlive onDestroyView, so a re-created view can be refilled without fetching again.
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
import cn.velmeria.health.entity.report.BGSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class BloodGlucoseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Last report accepted by onReportLoaded. It is null until one arrives and is not cleared in
     * onDestroyView, so loadReport can rebind it to re-created views.
     */
    BGSpecialReport report;

    private LayoutInflater inflater;
    /**
     * The getInsertDt() value recorded at the last db read. loadReport compares it with the
     * current value to decide whether the held report still applies.
     */
    private String insertDt = "";
    /**
     * Set in onDestroyView so late results never bind to detached views. onCreateView clears it.
     */
    private boolean destroyed = false;
    /**
     * Fetched once in onCreate. When it is null, the more button keeps its layout visibility and
     * gets no click handler.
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
    private Button consultButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for bindComplications, which inflates rows outside onCreateView. Inside
        // onCreateView the parameter of the same name shadows this field.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        moreDepthListener = getMoreDepthBtnClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_bloodglucosereport, null);
        // Views must be looked up before loadReport runs, because its rebind branch writes to them
        // straight away.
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
        // Only moreButton registers this fragment as a listener, and only when moreDepthListener
        // was present. The 5 passed here is the same value bindTrend gives the line chart.
        if (moreDepthListener != null) {
            moreDepthListener.onMoreDepthBtnClicked(5);
        }
    }

    private void initView(View parent) {
        rangeTitle = (TextView) parent.findViewById(R.id.reportmodule_range_title);
        rangeNum = (TextView) parent.findViewById(R.id.reportmodule_range_num);
        rangeUnit = (TextView) parent.findViewById(R.id.reportmodule_range_unit);
        rangeView = (RangeView) parent.findViewById(R.id.reportmodule_range_chart);
        rangeTitle.setText(getString(R.string.depth_report_your_bloodglucose));
        rangeUnit.setText(getString(R.string.unit_bloodglucose));
        // Runs before any report may be loaded, so the bar gets its colours and the number shows
        // its placeholder at once. A report that is already held is drawn here too.
        bindRange();

        trendChart = (LineChartView) parent.findViewById(R.id.reportmodule_healthtriangle_trendchart);

        complicationContainer = (LinearLayout) parent.findViewById(R.id.fragment_bloodglucosereport_complicationcontenerlayout);
        complicationLayout = (LinearLayout) parent.findViewById(R.id.reportmodule_complication_layout);

        suggestionContainer = (LinearLayout) parent.findViewById(R.id.reportmodule_healthsuggestion_contener);
        suggestionTitle = (TextView) parent.findViewById(R.id.reportmodule_healthsuggestion_title);
        suggestionText = (TextView) parent.findViewById(R.id.reportmodule_healthsuggestion);

        moreButton = (Button) parent.findViewById(R.id.fragment_bloodglucosereport_morebtn);
        if (moreDepthListener != null) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }

        consultButton = (Button) parent.findViewById(R.id.fragment_bloodglucosereport_consultbtn);
    }

    private void loadReport() {
        // A db read happens when no report is held or getInsertDt() differs from the recorded
        // value. Otherwise the held report is rebound to the new views with no db or server call.
        if (report == null || !insertDt.equals(getInsertDt())) {
            insertDt = getInsertDt();
            SpecialReportManger.getInstance().getBGSpecialReportFromDb(new BloodGlucoseDbCallback(this));
        } else {
            bindRange();
            bindTrend();
            bindComplications();
            bindSuggestion();
            bindConsultButton();
        }
    }

    private void requestReport(String token) {
        // Sends the current getInsertDt() value and the given token together.
        SpecialReportManger.getInstance().getBGSpecialReport(getInsertDt(), token, new BloodGlucoseServerCallback(this));
    }

    /**
     * Package-private and final, so classes in this package can deliver results. A result is only
     * bound if errorCode is 0, the report is non-null and the view still exists. On a failed or
     * empty result, the previous report and the views stay as they were.
     */
    final void onReportLoaded(int errorCode, int fromType, BGSpecialReport rp) {
        if (errorCode == 0 && rp != null && !destroyed) {
            report = rp;
            bindRange();
            bindTrend();
            bindComplications();
            bindSuggestion();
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
        // The colour is set before the null check, so the bar is drawn even without data. With no
        // report, the number reads "0" and no index is marked.
        rangeView.setColor(ColorUtil.getBloodGlucoseRangeColor());
        if (report == null) {
            rangeNum.setText("0");
        } else {
            rangeNum.setText(report.getBloodSugar() + "");
            // The index comes from mapping the colour value through ColorUtil. The raw colour
            // value is also passed, along with its per value and the range description.
            rangeView.setIndex(ColorUtil.getBloodGlucoseIndexByColor(report.getColorValue()), report.getColorValuePer(),
                    report.getRangeDesc(), report.getColorValue());
        }
        // Requests a redraw so the new colour and index appear.
        rangeView.invalidate();
    }

    /**
     * 绑定健康走势
     */
    private void bindTrend() {
        // Like the other bind methods below it, this dereferences report. Callers only invoke it
        // after report has been set to a non-null value.
        LineChartView.setupLineChartView(trendChart, 5, report.getTrend());
    }

    /**
     * 绑定并发症
     */
    private void bindComplications() {
        String illnessDesc = report.getIllnessDesc();
        // An empty description hides the whole section. Any other value is parsed into name and
        // description pairs, one row per pair.
        if ("".equals(illnessDesc)) {
            complicationContainer.setVisibility(View.GONE);
        } else {
            complicationContainer.setVisibility(View.VISIBLE);
            // The 13 dp gap is converted and cast to int. One LayoutParams instance is shared by
            // every row, giving each row full width and that bottom margin.
            int space = (int) ScreenUtils.dpToPx(getActivity(), 13);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = space;
            Map<String, String> complicationMap = HealthDataPauseUtil.getComplication(illnessDesc);
            // Rows added earlier are removed before the parsed map is drawn, even when it is empty.
            complicationLayout.removeAllViews();
            if (complicationMap.size() > 0) {
                for (Iterator<Entry<String, String>> it = complicationMap.entrySet().iterator();
                     it.hasNext(); ) {
                    // The row is inflated without a parent, so its XML root layout params are not
                    // applied. The params passed to addView take their place.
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
        // An empty suggestion hides the container. Otherwise the fixed title and the suggestion
        // text are set.
        if ("".equals(diagnosticDesc)) {
            suggestionContainer.setVisibility(View.GONE);
        } else {
            suggestionContainer.setVisibility(View.VISIBLE);
            suggestionTitle.setText(getString(R.string.depth_report_bloodglucose_healthsuggestion_title));
            suggestionText.setText(diagnosticDesc);
        }
    }

    /**
     * 绑定咨询按钮
     */
    private void bindConsultButton() {
        int bloodGlucosColor = report.getColorValue();
        // The button shows only for colour values 3, 5, 7 or 9, and only while isSingleReport() is
        // true. Every other case sets it to GONE, which hides a button shown for an earlier
        // report. Each bind attaches a new listener that holds this fragment.
        if ((bloodGlucosColor == 3 ||
                bloodGlucosColor == 5 ||
                bloodGlucosColor == 7 ||
                bloodGlucosColor == 9) && isSingleReport()) {
            consultButton.setVisibility(View.VISIBLE);
            consultButton.setOnClickListener(new BloodGlucoseConsultListener(this));
        } else {
            consultButton.setVisibility(View.GONE);
        }
    }
}
