/*
 * Shows a report screen whose content lives in a ReportContenerFragment, with a sliding side menu
 * that lists report sections. onCreate adds the fragment and then starts a database read while a
 * progress dialog is showing. applyReportState takes a report state, a report, a score and a
 * dataSource value. It locks or unlocks the menu, builds the menu when a report is present, and
 * then either requests the brief report from the network or closes the dialog. Menu clicks turn a
 * list position into a report type and switch the fragment to it.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MenuListAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.slidingmenu.SlidingMenu;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.fragment.ReportContenerFragment;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.util.DateUtils;

import java.util.ArrayList;

public class DepthReportUI extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private final String tag = DepthReportUI.class.getSimpleName();

	private SlidingMenu slidingMenu;

	private ReportContenerFragment reportFragment;

	// 菜单部分
	private ListView menuListView;

	private MenuListAdapter menuAdapter;

	private ImageButton upArrowButton;

	private ImageButton downArrowButton;

	// 数据
	private GeneralReportInfo genReportInfo = null;

	private ArrayList<Integer> reportTypes;

	/**
	 * Starts at 0 because position 0 is the entry setupMenu always puts first, so tapping that
	 * entry before any other one switches nothing.
	 */
	private int oldSelection = 0;

	private CustomProgressDialog progDlg = null;

	/**
	 * Computed once when the activity object is built, as the date of the current time. The same
	 * string goes to the fragment and to the network request, so both refer to one day.
	 */
	private String insertDate = DateUtils.millisecondToDate(System.currentTimeMillis());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depth_report);

		initViews();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		reportFragment = new ReportContenerFragment();
		reportFragment.setInsertDt(insertDate);
		// The fragment must exist before loadData runs, because applyReportState calls
		// changeFragment on it.
		ft.add(R.id.slidingmenu_fragment_frame, reportFragment);
		ft.commitAllowingStateLoss();

		loadData();
	}

	private void initViews() {
		slidingMenu = (cn.velmeria.health.customView.slidingmenu.SlidingMenu) findViewById(R.id.depth_report_slidingmenu);

		// 上下滑动的时候，阴影区域 消除
		slidingMenu.setOverScrollMode(View.OVER_SCROLL_NEVER);

		menuListView = (ListView) findViewById(R.id.slidingmenu_menulistlv);

		upArrowButton = (ImageButton) findViewById(R.id.menulist_slidingmenu_up_arrowib);
		downArrowButton = (ImageButton) findViewById(R.id.menulist_slidingmenu_down_arrowib);
	}

	private void loadData() {

		showProgress();
		BriefReportManager.getInstance().getGeneralReportFromDb(new GeneralReportDbCallback(DepthReportUI.this));
	}

	private void getBriefReportFromNet(String genToken) {
		BriefReportManager.getInstance().getBriefReportFromNet(insertDate, genToken, 0, new BriefReportNetCallback(
				DepthReportUI.this));
	}

	/**
	 * 处理能否显示菜单&fragment页面，本地与网络操作
	 * 
	 * @param reportState
	 */
	final void applyReportState(int reportState, final GeneralReportInfo generalReportInfo, HealthScoreInfo healthInfo,
			int dataSource) {
		// 本地和网络同时无数据，才显示(无网络)
		if (!NetworkManager.hasNet() && (generalReportInfo == null || healthInfo == null) && dataSource == 0) {
			// 不可侧滑
			slidingMenu.setSlidingAble(false);

			// Reached only when there is no network, the report or the score is missing, and
			// dataSource is 0. The menu is locked, the fragment is switched to -2 and the dialog
			// is closed, and nothing else is attempted.
			reportFragment.changeFragment(-2);
			dismissProgress();
			return;
		}
		// 关闭菜单
		slidingMenu.forceCloseMenu();
		// index stays -1 unless reportState is 0 and a report is present. In that case it becomes
		// 0, the report is stored and the menu is built.
		int index = -1;
		if (reportState == 0 && generalReportInfo != null) {
			// 有报告，则设置目录菜单内容
			// 可侧滑
			this.genReportInfo = generalReportInfo;
			slidingMenu.setSlidingAble(true);
			index = 0;
			setupMenu();
		} else {
			// With dataSource 1 and no report ever stored, the menu is locked. In other cases the
			// menu is left as it was.
			if (dataSource == 1 && this.genReportInfo == null) {
				// 没有报告，则关闭侧滑菜单
				slidingMenu.setSlidingAble(false);
			}
		}

		// With dataSource 0 and a network, the brief report is fetched using the report's token,
		// or "0" when there is no report, and the dialog stays up. Every other case closes the
		// dialog here.
		if (dataSource == 0 && NetworkManager.hasNet()) {
			String token = generalReportInfo == null ? "0" : generalReportInfo.getToken();
			getBriefReportFromNet(token);

			if (index != -1) {
				reportFragment.changeFragment(index);
			}
		} else {
			dismissProgress();
			if (index != -1) {
				reportFragment.changeFragment(index);
			} else {
				// With no report now and none stored earlier, the fragment is switched to -1. If
				// an earlier call stored a report, the current page is kept.
				if (this.genReportInfo == null) {
					reportFragment.changeFragment(index);
				}
			}

		}
	}

	/**
	 * 设置菜单项目(目录)
	 */
	private void setupMenu() {
		reportTypes = genReportInfo.getReportType();
		// Putting type 0 first makes menu positions line up with reportTypes. For types [3, 5] the
		// list becomes [0, 3, 5], and the menu shows entries 0, 3 and 5 of the string array.
		reportTypes.add(0, Integer.valueOf(0));

		String[] strMenus = getResources().getStringArray(R.array.slidingmenu_menu_items);
		ArrayList<String> menuItems = new ArrayList<String>();
		for (int i = 0; i < reportTypes.size(); i++) {
			menuItems.add(strMenus[reportTypes.get(i)]);
		}

		menuAdapter = new MenuListAdapter(DepthReportUI.this, menuItems);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(DepthReportUI.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the entry already shown skips the fragment switch but still closes the menu.
		if (position != oldSelection) {
			menuAdapter.check(position);
			reportFragment.changeFragment(reportTypes.get(position));
		}
		slidingMenu.closeMenu();
		oldSelection = position;
	}

	private void showProgress() {
		// Created once and then reused. It is not cancelable, so the user cannot dismiss it while
		// data loads.
		if (progDlg == null) {
			progDlg = CustomProgressDialog.createDialog(this);
			progDlg.setCancelable(false);
		}

		progDlg.show();
	}

	private void dismissProgress() {
		// Skipped once the activity is destroyed; onDestroy dismisses a showing dialog before
		// calling super.onDestroy.
		if (!isActivityDestroyed()) {
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (progDlg != null && progDlg.isShowing()) {
			progDlg.dismiss();
		}
		super.onDestroy();
	}

}
