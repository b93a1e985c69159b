/*
 * Lists the drugs a user has collected in a pull-to-refresh list with a no-data header. It keeps a
 * map of collected ids that the adapter reads to mark items. Data comes from the collection
 * manager's database query on pull-down refresh, and the callback rebuilds the list newest-first
 * and stops the refresh a second later. Handler messages 11 and 12 are registered in onCreate and
 * unregistered in onDestroy; 11 adds an id to the map, and 12 removes it and possibly its row. The
 * adapter's collect and cancel results appear as toasts.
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
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.adapter.UserCollectionDrugAdapter;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;

public class CollectionDrugsFragment extends CollectionFragment {

    @HApplication.Manager
    private UserCollectionManager userCollectionManager;

    private UserCollectionDrugAdapter drugAdapter;

    private View noDataHeaderView;

    private TextView noDataTextView;

    private ArrayList<UserCollectionInfo> collectionList = new ArrayList<>();

    /**
     * Maps each collect id to itself and is used as a set. The load callback and message 11 add
     * ids, and message 12 removes them.
     */
    @SuppressLint("UseSparseArrays")
    private SparseArray<Integer> collectIdMap = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drugAdapter = new UserCollectionDrugAdapter(getContext(), collectionList, collectListener);
        addHandlerMsg();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 11:
                // append is SparseArray's fast path for a key above all existing ones, but it also
                // stores smaller keys correctly.
                collectIdMap.append(msg.arg1, msg.arg1);
                drugAdapter.setCollectData(collectIdMap);
                drugAdapter.notifyDataSetChanged();
                break;
            case 12:
                // arg2 carries the status and arg1 the collect id, in that order for
                // removeCollectedItem.
                removeCollectedItem(msg.arg2, msg.arg1);
                drugAdapter.setCollectData(collectIdMap);
                drugAdapter.notifyDataSetChanged();
                updateEmptyView();
                break;
        }
    }

    @Override
    public void initView() {
        // 初始化头部标签
        noDataHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.user_collect_nodata_header_view, null);
        noDataTextView = (TextView) noDataHeaderView.findViewById(R.id.user_collect_nodata_tv);
        noDataTextView.setText(getResources().getString(R.string.collect_drug_no_drug));
        Drawable noDataDrawable = getResources().getDrawable(R.drawable.ic_no_medicine);
        noDataDrawable.setBounds(0, 0, noDataDrawable.getMinimumWidth(), noDataDrawable.getMinimumHeight());
        noDataTextView.setCompoundDrawables(null, noDataDrawable, null, null);
        pullRefreshView.setDividerHeight(CommonUtils.dipToPx(getContext(), 0.0F));
        pullRefreshView.addHeaderView(noDataHeaderView);
        pullRefreshView.setAdapter(drugAdapter);
        pullRefreshView.setOnPullRefreshListener(pullRefreshListener);
        pullRefreshView.setPullRefreshEnable(true);
        pullRefreshView.setLoadMoreEnable(false);

        startLoadOrRefresh();
    }

    private void startLoadOrRefresh() {
        if (isFirstEntry) {
            // On first entry the refresh triggers loadCollections(2). Afterwards the kept
            // collectionList only needs its empty message updated.
            pullRefreshView.startPullRefresh();
        } else {
            updateEmptyView();
        }
    }

    @Override
    public void addHandlerMsg() {
        super.addHandlerMsg();
        registHandler(11);
        registHandler(12);
    }

    private OnCollectListener collectListener = new OnCollectListener() {

        @Override
        public void OnCollectChange(int errorCode) {
            // Codes 0, 1 and -1 each map to a toast; any other code shows nothing.
            if (errorCode == 0) {
                getBaseActivity().showToast(getResources().getString(R.string.collect_success));
            } else if (errorCode == 1) {
                getBaseActivity().showToast(getResources().getString(R.string.cancle_collect_success));
            } else if (errorCode == -1) {
                getBaseActivity().showToast(getResources().getString(R.string.collect_fail));
            }
        }

    };

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {

        @Override
        public void onPullDownRefresh(PullRefreshView refreshView) {
            loadCollections(2);
        }
    };

    private void loadCollections(int requestMode) {
        // The first argument is fixed at 1 and requestMode is passed through; results arrive in
        // collectionCallback.
        userCollectionManager.getUserCollectionFromDB(1, requestMode, collectionCallback);
    }

    @Override
    public void removeHandlerMsg() {
        super.removeHandlerMsg();
        unregistHandler(11);
        unregistHandler(12);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addHandlerMsg in onCreate, so messages 11 and 12 stop reaching this fragment.
        removeHandlerMsg();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pullRefreshView = null;
        rootView = null;
        noDataHeaderView = null;
        noDataTextView = null;
    }


    private UserCollectionManager.GetUserCollectionCallback collectionCallback = new UserCollectionManager.GetUserCollectionCallback() {

        @Override
        public void onGetUserCollectionStateChanged(int errorCode, int type, int page, int option,
                                                    ArrayList<UserCollectionInfo> array) {
            // A null or empty result leaves both collectionList and collectIdMap as they were, so
            // earlier items stay on screen; errorCode is not checked.
            if (array != null && array.size() != 0) {
                for (int i = 0; i < array.size(); i++) {
                    // Ids are only added here, never cleared, so ids from earlier loads stay
                    // marked.
                    collectIdMap.put(array.get(i).getCollectId(), array.get(i).getCollectId());
                }
                // The list is refilled by walking the result backwards; for example ids [5, 7, 9]
                // become [9, 7, 5]. Entries with collect id 0 are skipped.
                collectionList.clear();
                //用户收藏的item默认后收藏的在前
                for (int i = array.size() - 1; i >= 0; i--) {
                    UserCollectionInfo info = array.get(i);
                    if (info.getCollectId() != 0) {
                        collectionList.add(info);
                    }
                }
                drugAdapter.setData(collectionList);
                drugAdapter.setCollectData(collectIdMap);
            }
            if (isFirstEntry) {
                isFirstEntry = false;
            }
            // Stopping the refresh waits 1000 ms, and the null check covers a view destroyed
            // during that wait.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(pullRefreshView == null) return;
                    pullRefreshView.stopPullRefresh();
                    updateEmptyView();
                }
            }, 1000);
        }
    };

    private void removeCollectedItem(int status, int colleactID) {
        collectIdMap.delete(colleactID);
        // Status 1 only unmarks the id. Any other status also removes the first row with that id;
        // for example, status 2 with id 42 drops both.
        if (status != 1) {
            for (UserCollectionInfo collectInfo : collectionList) {
                if (collectInfo.getCollectId() == colleactID) {
                    collectionList.remove(collectInfo);
                    break;
                }
            }
        }
    }

    private void updateEmptyView() {
        if(noDataTextView == null) return;
        if (collectionList.size() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            noDataTextView.setVisibility(View.GONE);
        }
    }

}
