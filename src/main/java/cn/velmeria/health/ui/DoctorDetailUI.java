/*
 * Shows one doctor's details in a MenuListView with three header rows: the doctor header, a tab
 * switcher and a loading row. Below them, the list body shows either the doctor's reply topics
 * when the tab is 1 or clinic comments for any other tab. Each view has its own adapter, built
 * from the current lists. A second switcher outside the list appears once the first two rows
 * scroll away, so the tabs stay pinned, and both switchers are always set to the same tab. The
 * doctor info, topics and comments all come from one DoctorManager request, guarded by the loading
 * flag.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.DoctorCommentListAdapter;
import cn.velmeria.health.adapter.ReplyListAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.DoctorDetailHeader;
import cn.velmeria.health.customView.DoctorDetailSwitcher;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.MenuListView;
import cn.velmeria.health.entity.DoctorCommentInfo;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.TopicInfo;
import cn.velmeria.health.manager.doctor.DoctorManager;

import java.util.ArrayList;

public class DoctorDetailUI extends BaseActivity implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener,
		AbsListView.OnScrollListener, ReplyListAdapter.OnReplyItemClickListener,
		DoctorDetailSwitcher.OnDoctorSwitcherTabClickListener, DoctorManager.OnGetDoctorInfoCallback {

	private final String tag = DoctorDetailUI.class.getSimpleName();

	private HActionBar actionBar;

	private MenuListView menuListView;

	private View headerView;

	private View switcherView;

	private DoctorDetailHeader doctorHeader;

	private DoctorDetailSwitcher switcher;

	/** 置顶布局 */
	private DoctorDetailSwitcher stickySwitcher;

	/** Loading */
	private RelativeLayout loadLayout;

	private ReplyListAdapter replyAdapter;

	private DoctorCommentListAdapter commentAdapter;

	private ArrayList<TopicInfo> topics;

	private ArrayList<DoctorCommentInfo> comments;

	/**
	 * Set once a request succeeds. It is passed to the adapters and stops tab changes from
	 * fetching again.
	 */
	private boolean dataLoaded = false;

	/**
	 * True while a request is running, so loadDoctorInfo ignores repeated calls.
	 */
	private boolean loading = false;

	// 命令传入
	public static final String EXTRAS_DATA_KEY_DOCTOR_INFO = "cn.velmeria.health.ui.extras_data_key_doctor_info";

	// 控制信息
	private DoctorInfo doctorInfo;

	// 选中的Tab
	private int currentTab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);

		// initData must run first, because initViews reads doctorInfo for the title and
		// initHeaders passes it to the header.
		initData();
		initViews();
		initHeaders();

		bindListeners();

		loadDoctorInfo();
	}

	private void initData() {
		topics = new ArrayList<TopicInfo>();
		comments = new ArrayList<DoctorCommentInfo>();

		doctorInfo = (DoctorInfo) getIntent().getSerializableExtra(EXTRAS_DATA_KEY_DOCTOR_INFO);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_doctor_detail_actionbar);
		if (doctorInfo != null) {
			actionBar.setTitleText(doctorInfo.getDoctorName());
		}
		menuListView = (MenuListView) findViewById(R.id.activity_doctor_detail_menulist);
	}

	private void initHeaders() {
		headerView = (View) LayoutInflater.from(DoctorDetailUI.this).inflate(R.layout.layout_doctor_detail_header_contener, null);

		doctorHeader = (DoctorDetailHeader) headerView.findViewById(R.id.layout_doctor_detail_header);

		switcherView = (View) LayoutInflater.from(DoctorDetailUI.this).inflate(
				R.layout.layout_doctor_detail_switcher_contener, null);

		switcher = (DoctorDetailSwitcher) switcherView.findViewById(R.id.layout_doctor_detail_switcher);

		stickySwitcher = (DoctorDetailSwitcher) findViewById(R.id.activity_doctor_detail_switch_layout);

		View bodyView3 = (View) LayoutInflater.from(DoctorDetailUI.this).inflate(R.layout.medicinal_detail_head3_layout,
				null);

		// The loading row lives in this third header. Headers are added in the order header,
		// switcher, loading row, which gives them the positions 0, 1 and 2 that onScroll and
		// setSelection rely on.
		loadLayout = (RelativeLayout) bodyView3.findViewById(R.id.medicinal_detail_head3_load_layout);

		// 初始化医生信息
		doctorHeader.initDoctorInfo(doctorInfo);
		// 添加headerView
		menuListView.addHeaderView(headerView);
		// 添加switcherView
		menuListView.addHeaderView(switcherView);
		// 添加加载布局
		menuListView.addHeaderView(bodyView3);
	}

	private void bindListeners() {
		// The pre-draw listener puts off building the first adapter until the list has been
		// measured.
		menuListView.getViewTreeObserver().addOnPreDrawListener(this);
		menuListView.setOnScrollListener(this);
		menuListView.setOnTouchListener(this);
		switcher.setOnDoctorSwitcherTabChangedListener(this);
		stickySwitcher.setOnDoctorSwitcherTabChangedListener(this);
	}

	/**
	 * 加载医生详细信息
	 */
	private void loadDoctorInfo() {
		if (loading) {
			return;
		}
		loading = true;
		loadLayout.setVisibility(View.VISIBLE);
		// Needs the doctorInfo from the intent for the member id.
		DoctorManager.getInstance().getDoctorInfo("", doctorInfo.getMemberId(), DoctorDetailUI.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreDraw() {
		// Removed at once, so this runs for the first draw only. Returning false cancels that draw
		// pass, and the next pass uses the new adapter.
		menuListView.getViewTreeObserver().removeOnPreDrawListener(this);
		showReplyList();

		return false;
	}

	/**
	 * 医生回复
	 */
	private void showReplyList() {
		replyAdapter = new ReplyListAdapter(DoctorDetailUI.this, topics, dataLoaded);
		// The adapter receives the list's measured size, which is only known after layout.
		replyAdapter.setListHeight(menuListView.getHeight());
		replyAdapter.setListWidth(menuListView.getWidth());
		replyAdapter.setOnReplyItemClickListener(DoctorDetailUI.this);
		menuListView.setMenuBaseAdapter(replyAdapter);
		// While the pinned switcher is showing, jumping to position 2 keeps the body's top just
		// below it after the adapter swap. Without it, the list would scroll back to the doctor
		// header.
		if (stickySwitcher.getVisibility() == View.VISIBLE) {
			menuListView.setSelection(2);
		}
	}

	/**
	 * 门诊评论
	 */
	private void showCommentList() {
		commentAdapter = new DoctorCommentListAdapter(DoctorDetailUI.this, comments, dataLoaded);
		commentAdapter.setListHeight(menuListView.getHeight());
		commentAdapter.setListWidth(menuListView.getWidth());
		menuListView.setMenuBaseAdapter(commentAdapter);
		if (stickySwitcher.getVisibility() == View.VISIBLE) {
			menuListView.setSelection(2);
		}
	}

	@Override
	public void OnDoctorSwitcherTabClicked(DoctorDetailSwitcher doctorDetailSwitcher, int which) {
		// Called by either switcher. Both are set to the same tab and animated, so they never
		// disagree.
		currentTab = which;
		switcher.choiceTab(currentTab);
		switcher.startSwitcher();
		stickySwitcher.choiceTab(currentTab);
		stickySwitcher.startSwitcher();
		if (currentTab == 1) {
			showReplyList();
			// Fetches again only when the chosen tab's list is empty and no request has succeeded
			// yet.
			if (topics.size() == 0 && !dataLoaded) {
				loadDoctorInfo();
			}
		} else {
			showCommentList();
			if (comments.size() == 0 && !dataLoaded) {
				loadDoctorInfo();
			}
		}
	}

	@Override
	public void onGetDoctorInfoStateChanged(int state, DoctorInfo doctorInfo, ArrayList<TopicInfo> topics,
			ArrayList<DoctorCommentInfo> comments) {
		// The loading row is hidden on both success and failure.
		loadLayout.setVisibility(View.GONE);
		if (state == 0) {
			dataLoaded = true;
			if (doctorInfo != null) {
				doctorHeader.initDoctorInfo(doctorInfo);
			}
			// The returned lists replace the old ones, and the current tab's adapter is rebuilt
			// from them.
			this.topics = topics;
			this.comments = comments;
			if (currentTab == 1) {
				showReplyList();
			} else {
				showCommentList();
			}
		} else {
			showToast(R.string.net_nonet_tip);
		}
		// Cleared last, so after a failure a tab switch can start a new request.
		loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		/**
		 * 悬浮
		 */
		if (firstVisibleItem >= 2) {
			stickySwitcher.setVisibility(View.VISIBLE);
		} else {
			stickySwitcher.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		// Returning false leaves touch handling to the list.
		return false;
	}

	@Override
	public void onReplyItemClicked(int position) {
		Intent intent = new Intent(DoctorDetailUI.this, TopicDetailUI.class);
		// The position is used as an index into topics.
		intent.putExtra("cn.velmeria.health.ui.extra_data_key_tid", topics.get(position).getTopicId());
		startActivity(intent);
	}

}
