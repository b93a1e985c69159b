/*
 * Shows the user's health score and the brief report items, four per page, in a ViewPager, with a
 * tappable area that opens a deeper report or a measuring screen. Report data is requested through
 * BriefReportManager from the database or the network, with callback objects that are given this
 * fragment. setBriefReports stores the list sorted newest first, and refreshView turns
 * healthScoreInfo and that list into text, visibility and a fresh set of HealthPointFragment
 * pages. The pages share the pointFragments list with pointAdapter. Messages 1, 2 and 6 trigger
 * reloads; the handlers are registered in onCreate and removed in onDestroy.
 */
package cn.velmeria.health.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.HealthPointFragmentAdapter;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.ViewPagerIntroduction;
import cn.velmeria.health.entity.BriefReportItem;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.ui.DepthReportUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HealthInfoFragment extends BaseFragment implements View.OnClickListener{
	private TextView healthPointText;
	private ViewPager itemViewPager;
	private TextView infoText;
	private RelativeLayout deepReportLayout;
	ViewPagerIntroduction indexIntroduction;
	HealthScoreInfo healthScoreInfo ;
	private List<BriefReportItem> briefReportItems;
	private List<HealthPointFragment> pointFragments;
	private HealthPointFragmentAdapter pointAdapter;
	/**
	 * When true, onCreateView fetches from the network; otherwise it reloads from the database,
	 * and only for uid 120.
	 */
	boolean isFirstLoad =true;
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

			// Message 1 reloads without clearing what is shown. Uid 120 reads the database and any
			// other uid reads the network.
			case 1:
				if (PesLoginManager.getInstance().getUid()==120){
					loadBriefReportFromDb();
					break;
				}
				loadBriefReportFromNet();
				break;
			case 2:
				// The score and pages are cleared and the view redrawn before the reload, so the old
				// score and pages do not show while new data is loading.
				healthScoreInfo = null;
				briefReportItems = new ArrayList<>();
				refreshView();
				pointAdapter.notifyDataSetChanged();
				if (PesLoginManager.getInstance().getUid()==120){
					loadBriefReportFromDb();
					break;
				}
				loadBriefReportFromNet();
				break;
			// Unlike messages 1 and 2, message 6 reads the database whatever the uid.
			case 6:
				loadBriefReportFromDb();
				break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		registerHandlers();
		briefReportItems = new ArrayList<>();
		pointFragments = new ArrayList<>();
		// The adapter is given the same list object that refreshView clears and refills before
		// calling resetDate.
		pointAdapter = new HealthPointFragmentAdapter(getChildFragmentManager(),pointFragments);
		// This database read can finish before any view exists; refreshView then returns early, so
		// only the fields are updated until onCreateView draws them.
		loadBriefReportFromDb();
		loadSupportDevices();
	}

	private void loadSupportDevices() {
		DeviceManager.getInstance().getSupportDevicesFromNet("",null);
	}

	private void registerHandlers() {
		registHandler(6);
		registHandler(1);
		registHandler(2);
		registHandler(5);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterHandlers();
	}

	private void unregisterHandlers() {
		unregistHandler(6);
		unregistHandler(1);
		unregistHandler(2);
		unregistHandler(5);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_info,container,false);
		initView(view);
		if (isFirstLoad){
			loadBriefReportFromNet();
		}else {
			if (PesLoginManager.getInstance().getUid()==120){
				loadBriefReportFromDb();
			}
		}
		refreshView();
		itemViewPager.setAdapter(pointAdapter);
		itemViewPager.setCurrentItem(0);
		return view;
	}

	private void initView(View view) {
		deepReportLayout = (RelativeLayout)view.findViewById(R.id.fragment_health_info_deep_report_rl);
		healthPointText = (TextView)view.findViewById(R.id.fragment_health_info_health_point_tv);
		itemViewPager = (ViewPager)view.findViewById(R.id.fragment_health_info_item_vp);
		indexIntroduction = (ViewPagerIntroduction)view.findViewById(R.id.fragment_health_info_index_vpi);
		infoText = (TextView)view.findViewById(R.id.fragment_health_info_info_tv);
		deepReportLayout.setOnClickListener(this);
		itemViewPager.setOnPageChangeListener(pageChangeListener);
	}

	private void loadBriefReportFromDb() {
		int pesId= PesLoginManager.getInstance().getUid();
		BriefReportManager.getInstance().getBriefReportFromDb(pesId,new BriefReportDbCallback(this));
	}
	private void loadBriefReportFromNet(){
		if(PesLoginManager.getInstance().getUid()==120){
			if(briefReportItems.size()>0);
		}else {
			// The begin date is today's date, taken from the current time.
			String begDate= DateUtils.millisecondToDate(System.currentTimeMillis());
			BriefReportManager.getInstance().getBriefReportFromNet(begDate,"0", 1,new BriefReportServerCallback(this));
		}
	}
	/**
	 * The list passed in becomes the field and is sorted in place, so the caller's list is
	 * reordered too.
	 */
	final void setBriefReports(List<BriefReportItem> briefReportItems){
		this.briefReportItems = briefReportItems;
		Collections.sort(this.briefReportItems,new ReportItemComparator());
	}
	final void refreshView(){
		// The views are created in onCreateView, so this returns when it is called before that.
		if(deepReportLayout==null)
			return;
		// With no score, the placeholder text is shown and the pager and its index are hidden; the
		// item check below can show them again.
		if (healthScoreInfo!=null){
			String healthScore=healthScoreInfo.getHealthScore()+"";
			String healthPoint = String.format(getString(R.string.fragment_mine_health_point),healthScore);
			healthPointText.setText(healthPoint);
			deepReportLayout.setVisibility(View.VISIBLE);
		}else {
			deepReportLayout.setVisibility(View.VISIBLE);
			healthPointText.setText(R.string.fragment_mine_health_point_normal);
			infoText.setText(R.string.fragment_mine_health_point_add_data);
			itemViewPager.setVisibility(View.GONE);
			indexIntroduction.setVisibility(View.GONE);

		}
		// When there are items, this branch overrides the info text and visibility set above.
		if (briefReportItems.size()>0){
			infoText.setText(R.string.fragment_mine_health_point_deep_report);
			itemViewPager.setVisibility(View.VISIBLE);
			indexIntroduction.setVisibility(View.VISIBLE);
			int size = briefReportItems.size();
			int pagerSize=0;
			// This rounds up to whole pages. For example, 9 items give 9/4+1 = 3 pages, and 8
			// items give exactly 2.
			if (size%4==0){
				pagerSize=size/4;
			}else {
				pagerSize=size/4+1;
			}
			pointFragments.clear();
			for (int i=0;i<pagerSize;i++){
				HealthPointFragment healthPointFragment = new HealthPointFragment();
				// For 9 items, the pages take subList(0,4), subList(4,8) and subList(8,9). A full
				// last page, as with 8 items, goes to the else branch and gets the same range. The
				// sublists are views of briefReportItems, but setDate copies their values into
				// arrays right away.
				if ((i+1)*4<size){
					healthPointFragment.setDate(briefReportItems.subList(i*4,(i+1)*4));
				}else {
					healthPointFragment.setDate(briefReportItems.subList(i*4,size));
				}

				pointFragments.add(healthPointFragment);
			}
			pointAdapter.resetDate(pointFragments);
			itemViewPager.setCurrentItem(0);
			indexIntroduction.setSize(pagerSize);
		}else {
			// Without items, the deep report text is set only when a score exists; otherwise the
			// add-data text from above stays.
			if (healthScoreInfo!=null)
				infoText.setText(R.string.fragment_mine_health_point_deep_report);
			itemViewPager.setVisibility(View.GONE);
			indexIntroduction.setVisibility(View.GONE);
			pointFragments.clear();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.fragment_health_info_deep_report_rl:
				// Guests are sent to login. Other users go to the deep report when a score is
				// loaded, and to the measuring screen when it is not.
				if(PesLoginManager.getInstance().getPesUserInfo().isGuest()){
					ActivitySwitcher.triggerLogin(getActivity(), -1);
				}else {
					if (healthScoreInfo!=null){
						startActivity(new Intent(getActivity(), DepthReportUI.class));
					}else {
						startActivity(new Intent(getActivity(), MeasureUI.class));
					}
				}
				break;
		}
	}
	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeHandler(this);
	class ReportItemComparator implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareByInsertDt((BriefReportItem) lhs,(BriefReportItem) rhs);
		}
		/**
		 * This returns -1 when the first item has the larger insert time. For example, insert
		 * times 100, 300 and 200 sort to 300, 200 and 100.
		 */
		public int compareByInsertDt(BriefReportItem one,BriefReportItem two){
		//按插入时间倒序排列报告
			if (one.getInsertDt()>two.getInsertDt())
				return -1;
			if(one.getInsertDt()<two.getInsertDt())
				return 1;
				return 0;

		}
	}
}
