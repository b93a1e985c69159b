/*
 * Shows the current user's avatar and name above a fixed list of four LaYa record rows, each
 * filled with its latest measurement from LaYaMeasureManager. onCreate injects views and managers,
 * builds the adapter, wires the listeners, then seeds one placeholder row per record type and
 * starts the pull-refresh indicator. A pull-down sends one request per record type. Each reply is
 * merged by record type into the shared resultList, and the indicator stops once every request has
 * answered. Saves reported by the manager are merged the same way, and tapping a row opens that
 * record's history screen.
 */
package cn.velmeria.health.ui.home.devicemeasure.laya;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.measure.LaYaMeasureManager;
import cn.velmeria.health.manager.measure.model.LayaInfoAnnotation;
import cn.velmeria.health.manager.measure.model.LayaMeasureResultInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.devicemeasure.laya.adapter.LayaInspectStartAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.MyStatusBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class LaYaInspectStartUI extends BaseActivity {

    @FindViewById(R.id.status_bar)
    private MyStatusBar statusBar;

    @FindViewById(R.id.laya_inspect_start_list_view)
    private PullRefreshView listView;

    @FindViewById(R.id.laya_user_pic)
    private AsyncImageView userPic;

    @FindViewById(R.id.laya_user_name)
    private TextView userName;

    @FindViewById(R.id.laya_start_btn)
    private TextView startBtn;

    @HApplication.Manager
    private PesUserManager userManager;

    @HApplication.Manager
    private UserInfoDisplayer userInfoDisplayer;

    @HApplication.Manager
    private LaYaMeasureManager measureManager;

    private LayaInspectStartAdapter adapter;

    /**
     * Rows shown by the adapter, one per record type; seeded by loadRecordItems and changed in
     * place by updateResult.
     */
    private List<LayaMeasureResultInfo> resultList = new ArrayList<>();

    /**
     * One slot per request of the current refresh; the slots' loaded flags tell when every reply
     * has arrived.
     */
    private InspectItem[] inspectItems;

    private OnPullRefreshListener refreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView view) {
            requestAllInspectData();
        }
    };

    /**
     * A result saved elsewhere through the manager updates the row of the same record type;
     * registered in bindListeners and removed in onDestroy.
     */
    private LaYaMeasureManager.OnSaveDataStateChangeListener saveStateListener = new LaYaMeasureManager.OnSaveDataStateChangeListener() {
        @Override
        public void onSaveSuccess(LayaMeasureResultInfo resultInfo) {
            updateResult(resultInfo);
        }
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LaYaInspectStartUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: injection fills the view and manager fields, initViews creates the
        // adapter that bindListeners then uses, and loading comes last.
        setContentView(R.layout.activity_laya_inspect_start);
        ViewInjecter.inject(this);
        initViews();
        bindListeners();
        startLoading();
    }

    private void bindListeners() {
        measureManager.addOnSaveDataStateChangeListener(saveStateListener);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the measuring screen, tagged as started from this list.
                LaYaMeasureUI.startActivity(getContext(), LaYaMeasureUI.LAYA_MEASURE_FROM_TYPE_FROM_LIST_TYPE);
            }
        });
        adapter.setOnLayaInspectClickListener(new LayaInspectStartAdapter.OnLayaInspectClickListener() {
            @Override
            public void onClick(int position) {
                // Opens the history of the tapped row's record; the single-argument starter keeps
                // the right text action on that screen.
                LaYaMeasureResultHistoryListUI.startActivity(getContext(), (LayaMeasureResultInfo) adapter.getItem(position));
            }
        });
        listView.setOnPullRefreshListener(refreshListener);
        // Only pull-down refresh is used; the list has a fixed set of rows, so load-more is turned
        // off.
        listView.setPullRefreshEnable(true);
        listView.setLoadMoreEnable(false);
    }

    private void startLoading() {
        showUserInfo();
        // Placeholder rows are shown first so that later replies have entries to merge into.
        loadRecordItems();
        listView.startPullRefresh();
    }

    private void initViews() {
        // Below Android M the status bar background colour is set explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusBar.setBackgroundColor(getResources().getColor(R.color.status_bar_bg));
        }
        adapter = new LayaInspectStartAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    private void loadRecordItems() {
        // Clearing first means this always leaves exactly four rows, one each for types 5, 18, 19
        // and 20.
        resultList.clear();
        resultList.add(new LayaMeasureResultInfo(5));
        resultList.add(new LayaMeasureResultInfo(18));
        resultList.add(new LayaMeasureResultInfo(19));
        resultList.add(new LayaMeasureResultInfo(20));
        adapter.changeItems(resultList);
    }

    /**
     * Merges a result into every row whose record type matches, copying its data fields in place.
     * A result with no matching type changes no row, and an empty list returns before the adapter
     * is notified.
     */
    private void updateResult(LayaMeasureResultInfo resultInfo) {
        if (resultList == null || resultList.size() == 0) {
            return;
        }
        for (LayaMeasureResultInfo info : resultList) {
            if (info.getRecordType() == resultInfo.getRecordType()) {
                info.setHasData(resultInfo.isHasData());
                info.setInsertDt(resultInfo.getInsertDt());
                info.setRangeDesc(resultInfo.getRangeDesc());
                info.setUserState(resultInfo.getUserState());
                info.setBloodSugar(resultInfo.getBloodSugar());
                info.setUserGender(resultInfo.getUserGender());
                info.setCholesterol(resultInfo.getCholesterol());
                info.setUricAcid(resultInfo.getUricAcid());
                info.setTriglyceride(resultInfo.getTriglyceride());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showUserInfo() {
        UserInfoDisplayer.DisplayParams params = new UserInfoDisplayer.DisplayParamsBuilder(userManager.getUid())
                .setAvatarView(userPic)
                .setNameView(userName)
                .setForceDownloadCardEnable(true)
                .apply();
        userInfoDisplayer.display(params);
    }

    private void requestAllInspectData() {
        // A fresh array per refresh resets every loaded flag; rows are matched by type, so this
        // order need not follow resultList.
        inspectItems = new InspectItem[]{
                new InspectItem(5),
                new InspectItem(19),
                new InspectItem(18),
                new InspectItem(20)};
        // All four requests are sent at once, so replies may arrive in any order.
        for (int i = 0; i < inspectItems.length; i++) {
            requestInspectData(i);
        }
    }

    private void requestInspectData(final int index) {
        measureManager.getInspectData(inspectItems[index].recordType, new OnResultListener() {
            @Override
            public void onResult(int flag, Object result) {
                LayaMeasureResultInfo resultInfo = (LayaMeasureResultInfo) result;
                // A reply counts as loaded whatever its flag, so a failed request still lets the
                // indicator stop.
                inspectItems[index].loaded = true;
                boolean allLoaded = true;
                for (InspectItem inspectItem : inspectItems) {
                    if (!inspectItem.loaded) {
                        allLoaded = false;
                        break;
                    }
                }
                // The indicator stops only on the last reply: with three slots already loaded, the
                // fourth reply is the one that stops it.
                if (allLoaded) {
                    listView.stopPullRefresh();
                }
                // Flag 0 merges the result, flag -102 is passed over without a message, and any
                // other flag shows the network error toast.
                if (flag == 0) {
                    updateResult(resultInfo);
                } else if (flag != -102) {
                    showToast(R.string.net_error);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the save listener added in bindListeners, so the manager stops calling into
        // this finished activity.
        measureManager.removeOnSaveDataStateChangeListener(saveStateListener);
    }

    /**
     * Tracks one record type's request within a refresh; the default type is always replaced by
     * the constructor argument.
     */
    private class InspectItem {
        boolean loaded = false;
        @LayaInfoAnnotation.LaYaRecordType
        int recordType = 5;

        InspectItem(@LayaInfoAnnotation.LaYaRecordType int recordType) {
            this.recordType = recordType;
            this.loaded = false;
        }
    }
}
