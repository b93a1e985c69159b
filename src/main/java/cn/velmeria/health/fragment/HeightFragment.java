/*
 * Shows a height report with the user's height figure, a bar chart against an average height, a
 * trend line chart and an optional suggestion. Creating the view fills in placeholder labels, then
 * loadReport either redraws from the report kept in memory or asks SpecialReportManger for the
 * stored report, handing it a callback that holds this fragment. onReportLoaded applies a loaded
 * report to all four sections while the view exists and, when asked, requests a newer report from
 * the server. The more button forwards code 2 to a listener taken in onCreate, which runs before
 * initView decides whether to show the button.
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
import cn.velmeria.health.entity.report.HeightSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;

public class HeightFragment extends BaseFragment implements View.OnClickListener {

    private TextView rangeTitleView;
    private TextView rangeNumView;
    private TextView rangeUnitView;
    private View rangeChartView;

    private BarChartView crowdChart;
    private LineChartView trendChart;

    private LinearLayout suggestionContainer;
    private TextView suggestionView;
    private Button moreButton;

    private HeightSpecialReport report;
    private MoreDepthBtnClickListener moreDepthListener;
    private final String logTag = "HeightFragment";
    /**
     * Insert date of the last database request. It is compared with getInsertDt() so that a change
     * of date forces a new load even while a report is held. It starts empty.
     */
    private String cachedInsertDt = "";
    /**
     * Set in onDestroyView and cleared in onCreateView. onReportLoaded checks it so that a late
     * result is not written into the views of a layout that no longer exists.
     */
    private boolean viewDestroyed = false;

    public HeightFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moreDepthListener = getMoreDepthBtnClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heightreport, null);
        // Cleared before loadReport so that a result delivered for this new layout is accepted by
        // onReportLoaded.
        viewDestroyed = false;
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
        viewDestroyed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (moreDepthListener != null) {
            moreDepthListener.onMoreDepthBtnClicked(2);
        }
    }

    private void initView(View rootView) {
        rangeTitleView = (TextView) rootView.findViewById(R.id.reportmodule_range_title);
        rangeNumView = (TextView) rootView.findViewById(R.id.reportmodule_range_num);
        rangeUnitView = (TextView) rootView.findViewById(R.id.reportmodule_range_unit);
        rangeChartView = rootView.findViewById(R.id.reportmodule_range_chart);
        rangeChartView.setVisibility(View.GONE);// 身高报告中不需要显示这个
        rangeTitleView.setText(getString(R.string.depth_report_your_height));
        rangeNumView.setText("0");
        rangeUnitView.setText(getString(R.string.unit_height));

        crowdChart = (BarChartView) rootView.findViewById(R.id.reportmodule_crowdcomparison_chart);
        trendChart = (LineChartView) rootView.findViewById(R.id.reportmodule_healthtriangle_trendchart);

        suggestionContainer = (LinearLayout) rootView.findViewById(R.id.reportmodule_healthsuggestion_contener);
        suggestionView = (TextView) rootView.findViewById(R.id.reportmodule_healthsuggestion);

        moreButton = (Button) rootView.findViewById(R.id.fragment_heightreport_morebtn);
        // Without a listener the button is neither wired nor made visible, so it keeps the
        // visibility set in the layout.
        if (moreDepthListener != null) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }
    }

    private void loadReport() {
        // Reload when nothing is held yet or the insert date has moved, e.g. a report is held for
        // date A while getInsertDt() now returns B. The views then keep the placeholder 0 until
        // the callback delivers data.
        if (report == null || !cachedInsertDt.equals(getInsertDt())) {
            cachedInsertDt = getInsertDt();
            SpecialReportManger.getInstance().getHeightSpecialReportFromDb(new HeightDbCallback(this));
            return;
        }
        updateSuggestion();
        updateHeightText();
        updateBarChart();
        updateTrendChart();
    }

    private void fetchReport(String token) {
        SpecialReportManger.getInstance().getHeightSpecialReport(getInsertDt(), token,
                new HeightServerCallback(this));
    }

    /**
     * Result entry for the load callbacks. currentState 0 with a non-null report stores and draws
     * it, and requestState 0 separately triggers a server request, even when the view is gone.
     * That request carries the stored report's token, or "0" when none was found.
     */
    final void onReportLoaded(int currentState, int requestState, HeightSpecialReport result) {
        // 1获得了数据
        if (currentState == 0 && result != null && !viewDestroyed) {
            report = result;
            updateSuggestion();
            updateHeightText();
            updateBarChart();
            updateTrendChart();
        }
        // 2.如果需要请求网络数据
        if (requestState == 0) {
            fetchReport(result == null ? "0" : result.getToken());
        }
    }

    private void updateHeightText() {
        rangeNumView.setText(report.getHeight() + "");
    }

    private void updateBarChart() {
        crowdChart.setData(report.getHeight(), report.getAvgHeight(), 1);
    }

    private void updateSuggestion() {
        String content = report.getSuggestion();
        // Only an exactly empty suggestion hides the whole container; any other text shows it.
        if ("".equals(content)) {
            suggestionContainer.setVisibility(View.GONE);
            return;
        }
        suggestionContainer.setVisibility(View.VISIBLE);
        suggestionView.setText(content);
    }

    private void updateTrendChart() {
        // Uses the same type code 2 that onClick passes to the more listener.
        LineChartView.setupLineChartView(trendChart, 2, report.getTrend());
    }

}
