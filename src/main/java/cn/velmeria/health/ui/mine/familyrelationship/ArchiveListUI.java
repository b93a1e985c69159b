/*
 * Lists the signed-in user's family members (patient archives) in a pull-to-refresh list, in one
 * of four modes set by an int extra: browsing archives, or picking a person whose PatientInfo is
 * handed back to the caller. Rows come from FamilyManager's cached member list, or from the
 * network through the pull-refresh listener. Each load feeds the adapter and a header tip that
 * counts used archive slots out of eight. Listeners registered on FamilyManager and its
 * notification controller during onCreate re-run refreshList or toggle per-patient "new" labels,
 * and onDestroy removes them. Closing the screen in archive-list mode clears the "key_family" red
 * point.
 */
package cn.velmeria.health.ui.mine.familyrelationship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.FamilyNotification;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.family.FamilyNotificationController;
import cn.velmeria.health.manager.family.SimpleFamilyMemberChanger;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.ArchiveListAdapter;
import cn.velmeria.health.ui.home.registration.RegistrationCreateFamilyArchiveUI;
import cn.velmeria.health.ui.msg.MsgCreateFamilyArchiveUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArchiveListUI extends BaseActivity {
    /**
     * Used only by updateHeader: once the adapter holds this many items, the tip turns red and the
     * action bar's right-text create button is removed.
     */
    private static final int MAX_ARCHIVE_COUNT = 8;
    /**
     * Request code for the create-archive screens opened in the three pick modes; a RESULT_OK
     * under it also finishes this screen.
     */
    public static final int REQUEST_CODE_PERSON_SELECT = 110;
    public static final String EXTRA_UI_TYPE = "extra_ui_type";
    public static final String EXTRA_PATIENT_ID = "extra_patient_id";
    public static final String KEY_FROM_SELECT_CONTACT = "key_from_select_contact";

    /**
     * Mode values read from EXTRA_UI_TYPE; a missing extra gives 0, which makes initData finish at
     * once.
     */
    public static final int ARCHIVE_LIST = 1;//家庭人员列表
    public static final int PERSON_SELECT = 2;//预问诊人员选择
    public static final int SELECT_PATIENT = 3;//选择诊疗人员
    public static final int SELECT_CHECK = 4;//选择检测人员

    /**
     * Inflated and attached as a list header in onCreate, not injected like the views below.
     */
    private TextView headerTipView;

    @HApplication.Manager
    private FamilyManager familyManager;

    @FindViewById(R.id.family_account_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.family_account_list)
    private PullRefreshView listView;
    @FindViewById(R.id.family_account_list_no_data)
    private TextView noDataView;
    @FindViewById(R.id.family_account_list_net_error)
    private TextView netErrorView;

    private ArchiveListAdapter adapter;

    private int uiType;

    /**
     * In PERSON_SELECT mode, the value 1 picks the select-contact title instead of the select-list
     * title.
     */
    private int fromSelectContact;

    private FamilyNotificationController notificationController;
    /**
     * Keeps the adapter's per-patient "new" labels in step with the controller one patient id at a
     * time, without reloading the list.
     */
    private FamilyNotificationController.OnFamilyNotificationChangeListener notificationChangeListener = new FamilyNotificationController.OnFamilyNotificationChangeListener() {
        @Override
        public void onFamilyNotificationAdd(FamilyNotification notification) {
            adapter.addNewLabel(notification.getPatientId());
        }

        @Override
        public void onFamilyNotificationRemove(FamilyNotification notification) {
            adapter.removeNewLabel(notification.getPatientId());
        }
    };
    private FamilyManager.OnFamilyMemberChangeListener memberChangeListener = new SimpleFamilyMemberChanger() {
        @Override
        public void onFamilyMemberInfoChange(int type, PatientInfo patient) {
            // Every change type, including unknown ones, ends in refreshList, so the type value
            // does not change the outcome.
            switch (type) {
                case 1:
                    refreshList();
                    break;
                case 2:
                    refreshList();
                    break;
                case 3:
                    refreshList();
                    break;
                case 4:
                    refreshList();
                    break;
                default:
                    refreshList();
                    break;
            }
        }

        @Override
        public void onFamilyMemberStateChange(PatientInfo patient) {
            refreshList();
        }

        @Override
        public void onFamilyMemberDefaultChange(PatientInfo defaultPatient) {
            refreshList();
        }
    };

    /**
     * Plain startActivity, not for result; any type outside 1 to 4 leaves configureByType without
     * a matching case, and 0 makes initData finish.
     */
    public static void startActivity(int type, Context context) {
        Intent intent = new Intent(context, ArchiveListUI.class);
        intent.putExtra(EXTRA_UI_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_account_list);

        // The login check comes before view injection and listener setup, so this early exit
        // leaves no listeners registered and uiType still 0, which keeps the overridden finish
        // from touching the red point.
        if (getManager(PesUserManager.class).isNeedLogin()) {
            ActivitySwitcher.triggerLogin(getContext(), -1);
            finish();
            return;
        }

        ViewInjecter.inject(this);

        // Inflated against listView without attaching, so the list itself adds it as a header row;
        // headers sit before the data rows, which is why selectPatient offsets positions.
        View view = getLayoutInflater().inflate(R.layout.header_archive_list, listView, false);
        listView.addHeaderView(view);
        headerTipView = (TextView) view.findViewById(R.id.archive_list_header_tx);

        notificationController = familyManager.getFamilyNotificationController();

        // bindListeners registers on notificationController, so it must run after the controller
        // is fetched above.
        bindListeners();
        initData();
    }

    private void initData() {
        uiType = getIntent().getIntExtra(EXTRA_UI_TYPE, 0);
        fromSelectContact = getIntent().getIntExtra(ArchiveListUI.KEY_FROM_SELECT_CONTACT, 0);

        // Without a valid mode the screen cannot be configured, so it closes before the adapter
        // exists.
        if (uiType == 0) {
            finish();
            return;
        }
        configureByType(uiType);

        // The adapter gets uiType too, so it is built only after the mode is known.
        adapter = new ArchiveListAdapter(getActivity(), uiType);
        listView.setAdapter(adapter);

        refreshList();
    }

    private void refreshList() {
        // With no cached members, the list enters its pull-refresh state instead of showing an
        // empty list; network loading happens in requestFamilyMembers from the pull listener.
        if (familyManager.getFamilyMember().size() == 0) {
            listView.startPullRefresh();
        }
        else {
            List<PatientInfo> patientInfoList = familyManager.getFamilyMember();
            // sortMembers reorders whichever list getFamilyMember returned, in place.
            sortMembers(patientInfoList);
            updateHeader(patientInfoList);
            if (uiType == ArchiveListUI.ARCHIVE_LIST) {
                updateNewLabels();
            }
            noDataView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            // Only the two patient-pick modes preselect a row, using the id the caller passed in
            // EXTRA_PATIENT_ID.
            if (uiType == PERSON_SELECT || uiType == SELECT_PATIENT) {
                selectPatient(getIntent().getStringExtra(EXTRA_PATIENT_ID));
            }
        }
    }

    /**
     * 更新headerView头部UI显示
     */
    private void updateHeader(List<PatientInfo> patientInfoList) {
        // Worked example: 3 members give a grey tip formatted with 3 and 5 remaining, and the
        // create button is shown; 8 or more give the red "full" tip and remove it; 0 hides the tip
        // and leaves the button as it was.
        adapter.changeItems(patientInfoList);
        int archiveNum = adapter.getCount();
        if (archiveNum <= 0) {
            headerTipView.setVisibility(View.GONE);
        } else if (archiveNum < MAX_ARCHIVE_COUNT) {
            headerTipView.setVisibility(View.VISIBLE);
            headerTipView.setText(getString(R.string.archive_list_top_tip_add, archiveNum, MAX_ARCHIVE_COUNT - archiveNum));
            headerTipView.setTextColor(Color.parseColor("#7f7f7f"));
            if (!actionBar.isAddFunction(HActionBar.FUNCTION_RIGHT_TEXT)) {
                actionBar.addFunction(HActionBar.FUNCTION_RIGHT_TEXT);
            }
        } else {
            headerTipView.setVisibility(View.VISIBLE);
            headerTipView.setText(getString(R.string.archive_list_top_tip_full, MAX_ARCHIVE_COUNT));
            headerTipView.setTextColor(Color.parseColor("#ff0000"));
            if (actionBar.isAddFunction(HActionBar.FUNCTION_RIGHT_TEXT)) {
                actionBar.removeFunction(HActionBar.FUNCTION_RIGHT_TEXT);
            }
        }
    }

    private void configureByType(int type) {
        // Unknown types match no case, leaving the layout's default texts and an unchanged action
        // bar.
        switch (type) {
            case ARCHIVE_LIST:
                noDataView.setText(R.string.family_account_empty);
                actionBar.setTitleText(getString(R.string.archive_list));
                actionBar.setRightText(getString(R.string.archive_create));
                break;
            case PERSON_SELECT:
                // Only PERSON_SELECT and SELECT_PATIENT put an image above the empty-list text.
                noDataView.setCompoundDrawablesWithIntrinsicBounds(null
                        , getResources().getDrawable(R.drawable.bg_family_account_empty), null, null);
                noDataView.setText(R.string.family_account_empty_person);
                if (fromSelectContact == 1) {
                    actionBar.setTitleText(getString(R.string.optional_patient_select_contact));
                }else{
                    actionBar.setTitleText(getString(R.string.optional_patient_select_list));
                }

                actionBar.setRightText(getString(R.string.archive_create));
                break;
            case SELECT_PATIENT:
                noDataView.setCompoundDrawablesWithIntrinsicBounds(null
                        , getResources().getDrawable(R.drawable.bg_family_account_empty), null, null);
                noDataView.setText(R.string.archive_list_empty_patient);
                actionBar.setTitleText(getString(R.string.archive_list_select_patient));
                actionBar.setRightText(getString(R.string.archive_create));
                break;
            case SELECT_CHECK:
                noDataView.setText(R.string.archive_list_empty_check);
                actionBar.setTitleText(getString(R.string.archive_list_select_check));
                actionBar.setRightText(getString(R.string.archive_create));
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // uiType is set only in initData, so this runs only for a screen that got past the mode
        // check; the red point is cleared every time the archive list closes.
        if(uiType == ARCHIVE_LIST) {
            RedPointManager redPointManager = HApplication.getInstance().getManager(RedPointManager.class);
            redPointManager.setRedPointValue("key_family", "false");
        }
    }

    private void updateNewLabels() {
        // Rebuilds the whole label set from the controller's current notifications rather than
        // adding to the adapter's existing labels.
        List<FamilyNotification> familyNotificationList = notificationController.getFamilyNotification();
        List<String> patientIdList = new ArrayList<>();
        for (FamilyNotification notification : familyNotificationList) {
            patientIdList.add(notification.getPatientId());
        }
        adapter.updateNewLabel(patientIdList);
    }

    private void selectPatient(String oldPatientId) {
        // Null id or an empty list leaves nothing checked.
        if (oldPatientId == null || adapter.isEmpty()) {
            return;
        }
        List<PatientInfo> patientInfoList = adapter.getItems();
        for (int i = 0; i < patientInfoList.size(); i++) {
            // Ids are compared as strings; a match at index i checks list position i + 2, and with
            // no match position 2, the first member row, is checked instead.
            if (String.valueOf(patientInfoList.get(i).getId()).equals(oldPatientId)) {
                listView.setItemChecked(i + 2, true);
                return;
            }
        }
        listView.setItemChecked(2, true);
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int functionFlag) {
                if (HActionBar.FUNCTION_RIGHT_TEXT == functionFlag) {
                    switch (uiType) {
                        case ARCHIVE_LIST:
                            // Archive mode opens the member editor with no patient, to create one;
                            // the pick modes start a create screen for result so that a successful
                            // creation closes this screen too (see onActivityResult).
                            FamilyUserInfoUI.startActivity(getContext(), null , FamilyUserInfoUI.FROM_ARCHIVELIST);
                            break;
                        case PERSON_SELECT:
                            RegistrationCreateFamilyArchiveUI.startActivityForResult(getActivity(), REQUEST_CODE_PERSON_SELECT);
                            break;
                        case SELECT_PATIENT:
                            MsgCreateFamilyArchiveUI.startActivityResult(getActivity(),REQUEST_CODE_PERSON_SELECT);
                            break;
                        case SELECT_CHECK:
                            RegistrationCreateFamilyArchiveUI.startActivityForResult(getActivity(), REQUEST_CODE_PERSON_SELECT);
                            break;
                    }
                    // Returns false once the right text is handled and true for every other
                    // function flag.
                    return false;
                }
                return true;
            }
        });

        listView.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onPullDownRefresh(PullRefreshView pullRefreshView) {
                noDataView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.GONE);
                requestFamilyMembers();
            }
        });

        // Both registrations are undone in onDestroy.
        familyManager.addOnFamilyMemberChangeListener(memberChangeListener);
        notificationController.addOnFamilyNotificationChangeListener(notificationChangeListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (uiType == ARCHIVE_LIST) {
                    // The row id, cast to int, is used as the adapter index rather than the list
                    // position, which also counts header rows.
                    HealthArchiveDetailUI.startActivity(ArchiveListUI.this, adapter.getItem((int) id));
                }
                else if (uiType == PERSON_SELECT || uiType == SELECT_PATIENT || uiType == SELECT_CHECK) {
                    Intent intent = new Intent();
                    // The PatientInfo is cast to Parcelable so it can travel in the Intent under
                    // "key_patient_info"; the caller gets RESULT_OK and this screen closes.
                    intent.putExtra("key_patient_info", (Parcelable) adapter.getItem((int) id));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void requestFamilyMembers() {
        // checkNetwork already stops the refresh when offline; this stop is repeated before
        // returning.
        if (!checkNetwork()) {
            listView.stopPullRefresh();
            return;
        }
        familyManager.getFamilyMemberFromNet(new OnResultListener<List<PatientInfo>>() {
            @Override
            public void onResult(int code, List<PatientInfo> patientInfoList) {
                // The refresh indicator is stopped before the code is checked, so it ends on both
                // success and failure.
                listView.stopPullRefresh();
                if (code == 0) {
                    // Network results go straight to updateHeader without sortMembers or
                    // selectPatient, so they keep the server's order and no row is preselected.
                    updateHeader(patientInfoList);
                    if(uiType == ArchiveListUI.ARCHIVE_LIST){
                        updateNewLabels();
                    }
                    if (adapter.isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    else {
                        noDataView.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the adapter and empty view keep their previous state; only a
                    // toast is shown.
                    showToast(R.string.request_failed);
                }
            }
        });
    }

    private boolean checkNetwork() {
        if (!NetworkManager.hasNet()) {
            // The error view appears only when nothing is listed, so cached rows stay visible
            // offline; the toast appears either way.
            if (adapter.isEmpty()) {
                netErrorView.setVisibility(View.VISIBLE);
            }
            listView.stopPullRefresh();
            showToast(R.string.request_failed);
            return false;
        } else {
            netErrorView.setVisibility(View.GONE);
        }
        return true;
    }

    private void sortMembers(List<PatientInfo> patientInfoList) {
        // Sorts by update time, newest first; equal times keep their order because
        // Collections.sort is stable.
        Collections.sort(patientInfoList, new Comparator<PatientInfo>() {
            @Override
            public int compare(PatientInfo patientInfo1, PatientInfo patientInfo2) {
                if (patientInfo1.getUpdateTime() > patientInfo2.getUpdateTime()) {
                    return -1;
                } else if (patientInfo1.getUpdateTime() < patientInfo2.getUpdateTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        List<PatientInfo> tempList = new ArrayList<>();
        // Walking backwards keeps indices valid while removing; members with relation id 1 are
        // collected in reverse. Example: sorted [A(t=30, rel 1), B(t=20), C(t=10, rel 1)] collects
        // [C, A], and the result is [C, A, B].
        for (int i = patientInfoList.size() - 1; i >= 0; i--) {
            PatientInfo info = patientInfoList.get(i);
            if (info.getRelationId() == 1) {
                tempList.add(info);
                patientInfoList.remove(info);
            }
        }
        patientInfoList.addAll(0, tempList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case REQUEST_CODE_PERSON_SELECT:
           // A create screen that returns RESULT_OK closes this screen too, without setting a
           // result of its own here.
           if(resultCode == RESULT_OK){
                finish();
            }
                break;
            // Other request codes go to the base class unchanged.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Guards the case where onCreate returned before the controller was fetched.
        if (notificationController != null) {
            notificationController.removeOnFamilyNotificationChangeListener(notificationChangeListener);
        }
        familyManager.removeOnFamilyMemberChangeListener(memberChangeListener);
        super.onDestroy();
    }
}
