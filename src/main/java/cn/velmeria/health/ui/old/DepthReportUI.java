/*
 * Shows a detailed health report inside a sliding side menu. onCreate adds a
 * ReportContainerFragment and then reads the brief report from the local database. Both that read
 * and the network read that follows it report to onBriefReportLoaded, which picks the page the
 * fragment shows and, on success, builds the menu from the report types. Menu clicks then switch
 * the fragment through reportTypes and selectedPosition. A non-cancelable progress dialog covers
 * loading until the last step of the load hides it.
 */
package cn.velmeria.health.ui.old;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.health39.health.BriefReportManager;
import cn.velmeria.health.adapter.MenuListAdapter;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.ui.old.fragment.ReportContainerFragment;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.slidingmenu.SlidingMenu;

import java.util.ArrayList;

/**
 * 深度检测报告
 */
public class DepthReportUI extends BaseActivity implements AdapterView.OnItemClickListener {
    @HApplication.Manager
    private BriefReportManager briefReportManager;
    @FindViewById(R.id.depth_report_slidingmenu)
    SlidingMenu slidingMenu;// 侧边菜单控件
    @FindViewById(R.id.slidingmenu_menulistlv)
    ListView menuListView;// 侧边菜单列表控件
    private MenuListAdapter menuAdapter;// 侧边菜单列表适配器
    private ReportContainerFragment reportFragment;
    private ArrayList<Integer> reportTypes;// 后台返回报告类型
    /**
     * Starts at 0, which matches the type-0 entry that setupMenu puts first, so tapping the first
     * item before any other only closes the menu.
     */
    private int selectedPosition;// 被选中的菜单index
    private GeneralReportInfo generalReport;
    private CustomProgressDialog progressDialog;
    private final String TAG = "DepthReportUI";
    /**
     * 插入日期
     */
    private String insertDate = DateUtils.millisecondToDate(System.currentTimeMillis());

    /**
     * 监听报告内容区域的事件
     */
    private final ReportContainerFragment.OnReportContentClickListener contentClickListener = new ReportContainerFragment.OnReportContentClickListener() {

        @Override
        public void onRightBtnClick() {
            // Used by the fragment's right button to open or close the side menu, the same call
            // onBackPressed uses to close it.
            slidingMenu.toggle();
        }

        @Override
        public void onLeftBtnClick() {
            DepthReportUI.this.onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depth_report);

        initViews();

        /*
         * 设置报告内容界面
         */
        FragmentTransaction fragmentTransactionFocus = getSupportFragmentManager().beginTransaction();
        reportFragment = new ReportContainerFragment();
        reportFragment.setInsertDt(insertDate);
        reportFragment.setOnReportContentClickListener(contentClickListener);
        fragmentTransactionFocus.add(R.id.slidingmenu_fragment_frame, reportFragment);
        // Committing while state is already saved does not throw, and any state loss is accepted.
        fragmentTransactionFocus.commitAllowingStateLoss();

        // Must run after the fragment is created, because every path in onBriefReportLoaded calls
        // reportFragment.changeFragment.
        loadReportFromDb();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ViewInjecter.inject(this);
        slidingMenu.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    /*
     * 从本地读取简略报告
     */
    private void loadReportFromDb() {
        showLoading();
        briefReportManager.getGeneralReportFromDb(new BriefReportManager.OnGetBriefReportCallback() {
            @Override
            public void onGetBriefReportStateChanged(int state, GeneralReportInfo generalReportInfo,
                                                     HealthScoreInfo healthScoreInfo, ArrayList<BriefReportItem> briefReportItems) {
                // Type 0 marks a local read, and the item list is not used here.
                DepthReportUI.this.onBriefReportLoaded(state, generalReportInfo, healthScoreInfo, 0);
            }
        });
    }

    /*
     * 从网络获取简略报告
     */
    private void loadReportFromNet(String updateDt) {
        // The same insertDate, fixed when the activity was constructed, is sent with every network
        // request.
        briefReportManager.getBriefReportFromNet(insertDate, updateDt, 0, new BriefReportManager.OnGetBriefReportCallback() {
            @Override
            public void onGetBriefReportStateChanged(int state, GeneralReportInfo generalReportInfo,
                                                     HealthScoreInfo healthScoreInfo, ArrayList<BriefReportItem> briefReportItems) {
                // Type 1 marks a network result, so the later branches in onBriefReportLoaded
                // never start another request and always end with hideLoading.
                DepthReportUI.this.onBriefReportLoaded(state, generalReportInfo, healthScoreInfo, 1);
            }
        });
    }

    /*
     * 加载数据回调，type 为 0 表示本地读取，1 表示网络获取
     */
    private void onBriefReportLoaded(int state, GeneralReportInfo generalReportInfo, HealthScoreInfo healthScoreInfo,
                                     int type) {
        int loadResult = -1;
        /*
         * 本地读取时无网络且本地数据不完整，则显示无网络页面
         */
        if (!NetworkManager.hasNet()
                && (generalReportInfo == null || healthScoreInfo == null)
                && type == 0) {
            slidingMenu.setSlidingAble(false);
            reportFragment.changeFragment(-2);
            hideLoading();
            return;
        }

        slidingMenu.forceCloseMenu();
        if (state == 0 && generalReportInfo != null) {// 状态 0 表示读取成功
            generalReport = generalReportInfo;
            loadResult = 0;
            slidingMenu.setSlidingAble(true);
            // A report with no type list cannot build a menu, so the screen shows a toast and
            // closes itself.
            if (generalReport.getReportType() == null) {
                showToast(getResources().getString(R.string.net_no_result_tip));
                hideLoading();
                finish();
                return;
            }
            setupMenu();
        } else {
            // A failed network update after a good local read keeps the existing menu usable;
            // sliding is only turned off when no report was ever loaded.
            if (type == 1 && generalReport == null) {
                slidingMenu.setSlidingAble(false);
            }
            loadResult = -1;
        }

        // Example: a good local read while online shows page 0 at once and leaves the dialog up
        // until the network callback. A failed local read sends token "0", shows nothing yet and
        // waits for the network result.
        if (type == 0 && NetworkManager.hasNet()) {// 如果是本地读取，并且有网络，则继续访问接口进行更新
            loadReportFromNet(generalReportInfo == null ? "0" : generalReportInfo.getToken());
            if (loadResult != -1) {
                reportFragment.changeFragment(loadResult);
            }
        } else {
            hideLoading();
            // A failed network update keeps an already shown report instead of replacing it with
            // the failure page.
            if (loadResult == -1) {// 加载失败时，仅在没有已有报告时显示失败页面
                if (generalReport == null) {
                    reportFragment.changeFragment(loadResult);
                }
            } else {
                reportFragment.changeFragment(loadResult);
            }
        }
    }

    /*
     * 设置菜单控件
     */
    private void setupMenu() {
        reportTypes = generalReport.getReportType();
        // Puts type 0 first, so menu position 0 always maps to type 0. Each type indexes the
        // string array: types [3, 5] become [0, 3, 5], and the menu shows strings 0, 3 and 5.
        reportTypes.add(0, 0);

        String[] menuitems = getResources().getStringArray(R.array.slidingmenu_menu_items);
        ArrayList<String> menuItemsAfterFilted = new ArrayList<>();
        /*
         * 过滤后只添加有报告的部分，用来显示界面，以索引进行操作
         */
        for (int i = 0; i < reportTypes.size(); i++) {
            menuItemsAfterFilted.add(menuitems[reportTypes.get(i)]);
        }

        menuAdapter = new MenuListAdapter(DepthReportUI.this, menuItemsAfterFilted);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(DepthReportUI.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the current item skips the reload but still closes the menu.
        if (position != selectedPosition) {
            menuAdapter.check(position);
            reportFragment.changeFragment(reportTypes.get(position));
        }
        // 关闭侧边滑动菜单
        slidingMenu.closeMenu();

        selectedPosition = position;
    }

    private void showLoading() {
        // Created on first use and reused by later loads.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideLoading() {
        // After destruction, onDestroy has already dismissed the dialog, so there is nothing to
        // cancel.
        if (isActivityDestroyed()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {// 拦截一下返回键 如果侧边菜单存在并且打开 则关闭菜单
        // An open menu takes the back press first, so the activity only closes when the menu is
        // shut.
        if (slidingMenu.isOpen()) {
            slidingMenu.toggle();
        } else {
            super.onBackPressed();
        }
    }

}
