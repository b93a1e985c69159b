/*
 * Shows the user's saved doctors, drugs and knowledge items in one pull-refresh list and swaps
 * adapters when one of three tabs is tapped. onCreate wires views, registers six message codes,
 * builds the adapters and asks UserCollectionManager to load each of the three types from the
 * local database, with this screen as the callback. Results arrive in
 * onGetUserCollectionStateChnaged, which replaces the matching list and records every collect id
 * in collectIdMap. Later add and remove messages edit that same map and push it to one adapter.
 * The map is shared by all three types, so each adapter receives ids of every type.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.KnowledgeCollectAdapter;
import cn.velmeria.health.adapter.UserCollectionDoctorAdapter;
import cn.velmeria.health.adapter.UserCollectionDrugAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;

public class UserCollectionUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner,
        OnCollectListener, UserCollectionManager.GetUserCollectionCallback {

    /**
     * The values 1, 2 and 4 are the type argument sent to loadCollectionFromDb and the collectType
     * compared in the callback.
     */
    public final static int CHOICE_TYPE_DOCTOR = 1;
    public final static int CHOICE_TYPE_DRUG = 2;
    public final static int CHOICE_TYPE_KNOWLEDGE = 4;
    public final static String TAG = "UserCollectionUI";

    private PullRefreshView listView;

    private TextView doctorTab, drugTab, knowledgeTab, emptyTipView;
    private HActionBar actionBar;
    private View headerView;
    /** 收藏列表 */
    private UserCollectionDoctorAdapter doctorAdapter;
    private UserCollectionDrugAdapter drugAdapter;
    private KnowledgeCollectAdapter knowledgeAdapter;

    /**
     * These start empty, so a tab click before the database answers sees no items; each is later
     * replaced by the list object the callback receives.
     */
    private ArrayList<UserCollectionInfo> doctorList = new ArrayList<>();
    private ArrayList<UserCollectionInfo> drugList = new ArrayList<>();
    private ArrayList<UserCollectionInfo> knowledgeList = new ArrayList<>();
    private int choiceType;
    /**
     * Maps each collect id to itself, acting as a set of ids across all three types; both the load
     * callback and handleMessage write to it.
     */
    private SparseArray<Integer> collectIdMap = new SparseArray<Integer>();

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Codes pair up as add and remove per adapter: 13 and 14 for doctors, 11 and 12 for
            // drugs, 21 and 22 for knowledge. Each pair refreshes only its own adapter, though the
            // map is shared.
            case 13:
                // msg.arg1 carries the collect id. SparseArray.append is fast when the key exceeds
                // all existing keys and otherwise falls back to put, so ids arriving in any order
                // stay sorted.
                collectIdMap.append(msg.arg1, msg.arg1);
                doctorAdapter.setCollectData(collectIdMap);
                doctorAdapter.notifyDataSetChanged();
                break;

            case 14:
                // Deleting a key that is not present has no effect, so a repeated removal message
                // leaves the map unchanged.
                collectIdMap.delete(msg.arg1);
                doctorAdapter.setCollectData(collectIdMap);
                doctorAdapter.notifyDataSetChanged();
                break;
            case 11:
                collectIdMap.append(msg.arg1, msg.arg1);
                drugAdapter.setCollectData(collectIdMap);
                drugAdapter.notifyDataSetChanged();
                break;

            case 12:
                collectIdMap.delete(msg.arg1);
                drugAdapter.setCollectData(collectIdMap);
                drugAdapter.notifyDataSetChanged();
                break;
            case 21:
                collectIdMap.append(msg.arg1, msg.arg1);
                knowledgeAdapter.setCollectData(collectIdMap);
                knowledgeAdapter.notifyDataSetChanged();
                break;
            case 22:
                collectIdMap.delete(msg.arg1);
                knowledgeAdapter.setCollectData(collectIdMap);
                knowledgeAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection_list);
        initViews();
        bindListeners();
        // The six codes registered here match the cases in handleMessage.
        registerMessages();
        // The adapters are built before any load starts, since the load callback calls setData on
        // them.
        initAdapters();
        // All three types load up front, one call each, so switching tabs later only swaps
        // adapters.
        loadCollectionFromDb(CHOICE_TYPE_DOCTOR);
        loadCollectionFromDb(CHOICE_TYPE_DRUG);
        loadCollectionFromDb(CHOICE_TYPE_KNOWLEDGE);
    }

    /***
     * 从sqlite加载数据
     */
    private void loadCollectionFromDb(int type) {
        // Passes this screen as the GetUserCollectionCallback that receives the rows.
        UserCollectionManager.getInstances().getUserCollectionFromDB(type, this);
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_user_collection_list_actionbar);
        doctorTab = (TextView) findViewById(R.id.activity_user_collection_doctortv);
        drugTab = (TextView) findViewById(R.id.activity_user_collection_drugstv);
        knowledgeTab = (TextView) findViewById(R.id.activity_user_collection_knowledgeBase);
        // Inflated without a parent, this header holds the empty-state text that the tabs show or
        // hide.
        headerView = getLayoutInflater().inflate(R.layout.user_collect_nodata_header_view, null);
        emptyTipView = (TextView) headerView.findViewById(R.id.user_collect_nodata_tv);
        listView = (PullRefreshView) findViewById(R.id.activity_user_collection_list_medicine_list);
        // The doctor tab starts selected to match the doctor adapter that initAdapters attaches
        // first.
        doctorTab.setSelected(true);
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListerner(this);
        doctorTab.setOnClickListener(this);
        drugTab.setOnClickListener(this);
        knowledgeTab.setOnClickListener(this);
    }

    private void registerMessages() {
        registMessage(11);
        registMessage(12);
        registMessage(13);
        registMessage(14);
        registMessage(21);
        registMessage(22);
    }

    private void initAdapters() {
        doctorAdapter = new UserCollectionDoctorAdapter(this, doctorList, this);
        drugAdapter = new UserCollectionDrugAdapter(this, drugList, this);
        // The knowledge adapter gets only a context; its items arrive later through changeItems.
        knowledgeAdapter = new KnowledgeCollectAdapter(getContext());
        // The header is attached once and stays while adapters are swapped, so emptyTipView sits
        // above whichever list is shown.
        listView.addHeaderView(headerView);
        listView.setAdapter(doctorAdapter);
    }

    @Override
    public void onClick(View v) {
        // The list is detached first; each handled tab then attaches its own adapter again.
        listView.setAdapter(null);
        switch (v.getId()) {
            case R.id.activity_user_collection_doctortv:
                choiceType = CHOICE_TYPE_DOCTOR;
                // Each tab checks its own list: when it is empty the header shows the matching
                // message, otherwise the header text is hidden.
                if (doctorList == null || doctorList.size() == 0) {
                    emptyTipView.setText(getResources().getString(R.string.collect_doctor_no_doctor));
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
                listView.setAdapter(doctorAdapter);
                drugTab.setSelected(false);
                knowledgeTab.setSelected(false);
                doctorTab.setSelected(true);
                break;

            case R.id.activity_user_collection_drugstv:
                choiceType = CHOICE_TYPE_DRUG;
                if (drugList == null || drugList.size() == 0) {
                    emptyTipView.setText(getResources().getString(R.string.collect_drug_no_drug));
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
                listView.setAdapter(drugAdapter);
                drugTab.setSelected(true);
                knowledgeTab.setSelected(false);
                doctorTab.setSelected(false);
                break;
            case R.id.activity_user_collection_knowledgeBase:
                choiceType = CHOICE_TYPE_KNOWLEDGE;
                if (knowledgeList == null || knowledgeList.size() == 0) {
                    emptyTipView.setText(getResources().getString(R.string.collect_drug_no_knowledge));
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
                listView.setAdapter(knowledgeAdapter);
                drugTab.setSelected(false);
                knowledgeTab.setSelected(true);
                doctorTab.setSelected(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onGetUserCollectionStateChnaged(int state, int collectType, int source,
                                                ArrayList<UserCollectionInfo> userCollectionInfos) {
        Loger.log(TAG, "collectType-->" + collectType + "," + " " + " userCollectionInfos" + userCollectionInfos);
        // Any progress indicator in the action bar is cleared on every result, whether empty or
        // not.
        if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        }
        if (collectType == CHOICE_TYPE_DOCTOR) {
            // Each non-empty result adds its ids to the shared map; for example, doctor ids 3 and
            // 8 plus drug id 5 leave keys 3, 5 and 8, and every adapter that gets the map sees all
            // three.
            if (userCollectionInfos != null && userCollectionInfos.size() != 0) {
                for (int i = 0; i < userCollectionInfos.size(); i++) {
                    collectIdMap.put(userCollectionInfos.get(i).getCollectId(), userCollectionInfos.get(i)
                            .getCollectId());
                }
                // The field now points at the received list, which the tab check in onClick reads.
                doctorList = userCollectionInfos;
                doctorAdapter.setData(doctorList);
                doctorAdapter.setCollectData(collectIdMap);
            } else {
                // Only the doctor type shows the empty text here, using whatever text the header
                // currently holds; an empty drug or knowledge result changes nothing until its tab
                // is tapped.
                emptyTipView.setVisibility(View.VISIBLE);
            }

        } else if (collectType == CHOICE_TYPE_DRUG) {
            if (userCollectionInfos != null && userCollectionInfos.size() != 0) {
                for (int i = 0; i < userCollectionInfos.size(); i++) {
                    collectIdMap.put(userCollectionInfos.get(i).getCollectId(), userCollectionInfos.get(i)
                            .getCollectId());
                }
                drugList = userCollectionInfos;
                drugAdapter.setData(drugList);
                drugAdapter.setCollectData(collectIdMap);
            }
        } else if (collectType == CHOICE_TYPE_KNOWLEDGE) {
            if (userCollectionInfos != null && userCollectionInfos.size() != 0) {
                for (int i = 0; i < userCollectionInfos.size(); i++) {
                    collectIdMap.put(userCollectionInfos.get(i).getCollectId(), userCollectionInfos.get(i)
                            .getCollectId());
                }
                knowledgeList = userCollectionInfos;
                // The knowledge adapter takes its items through changeItems rather than setData.
                knowledgeAdapter.changeItems(knowledgeList);
                knowledgeAdapter.setCollectData(collectIdMap);
            }
        }
    }

    @Override
    public boolean onActionBarClickListener(int viewId) {
        switch (viewId) {
            case HActionBar.FUNCTION_BACK:
                finish();
                break;

            default:
                break;
        }
        // Returns false for every id, including back.
        return false;
    }

    @Override
    public void OnCollectChange(int status) {
        // Status 0 toasts a collect success, 1 a removal success and -1 a failure; any other value
        // shows nothing.
        if (status == 0) {
            showToast(getResources().getString(R.string.collect_success));
        } else if (status == 1) {
            showToast(getResources().getString(R.string.cancle_collect_success));
        } else if (status == -1) {
            showToast(getResources().getString(R.string.collect_fail));
        }
    }

}
