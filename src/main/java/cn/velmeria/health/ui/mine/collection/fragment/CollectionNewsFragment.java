/*
 * Shows the user's collected knowledge articles in a pull-to-refresh list with an empty-state
 * header. A pull-down queries the collection manager's database. The callback fills a SparseArray
 * of collected ids and a reversed item list, hands both to the adapter, clears isFirstEntry and,
 * one second later, stops the refresh and toggles the empty header. Handler messages 21 and 22
 * update the same id set and list when a collection is added or removed. They are registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.velmeria.health.ui.mine.collection.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.adapter.KnowledgeCollectAdapter;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * description: 我的收藏资讯fragment
 */
public class CollectionNewsFragment extends CollectionFragment {
	@HApplication.Manager
	private UserCollectionManager userCollectionManager;
	private KnowledgeCollectAdapter knowledgeAdapter;

	private ArrayList<UserCollectionInfo> collectionInfos = new ArrayList<UserCollectionInfo>();

	@SuppressLint("UseSparseArrays")
	private SparseArray<Integer> collectIds = new SparseArray<Integer>();
	// 知识Fragment相关
	private View emptyHeaderView;// 空数据显示headerView
	private TextView emptyHeaderText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		knowledgeAdapter = new KnowledgeCollectAdapter(getContext());
		addHandlerMsg();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 21: // collection added
			// arg1 is both key and value, so the array works as a set of ids. append falls back to
			// put when the id is not above the last key.
			collectIds.append(msg.arg1, msg.arg1);
			knowledgeAdapter.setCollectData(collectIds);
			knowledgeAdapter.notifyDataSetChanged();
			break;
		case 22: // collection removed
			// arg2 is the type and arg1 the id. With type 1 only the id set changes and the list
			// keeps the item.
			removeCollection(msg.arg2, msg.arg1);
			knowledgeAdapter.setCollectData(collectIds);
			knowledgeAdapter.notifyDataSetChanged();
			updateEmptyView();
			break;
		}
	}

	@Override
	public void addHandlerMsg() {
		super.addHandlerMsg();
		registHandler(21);
		registHandler(22);
	}
	@Override
	public void initView() {
		/** 知识文章收藏初始化 **/
		// 空数据界面获取头视图
		emptyHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.user_collect_nodata_header_view, null);
		emptyHeaderText = (TextView) emptyHeaderView.findViewById(R.id.user_collect_nodata_tv);
		emptyHeaderText.setText(getResources().getString(R.string.collect_drug_no_knowledge));
		Drawable d = getResources().getDrawable(R.drawable.ic_no_article);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		emptyHeaderText.setCompoundDrawables(null, d, null, null);
		// 知识收藏ListView初始化
		pullRefreshView.addHeaderView(emptyHeaderView);
		pullRefreshView.setAdapter(knowledgeAdapter);
		pullRefreshView.setOnPullRefreshListener(pullRefreshListener);
		pullRefreshView.setPullRefreshEnable(true);
		pullRefreshView.setLoadMoreEnable(false);
		// Only the first entry starts a refresh. Later view recreations reuse the retained
		// collectionInfos and just resync the empty header.
		refreshList();
	}

	private void refreshList() {
		if (isFirstEntry) {
			pullRefreshView.startPullRefresh();
		} else {
			updateEmptyView();
		}
	}

	/**
	 * <p>
	 * Title: pullRefreshListener
	 * </p>
	 * <p>
	 * Description:刷新监听
	 * </p>
	 */

	private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
		@Override
		public void onPullDownRefresh(PullRefreshView view) {
			loadCollections(4);
		}
	};

	private void loadCollections(int tag) {
		userCollectionManager.getUserCollectionFromDB(1, tag, collectionCallback);
	}

	/**
	 * 收藏访问结果回调
	 */
	private UserCollectionManager.GetUserCollectionCallback collectionCallback = new UserCollectionManager.GetUserCollectionCallback() {

		@Override
		public void onGetUserCollectionStateChanged(int code, int subCode, int collectType, int userId, ArrayList<UserCollectionInfo> collectionList) {
			// A null or empty result leaves earlier ids and items in place, but the refresh is
			// still stopped below.
			if (collectionList != null && collectionList.size() != 0) {
				for (int i = 0; i < collectionList.size(); i++) {
					int col_id = collectionList.get(i).getCollectId();
					if (col_id != 0) {
						// put keeps keys sorted whatever order ids arrive in. Entries with id 0
						// are skipped here and in the list below.
						collectIds.put(col_id, col_id);
					}
				}
				collectionInfos.clear();
				// Walks backwards, so rows [A, B, C] from the query appear as [C, B, A].
				for (int j = collectionList.size() - 1; j >= 0; j--) {
					UserCollectionInfo item = collectionList.get(j);
					if (item.getCollectId() != 0) {
						collectionInfos.add(item);
					}
				}
				knowledgeAdapter.setCollectData(collectIds);
				knowledgeAdapter.changeItems(collectionInfos);
			}
			if (isFirstEntry) {
				isFirstEntry = false;
			}
			// Runs 1000 ms later on the fragment's handler. By then onDestroyView may have nulled
			// pullRefreshView, hence the check.
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (pullRefreshView == null) {
						return;
					}
					pullRefreshView.stopPullRefresh();
					updateEmptyView();
				}
			}, 1000L);
		}
	};

	@Override
	public void removeHandlerMsg() {
		super.removeHandlerMsg();
		unregistHandler(21);
		unregistHandler(22);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so messages 21 and 22 stop arriving once the
		// fragment is destroyed.
		removeHandlerMsg();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only views are dropped; the instance and its data outlive the view, and the callbacks
		// check these fields for null.
		pullRefreshView = null;
		rootView = null;
		emptyHeaderView = null;
		emptyHeaderText = null;
	}

	private void removeCollection(int type, int id) {
		// The id leaves the set whatever the type.
		collectIds.delete(id);
		if (type != 1) {
			Iterator<UserCollectionInfo> iterator = collectionInfos.iterator();
			while (iterator.hasNext()) {
				UserCollectionInfo collectionInfo = iterator.next();
				if (collectionInfo.getCollectId() == id) {
					// Returns straight after the list removal, so the iterator is never advanced
					// past the change. Only the first item with this id goes.
					collectionInfos.remove(collectionInfo);
					return;
				}
			}
		}
	}

	private void updateEmptyView() {
		// Null after onDestroyView, for example when a delayed callback or message arrives later.
		if (emptyHeaderText == null) {
			return;
		}
		if (collectionInfos.size() == 0) {
			emptyHeaderText.setVisibility(View.VISIBLE);
		} else {
			emptyHeaderText.setVisibility(View.GONE);
		}
	}
}
