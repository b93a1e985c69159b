/*
 * Drives the my-health tab: a header with weather, a total health score, advice text and a
 * three-axis spider chart, above a pull-to-refresh list of brief health reports. onCreate
 * registers message codes and a broadcast receiver, then starts a database read of reports before
 * any view exists. onCreateView builds the header once and reuses it across view recreations. It
 * then attaches header, footer and adapter, shows weather, and loads reports from the network on
 * first load, or from the database for the guest id 120. Results come back through callback
 * objects that receive this fragment and feed showBriefReports and refreshHealthScore. Handler
 * messages 1, 2, 5 and 6 trigger reloads later.
 */
package cn.velmeria.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.BriefReportListAdapter;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.customView.chart.SpiderWebChart;
import cn.velmeria.health.customView.chart.TitleValueEntity;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.receiver.NetStateReceiver;
import cn.velmeria.health.ui.DepthReportUI;
import cn.velmeria.health.ui.MeUI;
import cn.velmeria.health.ui.SingleReportUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.hwp.manager.HWPWeatherManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements item taps for the report list and pull-down refresh in addition to clicks on the
 * avatar and header.
 */
public class MyHealthFragment extends TabFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnPullRefreshListener {
	private static final String TAG = "MyHealthFragment";

	ProgressBar progressBar;

	/** 用户头像 */
	private AvatarImageView avatarView;

	/** 头顶局部布局 */
	private View headerView;

	/** 城市名字变量 */
	private TextView cityTextView;

	/** 城市温度变量 */
	TextView temperatureTextView; 

	/** 文字建议变量 */
	private TextView suggestTextView;

	/** 健康总得分 */
	private TextView scoreTextView;

	PullRefreshView pullRefreshView;

	/** 深度报告按钮变量 */
	private Button depthReportButton;

	/** 服务端的健康评估 */
	private SpiderWebChart scoreChart;

	/** 底部容器 */
	private LinearLayout footerLayout;

	/** 空健康简报布局 */
	LinearLayout emptyReportLayout;

	/** 被标示为新回复的标记 */
	ImageView newReplyBadge;

	/**
	 * Created in onCreate so database results arriving before onCreateView have an adapter to
	 * fill.
	 */
	BriefReportListAdapter reportAdapter;

	/** 健康评估得分 */
	HealthScoreInfo healthScoreInfo;

	/** 各个健康简报 */
	ArrayList<BriefReportItem> briefReportItems;

	private LayoutInflater layoutInflater;

	String reportTitle;

	/**
	 * While true, onCreateView loads reports from the network; otherwise only the guest reloads
	 * from the database there.
	 */
	boolean firstLoad = true;

	public static final String SINGLEMEASURETITLE = "SINGLEMEASURETITLE";

	/**
	 * Listens for the same avatar and new-reply actions as the ask-doctor tab; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver reportReceiver = new MyHealthReceiver(this);
 

	/**
	 * 显示健康简报列表
	 * */
	final void showBriefReports(ArrayList<BriefReportItem> reports) {
		// pullRefreshView is null until onCreateView runs, so results that arrive earlier are
		// ignored, including the sort and adapter update.
		if (pullRefreshView != null) {
			if (reports.size() > 0) {
				emptyReportLayout.setVisibility(View.GONE);
			} else {
				emptyReportLayout.setVisibility(View.VISIBLE);
			}
			briefReportItems = reports;
			// The list is sorted in place, and it is the same object handed to the adapter, so the
			// adapter sees the sorted order.
			Collections.sort(briefReportItems, new BriefReportComparator());
			reportAdapter.setData(reports);
			reportAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Codes 1 and 2 reload reports by account type, 5 refreshes weather, and 6 reloads only
		// from the database.
		switch (msg.what) {
		case 1:
			Loger.log(TAG, "MyHealthFragmenthandleMessage()->\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			progressBar.setVisibility(View.VISIBLE);

			if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120) {
				// 游客从本地解析
				loadBriefReportsFromDb();
			} else {
				// 会员用户从网络上获取
				loadBriefReports(false);
			}
			break;
		case 2:
			Loger.log(TAG, "MyHealthFragmenthandleMessage()->\ufffd\u043b\ufffd\ufffd\u02fa\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			// Code 2 also resets pull-refresh, which depends on guest status, then clears the
			// score and list before reloading.
			configurePullRefresh();
			progressBar.setVisibility(View.VISIBLE);
			// With the score cleared, refreshHealthScore shows "--", empty advice and a zero
			// chart.
			healthScoreInfo = null;
			refreshHealthScore();
			reportAdapter.setData(new ArrayList<BriefReportItem>());
			reportAdapter.notifyDataSetChanged();

			if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120) {
				// 游客从本地解析
				loadBriefReportsFromDb();
			} else {
				// 会员用户从网络上获取
				loadBriefReports(false);

			}
			break;
		case 5:
			// 显示天气
			refreshWeather();
			break;
		case 6:
			Loger.log(TAG, "MyHealthFragmenthandleMessage()->\ufffd\ufffd\ufffd\ufffd\ufffd\u077f\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			loadBriefReportsFromDb();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in onCreate because getString needs the fragment to be attached.
		reportTitle = getString(R.string.index_title);

		// Registers the four codes that handleMessage switches on.
		registHandler(6);
		registHandler(1);
		registHandler(2);
		registHandler(5);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.health.action.reload.avatar");
		filter.addAction("com.health.action.action.update.new.reply.num");
		getActivity().registerReceiver(reportReceiver, filter);

		briefReportItems = new ArrayList<BriefReportItem>();
		reportAdapter = new BriefReportListAdapter(getActivity());

		// Starts the local read before the view exists; showBriefReports skips the view update
		// until pullRefreshView is set.
		loadBriefReportsFromDb();
		DeviceManager.getInstance().getSupportDevicesFromNet("",null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_measure_index,
				container, false);
		pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.pull_view);

		progressBar = (ProgressBar) rootView.findViewById(R.id.index_progress_bar);
		avatarView = (AvatarImageView) rootView.findViewById(R.id.icon);
		newReplyBadge = (ImageView) rootView.findViewById(R.id.index_message_new_submit);

		// Same per-user unread key as the ask-doctor tab: "new_doctor_reply_unread_count_" plus
		// the user id, shown when above 0.
		if (HealthPreferences.getIntValue(
				new StringBuffer().append("new_doctor_reply_unread_count").append("_")
						.append(HMasterManager.getInstance().getMasterInfo().getUserId()).toString(), 0) > 0) {
			newReplyBadge.setVisibility(View.VISIBLE);
		} else {
			newReplyBadge.setVisibility(View.GONE);
		}

		// 增加头像
		displayUserAvatar();

		// The header and its child views are built once and kept, so later view recreations reuse
		// the same instances and listeners.
		if (headerView == null) {
			// 获取对应的LayoutView
			layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			headerView = layoutInflater.inflate(R.layout.layout_measure_top,
					null);
			RelativeLayout topLayout = (RelativeLayout) headerView.findViewById(R.id.top_layout);
			cityTextView = (TextView) headerView.findViewById(R.id.city);
			temperatureTextView = (TextView) headerView.findViewById(R.id.temperature);
			scoreChart = (SpiderWebChart) headerView.findViewById(R.id.piechart);
			scoreTextView = (TextView) headerView.findViewById(R.id.zspingfen);
			suggestTextView = (TextView) headerView.findViewById(R.id.aihealth);
			depthReportButton = (Button) headerView.findViewById(R.id.btn_gohealth);

			topLayout.setOnClickListener(this);
		}

		// A reused header may still belong to the old list; it must be detached before
		// addHeaderView, since a view cannot have two parents.
		if (headerView.getParent() instanceof ViewGroup) {
			((ViewGroup) headerView.getParent()).removeViewInLayout(headerView);
		}
		pullRefreshView.addHeaderView(headerView);
		// layoutInflater is set only inside the header block above, which runs on the first view
		// build, so it is always set here.
		View footerView = layoutInflater.inflate(R.layout.layout_measure_foot,null);

		
		footerLayout = (LinearLayout) footerView.findViewById(R.id.footer_layout);
		emptyReportLayout = (LinearLayout) footerView.findViewById(R.id.report_is_empty);
		// Hidden until a report result decides whether the list is empty.
		emptyReportLayout.setVisibility(View.GONE);

		// 渲染健康评估雷达图
		updateScoreChart();

		avatarView.setOnClickListener(this);
		depthReportButton.setOnClickListener(this);
		pullRefreshView.setOnItemClickListener(this);
		pullRefreshView.addFooterView(footerLayout);
		pullRefreshView.setAdapter(reportAdapter);
		// Called after the list is wired up, since it sets options and the listener on
		// pullRefreshView.
		configurePullRefresh();

		// 获取系统城市设置来刷新天气
		refreshWeather();
		// Members and the guest both go through loadBriefReports on first load; for the guest that
		// only toggles the empty layout.
		if (firstLoad) {
			loadBriefReports(false);
		} else if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120) {
			// 游客从本地解析
			loadBriefReportsFromDb();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(reportReceiver);
	}

	final void displayUserAvatar() {
		UserInfoDisplayer.DisplayParams displayParams = new UserInfoDisplayer.DisplayParamsBuilder(HMasterManager.getInstance()
				.getMasterInfo().getUserId()).setAvatarView(avatarView).setForceDownloadCardEnable(true).apply();

		UserInfoDisplayer.getInstance().display(displayParams);
	}

	private void configurePullRefresh() {
		// Guests cannot pull to refresh; members get the refresh listener with custom state texts
		// and no arrow.
		if (HMasterManager.getInstance().isGuest()) {
			pullRefreshView.setPullRefreshEnable(false);
		} else {
			pullRefreshView.setPullRefreshEnable(true);
			pullRefreshView.setPullRefreshHeaderArrowEnable(false);
			pullRefreshView.setPullRefreshHeaderStateText(R.string.pull_refresh_header_pull_to_refresh_text, R.string.pull_refresh_header_release_to_refresh_text, R.string.pull_refresh_header_lasted_refresh_text);
			pullRefreshView.setOnPullRefreshListener(this);
		}
	}

	/**
	 * 获取最新的天气信息
	 * */
	private void refreshWeather() {
		// Without a saved "cityname" preference, both city and temperature show "--" and no
		// weather request is made.
		String cityName = HealthPreferences.getStringValue("cityname", "");

		if (!"".equals(cityName)) {
			cityTextView.setText(cityName);
			HWPWeatherManager.getWeatherInfo("", cityName, new WeatherCallback(this));
		} else {
			cityTextView.setText("--");
			temperatureTextView.setText("--");
		}
	}

	/** 加载本地数据库健康简报放入到显示队列 */
	private void loadBriefReportsFromDb() {
		int userId = HMasterManager.getInstance().getMasterInfo().getUserId();
		// Reads the current user's reports from the local database; BriefReportDbCallback receives
		// this fragment.
		BriefReportManager.getInstance().getBriefReportFromDb(userId, new BriefReportDbCallback(this));
	}

	/**
	 * 加载服务端健康简报请求
	 * */
	private void loadBriefReports(boolean isRefresh) {
		// The guest makes no network call; only the empty layout is updated from the current list.
		if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120) {
			// 游客从本地解析
			if (briefReportItems.size() > 0) {
				emptyReportLayout.setVisibility(View.GONE);
			} else {
				emptyReportLayout.setVisibility(View.VISIBLE);
			}
		} else {

			// A pull refresh skips the spinner, since the pull header already shows progress.
			if (!isRefresh) {
				progressBar.setVisibility(View.VISIBLE);
			}

			// 会员用户从网络上获取
			String date = DateUtils.millisecondToDate(System.currentTimeMillis());
			// Requests reports for today's date formatted by DateUtils, with the arguments "0" and
			// 1.
			BriefReportManager.getInstance().getBriefReportFromNet(date, "0", 1, new BriefReportNetCallback(this));
		}
	}

	/**
	 * 显示健康评估信息
	 * */
	final void refreshHealthScore() {
		if (headerView != null) {
			// Hides the load spinner whenever a score arrives; the headerView check keeps this
			// from running before onCreateView.
			progressBar.setVisibility(View.GONE);

			// 建议
			String suggestInfoText = healthScoreInfo != null ? healthScoreInfo.getSuggest() : "";

			suggestTextView.setText(suggestInfoText);

			StringBuffer buffer = new StringBuffer();

			// A score of 0 counts as no score and shows "--", the same as a null info object.
			if (healthScoreInfo != null && healthScoreInfo.getHealthScore() != 0L) {
				buffer.append(healthScoreInfo.getHealthScore());
			} else {
				buffer.append("--");
			}

			scoreTextView.setText(buffer.toString());
			updateScoreChart();
		}
	}

	/**
	 * 更新蜘蛛网得分图
	 * */
	private void updateScoreChart() {
		float signValue = 0;
		float sportValue = 0;
		float habitValue = 0;
		List<TitleValueEntity> entitys = new ArrayList<TitleValueEntity>();

		if (healthScoreInfo != null) {
			// 可以计算出评分
			signValue = (float) (healthScoreInfo.getSignScore() / 10.0);
			habitValue = (float) (healthScoreInfo.getHabitScore() / 10.0);
			sportValue = (float) (healthScoreInfo.getSportScore() / 10.0);

			// 检查数值情况
			if (signValue > 10)
				signValue = 10;

			if (habitValue > 10)
				habitValue = 10;

			if (sportValue > 10)
				sportValue = 10;

			// The triangle color is chosen from the total score only when score info exists;
			// otherwise the chart keeps its previous color.
			scoreChart.setTriangleColor(ColorUtil.getTriangleColor(healthScoreInfo.getHealthScore()));
		}

		entitys.add(new TitleValueEntity(getString(R.string.general_measure_physical), signValue));
		entitys.add(new TitleValueEntity(getString(R.string.general_measure_index), sportValue));
		entitys.add(new TitleValueEntity(getString(R.string.general_measure_habit), habitValue));

		List<List<TitleValueEntity>> dataList = new ArrayList<List<TitleValueEntity>>();
		dataList.add(entitys);

		scoreChart.setData(dataList);
		// The chart is redrawn with one data series of the three axes and 4 latitude rings.
		scoreChart.setLatitudeNum(4);
		scoreChart.invalidate();
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;

		switch (v.getId()) {
		// The same full-login check as the deep report: a non-guest id, a non-empty auth key, and
		// non-zero PES ip and port.
		case R.id.icon:
			// 判断是否登录
			if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120
					|| HMasterManager.getInstance().getMasterInfo().getLoginAuthKey().equals("")
					|| HMasterManager.getInstance().getMasterInfo().getPesIp() == 0
					|| HMasterManager.getInstance().getMasterInfo().getPesPort() == 0) {
				// 没有登录
				ActivitySwitcher.triggerLogin(getActivity(), -1);
			} else {
				// 登录了
				intent = new Intent(getActivity(), MeUI.class);
			}
			break;
		// The report button and the header's top area share one target, the deep report screen.
		case R.id.btn_gohealth:
		case R.id.top_layout:
			// 判断是否登录
			if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120
					|| HMasterManager.getInstance().getMasterInfo().getLoginAuthKey().equals("")
					|| HMasterManager.getInstance().getMasterInfo().getPesIp() == 0
					|| HMasterManager.getInstance().getMasterInfo().getPesPort() == 0) {
			
				// 没有登录
				ActivitySwitcher.triggerLogin(getActivity(), -1);
			} else {
				// 登录了
				intent = new Intent(getActivity(), DepthReportUI.class);
			}
			break;

		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 跳转到单独的简报界面
		if (briefReportItems == null || briefReportItems.size() == 0) {
			// 如果没有简报直接返回
			return;
		}

		// Positions below 2 are not report rows, so row i of briefReportItems is at position i +
		// 2; out-of-range taps are ignored.
		if (position - 2 < 0 || position - 2 >= briefReportItems.size()) {
			return;
		}

		Intent intent = new Intent(getActivity(), SingleReportUI.class);
		intent.putExtra("SINGLEREPORT_ENTTYPE", briefReportItems
				.get(position - 2).getType());
		startActivity(intent);
	}

	@Override
	public void onPullDownRefresh(PullRefreshView view) {
		// 手动刷新的时候重新获取网络健康评估信息和健康简报
		if (NetStateReceiver.hasNet(getActivity())) {
			// With network, the network load runs with isRefresh true, so no spinner is shown.
			loadBriefReports(true);
		} else {
			// Without network a task posted 1500 ms later ends the pull-to-refresh.
			getHandler().postDelayed(new StopPullRefreshTask(this), 1500);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs the request and result codes; no result is acted on here.
		Loger.log(TAG, "MyHealthFragment->onActivityResult()->" + "requestCode:"
				+ requestCode + ", " + "resultCode:" + resultCode);
	}
}
