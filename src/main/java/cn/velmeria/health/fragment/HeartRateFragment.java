/*
 * Shows a heart rate report made of a range gauge, body age, a trend chart, a beat score with a
 * rating, complications, a suggestion and an optional consult button. loadReport redraws the
 * stored report when getInsertDt() still matches the last requested insert time. Otherwise it asks
 * SpecialReportManger for the report from the database. onReportLoaded stores and draws any
 * successful report while the view is alive, and after a database result (source 0) it also
 * requests the network copy, passing the loaded report's token or "0". The render methods share
 * the report field and the views found in initView. Apart from renderRange, they read the report
 * without a null check, so they run only after a report is known to be present.
 */
package cn.velmeria.health.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.entity.report.HRSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Map;

public class HeartRateFragment extends BaseFragment implements View.OnClickListener {
	private TextView rangeTitle, rangeNum, rangeUnit;
	private RangeView rangeView;
	private LineChartView trendChart;
	private TextView bodyAgeScore;
	private ImageView bodyAgeImage;
	private TextView beatTitle, beatScore;
	private RatingBar beatRating;
	private LinearLayout complicationContainer, complicationLayout;
	private LinearLayout suggestionContainer;
	private TextView suggestionTitle, suggestionText;
	private Button moreButton;
	private Button consultButton;
	private LayoutInflater inflater;
	HRSpecialReport report;
	private MoreDepthBtnClickListener moreDepthListener;
	private final String TAG = "GeneralReportFragment";
	/**
	 * The insert time of the report last requested from the database. loadReport compares it with
	 * getInsertDt() to decide whether it can reuse the stored report.
	 */
	private String lastInsertDt = "";
	/**
	 * Set to true in onDestroyView and back to false in onCreateView. onReportLoaded draws nothing
	 * while it is true, because a load started earlier can complete after the views are gone.
	 */
	private boolean isDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A separate inflater kept for the complication rows; the inflater parameter of
		// onCreateView hides this field inside that method.
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moreDepthListener = getMoreDepthBtnClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isDestroyed = false;
		// With a null parent, the layout root's own layout parameters are not applied.
		View view = inflater.inflate(R.layout.fragment_heartratereport, null);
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
		isDestroyed = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any click that reaches this listener forwards 4. In the code shown, only moreButton is
		// given this listener.
		if (moreDepthListener != null)
			moreDepthListener.onMoreDepthBtnClicked(4);
	}

	private void initView(View view) {
		rangeTitle = (TextView) view.findViewById(R.id.reportmodule_range_title);
		rangeNum = (TextView) view.findViewById(R.id.reportmodule_range_num);
		rangeUnit = (TextView) view.findViewById(R.id.reportmodule_range_unit);
		rangeView = (RangeView) view.findViewById(R.id.reportmodule_range_chart);
		rangeTitle.setText(getString(R.string.depth_report_your_heartrate));
		rangeUnit.setText(getString(R.string.unit_heartrate));
		// Before any report exists, this sets the gauge color and shows 0. The gauge index is set
		// only once a report is present.
		renderRange();
		bodyAgeScore = (TextView) view.findViewById(R.id.reportmodule_bodystateequibalently_scoretv);
		bodyAgeImage = (ImageView) view.findViewById(R.id.reportmodule_bodystateequibalently_chart);
		trendChart = (LineChartView) view.findViewById(R.id.reportmodule_healthtriangle_trendchart);
		beatTitle = (TextView) view.findViewById(R.id.reportmodule_healthbeattitle);
		beatScore = (TextView) view.findViewById(R.id.reportmodule_healthbeat_scoretv);
		beatRating = (RatingBar) view.findViewById(R.id.reportmodule_healthbeat_ratingbar);
		beatScore = (TextView) view.findViewById(R.id.reportmodule_healthbeat_scoretv);
		beatRating = (RatingBar) view.findViewById(R.id.reportmodule_healthbeat_ratingbar);
		complicationContainer = (LinearLayout) view.findViewById(R.id.fragment_heartratereport_complicationcontenerlayout);
		complicationLayout = (LinearLayout) view.findViewById(R.id.reportmodule_complication_layout);
		suggestionContainer = (LinearLayout) view.findViewById(R.id.reportmodule_healthsuggestion_contener);
		suggestionTitle = (TextView) view.findViewById(R.id.reportmodule_healthsuggestion_title);
		suggestionText = (TextView) view.findViewById(R.id.reportmodule_healthsuggestion);
		moreButton = (Button) view.findViewById(R.id.fragment_heartratereport_morebtn);
		// The more button is made visible and clickable only when a listener exists; otherwise it
		// keeps its layout visibility.
		if (moreDepthListener != null) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(this);
		}
		consultButton = (Button) view.findViewById(R.id.fragment_heartratereport_consultbtn);
	}

	private void loadReport() {
		// When the view is rebuilt for the same insert time, the stored report is drawn again
		// without a reload. When the insert time has changed, the old report stays in the field
		// until a new one arrives.
		if (report != null && lastInsertDt.equals(getInsertDt())) {
			renderRange();
			renderBodyAge();
			renderTrend();
			renderBeat();
			renderComplications();
			renderSuggestion();
			renderConsultButton();
		} else {
			// The insert time is recorded when the request is made, not when the result arrives.
			lastInsertDt = getInsertDt();
			SpecialReportManger.getInstance().getHeartRateSpecialReportFromDb(new HeartRateDbCallback(this));
		}
	}

	private void loadReportFromNet(String token) {
		SpecialReportManger.getInstance().getHeartRateSpecialReport(getInsertDt(), token, new HeartRateServerCallback(this));
	}

	/**
	 * Drawing needs a zero result, a non-null report and a live view. The network request depends
	 * only on source being 0, so it also goes out after a failed or empty database result, with
	 * the token "0". A result from any other source ends the chain there.
	 */
	final void onReportLoaded(int result, int source, HRSpecialReport report) {
		if (result == 0 && report != null && !isDestroyed) {
			this.report = report;
			renderRange();
			renderTrend();
			renderBodyAge();
			renderBeat();
			renderComplications();
			renderSuggestion();
			renderConsultButton();
		}
		if (source == 0) {
			loadReportFromNet(report == null ? "0" : report.getToken());
		}
	}

	private void renderRange() {
		rangeView.setColor(ColorUtil.getHeartRateRangeColor());
		if (report == null) {
			rangeNum.setText("" + 0);
		} else {
			rangeNum.setText("" + report.getHeartRate());
			rangeView.setIndex(ColorUtil.getHeartRateIndexByColor(report.getColorValue()), report.getColorValuePer(), report.getRangeDesc(), report.getColorValue());
		}
		rangeView.invalidate();
	}

	private void renderBodyAge() {
		bodyAgeScore.setText("" + report.getBodyAge());
		bodyAgeImage.setImageResource(ColorUtil.getSameAsBg(report.getBodyAge()));
	}

	private void renderTrend() {
		LineChartView.setupLineChartView(trendChart, 4, report.getTrend());
	}

	private void renderBeat() {
		beatTitle.setText(getString(R.string.depth_report_heart_rate_beattitle));
		beatScore.setText("" + (int) report.getBeatAge());
		// The stars are the whole part of the beat age divided by ten using integer division; for
		// example, 73.8 becomes 73 and then 7.
		beatRating.setRating((int) report.getBeatAge() / 10);
	}

	private void renderComplications() {
		String desc = report.getIllnessDesc();
		// An empty description hides the whole section; any other text is parsed into name and
		// description pairs.
		if ("".equals(desc)) {
			complicationContainer.setVisibility(View.GONE);
		} else {
			complicationContainer.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = (int) ScreenUtils.dpToPx(getActivity(), 13);
			Map<String, String> complications = HealthDataPauseUtil.getComplication(desc);
			// Rows added earlier are removed before the parsed map is drawn, even when it is empty.
			complicationLayout.removeAllViews();
			if (complications.size() > 0) {
				for (Map.Entry<String, String> entry : complications.entrySet()) {
					// Each row is inflated from the stored inflater, and all rows share one set of
					// layout parameters with the 13 dp bottom margin.
					View itemView = inflater.inflate(R.layout.layout_reportmodule_complication, null);
					TextView name = (TextView) itemView.findViewById(R.id.layout_reportmodule_complication_illname);
					TextView descText = (TextView) itemView.findViewById(R.id.layout_reportmodule_complication_illdesc);
					name.setText(entry.getKey());
					descText.setText(entry.getValue());
					complicationLayout.addView(itemView, params);
				}
			}
		}
	}

	private void renderSuggestion() {
		String str = report.getSuggestion();
		// An empty suggestion hides its section; any other text is shown below the title.
		if ("".equals(str)) {
			suggestionContainer.setVisibility(View.GONE);
		} else {
			suggestionContainer.setVisibility(View.VISIBLE);
			suggestionTitle.setText(getString(R.string.depth_report_heartrate_healthsuggestion_title));
			suggestionText.setText(str);
		}
	}

	private void renderConsultButton() {
		int score = report.getColorValue();
		// The button is shown only when the color value is 3 or 9 and isSingleReport() is true. A
		// new click listener is attached on each render.
		if ((score == 3 || score == 9) && isSingleReport()) {
			consultButton.setVisibility(View.VISIBLE);
			consultButton.setOnClickListener(new ConsultClickListener(this));
		} else {
			consultButton.setVisibility(View.GONE);
		}
	}
}
