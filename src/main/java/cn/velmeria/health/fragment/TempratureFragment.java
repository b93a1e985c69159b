/*
 * Shows a report page with the logged-in user's details and the report date, a range chart,
 * complication rows and a suggestion. onCreateView builds the views, fills the user block through
 * UserInfoDisplayer, then calls loadReport. loadReport binds the range, complications and
 * suggestion only when report is set and reportDate matches getInsertDt. Otherwise the range
 * number shows 0 from initView and the other sections keep what the layout gives them.
 */
package cn.velmeria.health.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.entity.report.BMISpecialReport;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class TempratureFragment extends BaseFragment {
	private final String TAG = "TempratureFragment";

	// 基本用户信息
	private AvatarImageView avatarView;
	private TextView nameView;
	private TextView sexView;
	private TextView ageView;
	private TextView dateView;
	// Range模块
	private TextView rangeTitle;
	private TextView rangeNum;// BMI结果数字
	private TextView rangeUnit;
	private RangeView rangeChart;// Range区域
	
	// 并发症模块
	private LinearLayout complicationLayout;

	private TextView suggestionText;

	/**
	 * Every bind method except bindRangeView reads this without a null check, so they run only
	 * behind loadReport's guard.
	 */
	private BMISpecialReport report;

	/**
	 * Taken in onCreate; bindComplications inflates its rows with it, since the onCreateView
	 * inflater is only a parameter.
	 */
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tempraturereport, null);
		// initView must come first because loadUserInfo and loadReport write into the views it
		// finds.
		initView(rootView);
		loadUserInfo();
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
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View container) {
		// 初始化用户基本信息模块
		avatarView = (AvatarImageView) container.findViewById(R.id.reportmodule_userinfo_avatar);
		nameView = (TextView) container.findViewById(R.id.reportmodule_userinfo_name);
		sexView = (TextView) container.findViewById(R.id.reportmodule_userinfo_sex);
		ageView = (TextView) container.findViewById(R.id.reportmodule_userinfo_age);
		dateView = (TextView) container.findViewById(R.id.reportmodule_userinfo_date);

		// 1.初始化range模块view；
		rangeTitle = (TextView) container.findViewById(R.id.reportmodule_range_title);
		rangeNum = (TextView) container.findViewById(R.id.reportmodule_range_num);
		rangeUnit = (TextView) container.findViewById(R.id.reportmodule_range_unit);
		rangeChart = (RangeView) container.findViewById(R.id.reportmodule_range_chart);

		rangeTitle.setText(getString(R.string.depth_report_your_bmi));
		// The unit text is cleared, so only the number and the chart carry the value.
		rangeUnit.setText("");

		// Called before any report is bound, so the number reads 0 while report is null.
		bindRangeView();

		complicationLayout = (LinearLayout) container.findViewById(R.id.reportmodule_complication_layout);
		suggestionText = (TextView) container.findViewById(R.id.reportmodule_healthsuggestion);

	}

	private void loadUserInfo() {
		// The builder takes the uid from PesLoginManager and the four views to fill, and apply
		// yields the params that display receives.
		UserInfoDisplayer.DisplayParams params = new UserInfoDisplayer.DisplayParamsBuilder(PesLoginManager.getInstance()
				.getUid()).setAvatarView(avatarView).setNameView(nameView).setSexView(sexView).setAgeView(ageView).apply();
		UserInfoDisplayer.getInstance().display(params);
		// 绑定日期显示
		dateView.setText(getInsertDt());
	}

	/**
	 * Date the held report belongs to; loadReport compares it with getInsertDt.
	 */
	private String reportDate = "";

	private void loadReport() {
		if (report != null && reportDate.equals(getInsertDt())) {
			bindRangeView();
			bindComplications();
			bindSuggestion();
		}
	}

	private void bindRangeView() {
		rangeChart.setColor(ColorUtil.getTempratureRangeColor());
		if (report == null) {
			rangeNum.setText("0");
		} else {
			rangeNum.setText(report.getBmiNum() + "");
			// The chart index is derived from the report's color value by ColorUtil, and the
			// percentage and range description are passed along with it.
			rangeChart.setIndex(ColorUtil.getTempratureIndexByColor(report.getColorValue()), report.getColorValuePer(),
					report.getRangeDesc(), report.getColorValue());
		}
		rangeChart.invalidate();
	}
	private void bindComplications() {
		String complicationStr = report.getIllnessDesc();
		// An empty description changes nothing, leaving any rows already shown.
		if (!"".equals(complicationStr)) {
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Every row shares one params object with a 13 dp top margin converted to pixels.
			layoutParams.topMargin = (int)ScreenUtils.dpToPx(getActivity(), 13.0f);
			Map<String, String> complicationMap = HealthDataPauseUtil.getComplication(complicationStr);
			// Existing rows are cleared even when no new ones are added.
			complicationLayout.removeAllViews();
			if (complicationMap.size() > 0) {
				Iterator<Entry<String, String>> iterator = complicationMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					View complicationView = inflater.inflate(R.layout.layout_reportmodule_complication, null);

					TextView complicationTitle = (TextView) complicationView
							.findViewById(R.id.layout_reportmodule_complication_illname);
					complicationTitle.setText(entry.getKey());
					TextView complicationDesc = (TextView) complicationView
							.findViewById(R.id.layout_reportmodule_complication_illdesc);
					complicationDesc.setText(entry.getValue());

					complicationLayout.addView(complicationView, layoutParams);
				}
			}
		}
	}

	private void bindSuggestion() {
		// The suggestion is set as it comes, with no empty check and no container to hide.
		suggestionText.setText(report.getSuggestion());
	}
}
