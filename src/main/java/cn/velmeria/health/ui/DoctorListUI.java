/*
 * Lists doctors for a hot word in pages of 10, with collect and ask actions on each doctor. The
 * title shows the app-facing name, and the query uses the network name from the intent. Collected
 * doctor ids are read from the database into collectedIds and handed to the adapter, and messages
 * 13 and 14 add and remove ids. Each successful page is appended to doctors and advances
 * currentPage, and load-more stays on until the last page. Guests who tap collect or ask are sent
 * to login.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.DoctorListAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.doctor.DoctorManager;
import cn.velmeria.health.util.ActivitySwitcher;

import java.util.ArrayList;

public class DoctorListUI extends BaseActivity implements DoctorListAdapter.OnAskClickListener,
		DoctorListAdapter.OnCollectClickListener, DoctorListAdapter.OnDoctorItemClickListener, OnLoadMoreListener,
		UserCollectionManager.GetUserCollectionCallback, DoctorManager.OnGetDoctorListCallback {

	private final String tag = DoctorListUI.class.getSimpleName();

	private HActionBar actionBar;

	private PullRefreshView refreshView;

	private TextView emptyTipView;

	DoctorListAdapter doctorAdapter;

	/**
	 * Counts from 1. It only advances after a successful, non-empty page, so a failed load retries
	 * the same page.
	 */
	private int currentPage = 1;

	/**
	 * Set from the total count returned with the first page.
	 */
	private int totalPages;

	public static final String EXTRAS_KEY_HOT_WORD_APP_NAME = "cn.velmeria.health.ui.extras_key_hot_word_app_name";

	public static final String EXTRAS_KEY_HOT_WORD_NET_NAME = "cn.velmeria.health.ui.extras_key_hot_word_net_name";

	private String hotWordAppName;

	private String hotWordNetName;

	// 数据
	private ArrayList<DoctorInfo> doctors;

	/**
	 * Keyed and valued by doctor member id; only whether a key is present matters.
	 */
	SparseArray<Integer> collectedIds = new SparseArray<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);

		readIntentExtras();
		initViews();
		bindListeners();
		registerMessages();

		initAdapter();

		// 获取用户已收藏列表
		loadUserCollections();

		loadDoctorList();
	}

	private void readIntentExtras() {
		hotWordAppName = getIntent().getStringExtra(EXTRAS_KEY_HOT_WORD_APP_NAME);
		hotWordNetName = getIntent().getStringExtra(EXTRAS_KEY_HOT_WORD_NET_NAME);
	}

	private void initViews() {
		// 设置标题
		actionBar = (HActionBar) findViewById(R.id.activity_doctor_list_actionbar);
		actionBar.setTitleText(hotWordAppName);

		refreshView = (PullRefreshView) findViewById(R.id.activity_doctor_list_medicine_list);
		refreshView.setDivider(null);
		refreshView.setDividerHeight(0);

		emptyTipView = (TextView) findViewById(R.id.activity_doctor_list_not_exist_tip);
	}

	private void bindListeners() {
		refreshView.setOnLoadMoreListener(this);
		// Load-more starts off and is turned on only after a page shows that more pages remain.
		refreshView.setLoadMoreEnable(false);
	}

	private void registerMessages() {
		// 删除收藏
		registMessage(14);

		// 添加收藏
		registMessage(13);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 13:
				// 添加收藏
				collectedIds.append(msg.arg1, msg.arg1);
				doctorAdapter.setUserCollect(collectedIds);
				doctorAdapter.notifyDataSetChanged();
				break;

			case 14:
				// The adapter is only refreshed when the id was present.
				if (collectedIds.indexOfKey(msg.arg1) >= 0) {
					// 该收藏存在，则去除
					collectedIds.delete(msg.arg1);
					doctorAdapter.setUserCollect(collectedIds);
					doctorAdapter.notifyDataSetChanged();
				}
				collectedIds.delete(msg.arg1);
				break;
		}
	}

	private void initAdapter() {
		doctors = new ArrayList<DoctorInfo>();
		doctorAdapter = new DoctorListAdapter(DoctorListUI.this, doctors);
		doctorAdapter.setOnDoctorItemClickListener(DoctorListUI.this);
		doctorAdapter.setOnCollectClickListener(DoctorListUI.this);
		doctorAdapter.setOnAskClickListener(DoctorListUI.this);
		refreshView.setAdapter(doctorAdapter);
	}

	/**
	 * 获取用户收藏的医生
	 */
	private void loadUserCollections() {
		// 获取收藏信息的类型为1
		UserCollectionManager.getInstances().getUserCollectionFromDB(1, DoctorListUI.this);
	}

	/**
	 * 加载医生列表
	 */
	private void loadDoctorList() {
		// Uses the network name as keyword and a page size of 10, which matches the page count
		// sums in onGetDoctorListStateChanged.
		DoctorManager.getInstance().getDoctorListByKeyWords("", hotWordNetName, 1,
				0, currentPage, 10, DoctorListUI.this);
	}

	@Override
	public void onGetUserCollectionStateChnaged(int state, int type, int totalpage, ArrayList<UserCollectionInfo> list) {
		// The state and type arguments are not checked; any non-null list is merged into
		// collectedIds.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				collectedIds.put(list.get(i).getCollectId(), list.get(i).getCollectId());
			}
			doctorAdapter.setUserCollect(collectedIds);
		}
	}

	@Override
	public void onGetDoctorListStateChanged(int state, int totalCount, ArrayList<DoctorInfo> doctors) {
		if (state == 0 && doctors.size() > 0) {
			if (currentPage == 1) {
				// Rounds up: 23 doctors give 23 / 10 = 2, plus 1 for the remainder of 3, so 3
				// pages, while 20 gives exactly 2.
				totalPages = totalCount / 10;
				if (totalCount % 10 > 0) {
					totalPages++;
				}
			}

			// Once page 3 of 3 has loaded, load-more is turned off; after earlier pages it is on.
			if (currentPage == totalPages) {
				refreshView.setLoadMoreEnable(false);
			} else {
				refreshView.setLoadMoreEnable(true);
			}

			currentPage++;
			this.doctors.addAll(doctors);
			doctorAdapter.setData(this.doctors);
			doctorAdapter.notifyDataSetChanged();

			refreshView.stopLoadMore();
		} else {
			// An empty or failed result shows the empty tip only when no doctor has been loaded;
			// pages already shown stay visible.
			if (this.doctors.size() == 0) {
				this.emptyTipView.setVisibility(View.VISIBLE);
			}
			refreshView.stopLoadMore();
		}

		// Removes the action bar's progress indicator if it was added.
		if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
			actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
		}
	}

	@Override
	public void onLoadMore(PullRefreshView view) {
		loadDoctorList();
	}

	@Override
	public void onDoctorItemClicked(int position) {
		Intent intent = new Intent(DoctorListUI.this, DoctorDetailUI.class);
		Bundle data = new Bundle();
		// DoctorDetailUI reads this same key in its initData.
		data.putSerializable(DoctorDetailUI.EXTRAS_DATA_KEY_DOCTOR_INFO, this.doctors.get(position));
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public void onCollectClicked(int position) {

		if (PesLoginManager.getInstance().isGuest()) {
			ActivitySwitcher.triggerLogin(DoctorListUI.this, -1);
		} else {

			DoctorInfo doctorInfo = this.doctors.get(position);
			// Whether the member id is in collectedIds decides if the tap removes the collection
			// or adds it.
			if (collectedIds.indexOfKey(doctorInfo.getMemberId()) >= 0) {
				// 已关注，则去关注
				removeCollect(doctorInfo);
			} else {
				addCollect(doctorInfo);
			}

		}
	}

	/**
	 * 添加关注
	 * 
	 * @param doctorInfo
	 */
	private void addCollect(DoctorInfo doctorInfo) {
		UserCollectionManager.getInstances().addCollcet(doctorInfo.getMemberId(), 1,
				new AddCollectCallback(DoctorListUI.this, doctorInfo));

	}

	/**
	 * 删除收藏
	 * 
	 * @param doctorInfo
	 */
	private void removeCollect(DoctorInfo doctorInfo) {
		UserCollectionManager.getInstances().deleteCollect(doctorInfo.getMemberId(), 1,
				new RemoveCollectCallback(DoctorListUI.this, doctorInfo));
	}

	@Override
	public void onAskClicked(int position) {
		// Guests are sent to login; others open AskDoctorUI with the doctor's member id.
		if (PesLoginManager.getInstance().getPesUserInfo().isGuest()) {
			ActivitySwitcher.triggerLogin(DoctorListUI.this, -1);
		} else {
			Intent intent = new Intent(DoctorListUI.this, AskDoctorUI.class);
			intent.putExtra("cn.velmeria.health.ui.extra_data_doctor_id", doctors.get(position).getMemberId());
			startActivity(intent);
		}
	}
}
