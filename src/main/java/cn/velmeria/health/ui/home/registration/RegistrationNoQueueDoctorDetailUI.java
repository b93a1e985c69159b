/*
 * Shows one doctor's appointment schedule for a seven-day window that starts on the server's
 * current date. The user picks a day and then a time-slot tab, and the matching shift cases are
 * listed. onCreate reads the hospital, department and doctor from the intent and fetches the
 * server time; that callback builds the week and requests the shift cases. The cases are grouped
 * by date into shiftCaseMap, which drives the day flags, the slot tabs and the list. The selected
 * day and slot live in selectedWeekIndex and selectedNoonIndex. The screen also lets the user add
 * or remove the doctor from their collection, and fades the action bar as the header scrolls.
 */
package cn.velmeria.health.ui.home.registration;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.ExtendInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.NoQueueShiftCaseList;
import cn.velmeria.health.entity.registration.ShiftDateInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.manager.registration.GetNoQueueShiftCaseList;
import cn.velmeria.health.manager.registration.GetServerTimestamp;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.ui.adapter.DoctorDetailDateAdapter;
import cn.velmeria.health.ui.adapter.RegistrationNoQueueAdapter;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.MyStatusBar;
import cn.velmeria.health.view.ProportionLayout;
import cn.velmeria.health.view.appointment.DoctorIntroView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排班详情预约
 */
public class RegistrationNoQueueDoctorDetailUI extends BaseActivity implements View.OnClickListener {

    @FindViewById(R.id.status_bar)
    private MyStatusBar statusBar;
    @FindViewById(R.id.registration_detail_title)
    private HActionBar actionBar;

    /**
     * One entry per day of the seven-day window, filled by markAvailableDays: 1 when shiftCaseMap
     * has cases for that day, otherwise 0. The date adapter receives it to mark which days have
     * schedules.
     */
    private List<Integer> availabilityFlags = new ArrayList<>(7);
    /**
     * Date keys for offsets 1 to 6 from the server's current day, set by buildWeekDays.
     * getSelectedDateKey maps selectedWeekIndex onto these fields, with todayDate covering offset
     * 0.
     */
    private String dayDate1, dayDate2, dayDate3, dayDate4, dayDate5, dayDate6;
    /**
     * Not injected; initListViews finds it by id before ViewInjecter runs, so the header and
     * footer can be attached first.
     */
    private ListView listView;
    @FindViewById(R.id.registration_detail_avatar)
    private AsyncImageView avatarView;
    @FindViewById(R.id.registration_detail_name)
    private TextView nameText;
    @FindViewById(R.id.registration_detail_dept)
    private TextView deptText;
    @FindViewById(R.id.registration_detail_hospital)
    private TextView hospitalText;
    @FindViewById(R.id.registration_detail_good_at_and_intro)
    private DoctorIntroView introView;
    @FindViewById(R.id.registration_detail_see_ruler_btn)
    private TextView ruleButton;
    @FindViewById(R.id.registration_detail_scheduling_week_list)
    private GridView weekGrid;
    @FindViewById(R.id.registration_detail_scheduling_see_more)
    private ProportionLayout seeMoreLayout;
    @FindViewById(R.id.registration_detail_scheduling_week_noon)
    private LinearLayout noonContainer;
    @FindViewById(R.id.registration_detail_scheduling_list_empty)
    private LinearLayout emptyLayout;
    @FindViewById(R.id.registration_detail_container)
    private LinearLayout contentLayout;
    @FindViewById(R.id.registration_detail_scheduling_noon_divider)
    private View noonDivider;
    @FindViewById(R.id.registration_detail_scheduling_update_tip)
    private TextView updateTip;
    @FindViewById(R.id.registration_detail_back)
    private ImageView backButton;
    @FindViewById(R.id.registration_detail_collection)
    private ImageView collectButton;
    @FindViewById(R.id.registration_detail_doc_container)
    private RelativeLayout doctorContainer;

    private HospitalInfo hospitalInfo;
    private DepartmentInfo departmentInfo;
    private ExpertInfo expertInfo;

    /**
     * Day offset in the seven-day window, with -1 meaning no day chosen yet. markAvailableDays
     * only replaces -1, so a value set earlier by requestShiftCases or a tap on the week grid is
     * kept.
     */
    private int selectedWeekIndex = -1;
    /**
     * Millisecond time of the day to open on; 0 means none was passed in the intent and the
     * department does not need one.
     */
    private long selectedTimestamp;

    /**
     * Position of the highlighted slot tab in noonItems. Each tab builder resets it to 0, and a
     * tab click uses it to find the tab to deselect.
     */
    private int selectedNoonIndex = -1;

    private DoctorDetailDateAdapter dateAdapter;
    private RegistrationNoQueueAdapter noQueueAdapter;

    /**
     * Seven day/week-label cells handed to the date adapter, rebuilt by buildWeekDays on each
     * load.
     */
    private List<ShiftDateInfo> shiftDateList;

    /**
     * Shift cases grouped per date, keyed by the same date strings DateUtils.millisecondToDate
     * produces for the week days. A date is only present when at least one accepted case exists
     * for it.
     */
    private HashMap<String, ClassifyShiftCase> shiftCaseMap = new HashMap<>();

    /**
     * Slot tab holders in the order they were added to noonContainer, so a holder's list position
     * equals its noonIndex.
     */
    private List<NoonItemHolder> noonItems = new ArrayList<>();

    /**
     * Server "now" in milliseconds; all seven day keys are derived from it rather than from the
     * device clock.
     */
    private long serverTimestamp;
    private String todayDate;

    /**
     * 1 when the doctor is in the user's collection, any other value when not; the collect
     * button's icon and action depend on it.
     */
    private int collectionState;

    @HApplication.Manager
    private PesUserManager userManager;

    @HApplication.Manager
    private RegistrationManager registrationManager;

    @HApplication.Manager
    private UserCollectionDoctorManager collectionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_gz_doctor_detail);
        initListViews();
        ViewInjecter.inject(this);   // 初始化全局变量
        // Below API 23 the status bar gets a fixed colour, and onScroll only fades its alpha from
        // API 23 on.
        if (Build.VERSION.SDK_INT < 23) {
            statusBar.setBackgroundColor(getResources().getColor(R.color.status_bar_bg));
        }
        readIntentExtras();
        initAdapters();
        loadServerTimestamp();
        bindListeners();
    }

    /**
     * Switches the schedule area between the empty view and the slot tabs. The non-empty branch
     * leaves seeMoreLayout alone, because updateSeeMoreVisibility decides it once a slot's list
     * size is known.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            noonContainer.setVisibility(View.GONE);
            seeMoreLayout.setVisibility(View.GONE);
            noonDivider.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            updateTip.setVisibility(View.VISIBLE);
        } else {
            noonContainer.setVisibility(View.VISIBLE);
            noonDivider.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            updateTip.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the load chain with a progress dialog. The dialog is dismissed in requestShiftCases
     * or its callback, or here on failure. Any failure or an empty reply shows a network error and
     * closes the screen.
     */
    private void loadServerTimestamp() {
        showIndeterminateProgressDialog();

        new GetServerTimestamp(new cn.velmeria.health.old.task.OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String s) {
                if (resultCode == 0 && !TextUtils.isEmpty(s)) {
                    // The reply is a seconds value as text; multiplying converts it to
                    // milliseconds, so "100" becomes 100000.
                    serverTimestamp = Long.parseLong(s) * 1000;
                    // For a department with isTime 1, when the intent gave no time, the server's
                    // current day becomes the day to open on.
                    if (departmentInfo.getIsTime() == 1 && selectedTimestamp == 0) {
                        selectedTimestamp = serverTimestamp;
                    }
                    // The server time must be known first, since both the week-day keys and the
                    // availability flags are computed from it.
                    loadScheduleData();
                } else {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.net_error);
                    finish();
                }
            }
        }).execute();
    }

    private void loadScheduleData() {
        buildWeekDays();
        requestShiftCases();
    }

    private void bindListeners() {
        seeMoreLayout.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Child 0 is the top visible row; while firstVisibleItem is 0 it is the list
                // header holding the doctor card.
                View view = absListView.getChildAt(0);
                Drawable backDrawable = getResources().getDrawable(R.drawable.back_bg_selector);
                Drawable collectionDrawable = getResources().getDrawable(R.drawable.ic_common_collect_cancel_black);
                Drawable backDrawWhite = getResources().getDrawable(R.drawable.ic_actionbar_back_normal_white);
                Drawable collectDrawWhite = getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
                Drawable collectDrawSuccess = getResources().getDrawable(R.drawable.ic_common_collect_success);
                // Alpha grows as the header scrolls up. With doctorContainer 500 px tall, height
                // is 300. top 0 gives 0, top -150 gives 1-(150/300)=0.5, top -300 gives 1, and top
                // -450 gives 1.5, which is clamped to 1. Below 0.5 the white icons are used over
                // the card; from 0.5 the black ones are used.
                if (firstVisibleItem == 0 && view != null) {
                    int top = view.getTop();
                    float height = doctorContainer.getHeight() * 0.6f;
                    float alpha = 1 - (height + top) / height;
                    if (alpha < 0.5) {
                        backDrawable = backDrawWhite;
                        collectionDrawable = collectDrawWhite;
                    }
                    if (alpha >= 1) {
                        alpha = 1;
                    }
                    updateActionBarIcons(backDrawable, collectionDrawable, collectDrawSuccess);
                    actionBar.setAlpha(alpha);
                    if (Build.VERSION.SDK_INT >= 23) {
                        statusBar.setAlpha(alpha);
                    }
                } else {
                    actionBar.setAlpha(1);
                    if (Build.VERSION.SDK_INT >= 23) {
                        statusBar.setAlpha(1);
                    }
                    updateActionBarIcons(backDrawable, collectionDrawable, collectDrawSuccess);
                }
            }
        });
    }

    /**
     * Shows the collected icon when collectionState is 1, otherwise the given not-collected icon,
     * so scrolling never hides the current collection state.
     */
    private void updateActionBarIcons(Drawable backDrawable, Drawable notCollected, Drawable collected) {
        if (collectionState == 1) {
            setIconDrawables(backDrawable, collected);
        } else {
            setIconDrawables(backDrawable, notCollected);
        }
    }

    private void setIconDrawables(Drawable backDrawable, Drawable collectionDrawable) {
        backButton.setImageDrawable(backDrawable);
        collectButton.setImageDrawable(collectionDrawable);

    }

    /**
     * Chooses the code sent with the schedule request from the doctor's extend infos. With a
     * selected time, the first loop looks for the entry whose date matches that day, takes its
     * index as selectedWeekIndex and takes its code. The second loop then takes the code of the
     * first entry with a positive value, whenever there is one. Without a selected time, the last
     * positive-value entry's code is used. An empty code skips the request and shows the empty
     * schedule with the doctor info.
     */
    private void requestShiftCases() {

        String hospitalId = hospitalInfo.getId();
        String hdeptId = departmentInfo.getId();
        String expertId = expertInfo.getId();
        String type = expertInfo.getExtendMsg();
        String passInfoCode = "";
        List<ExtendInfo> list = expertInfo.getExtendInfos();
        // The date string is recomputed from selectedTimestamp in every iteration; it depends only
        // on that value.
        if (selectedTimestamp != 0) {
            for (int i = 0; i < list.size(); i++) {
                ExtendInfo extendInfo = list.get(i);
                String date = DateUtils.millisecondToDate(selectedTimestamp);
                if (date.equals(extendInfo.getDate())) {
                    passInfoCode = extendInfo.getProCode();
                    selectedWeekIndex = i;
                    break;
                }
            }
            for (int j = 0; j < list.size(); j++) {
                ExtendInfo infoExtend = list.get(j);
                if (infoExtend.getValue() > 0) {
                    passInfoCode = infoExtend.getProCode();
                    break;
                }
            }
        } else {
            for (ExtendInfo extendInfo : list) {
                if (extendInfo.getValue() > 0) {
                    passInfoCode = extendInfo.getProCode();
                }
            }
        }
        // No usable code means no request is sent, so the dialog opened in loadServerTimestamp is
        // dismissed here instead.
        if (TextUtils.isEmpty(passInfoCode)) {
            dismissIndeterminateProgressDialog();
            setEmptyState(true);
            markAvailableDays();
            contentLayout.setVisibility(View.VISIBLE);
            bindDoctorInfo();
        } else {
            // On success the order matters. Cases are grouped first, so markAvailableDays and
            // refreshShiftList can read shiftCaseMap. bindDoctorInfo runs last so the date adapter
            // gets the final selectedWeekIndex and flags.
            new GetNoQueueShiftCaseList(hospitalId, hdeptId, expertId, passInfoCode, type, new cn.velmeria.health.old.task.OnResultListener<List<NoQueueShiftCaseList>>() {
                @Override
                public void onResult(int resultCode, List<NoQueueShiftCaseList> shiftCaseLists) {
                    if (resultCode == 0) {
                        classifyShiftCases(shiftCaseLists);
                        markAvailableDays();
                        refreshShiftList();
                        contentLayout.setVisibility(View.VISIBLE);
                        bindDoctorInfo();
                    } else {
                        showToast(R.string.net_error);
                        finish();
                    }
                    dismissIndeterminateProgressDialog();
                }
            }).execute();
        }
    }

    /**
     * Rebuilds the slot tabs and list for the selected day. A selectedWeekIndex of -1 yields an
     * empty key, and a day with no cases is absent from the map; both show the empty state with an
     * empty list.
     */
    private void refreshShiftList() {
        String date = getSelectedDateKey();
        ClassifyShiftCase aCase;
        aCase = shiftCaseMap.get(date);
        if (TextUtils.isEmpty(date) || aCase == null) {
            setEmptyState(true);
            noQueueAdapter.setData(new ArrayList<>());
        } else {
            // Hands the adapter the context it needs for the new day before the tabs select a
            // slot's cases.
            noQueueAdapter.sendInfos(hospitalInfo, departmentInfo, expertInfo, serverTimestamp);
            showNoonTabs(aCase, date);
        }
    }

    /**
     * Maps the day offset to its date key: 0 to todayDate, 1 to 6 to dayDate1 to dayDate6, and
     * anything else, such as -1, to "".
     */
    private String getSelectedDateKey() {
        String date;
        switch (selectedWeekIndex) {
            case 0:
                date = todayDate;
                break;
            case 1:
                date = dayDate1;
                break;
            case 2:
                date = dayDate2;
                break;
            case 3:
                date = dayDate3;
                break;
            case 4:
                date = dayDate4;
                break;
            case 5:
                date = dayDate5;
                break;
            case 6:
                date = dayDate6;
                break;
            default:
                date = "";
        }
        return date;
    }

    /**
     * Counts how many of the four slot groups (morning, afternoon, night, allDay) exist for the
     * day. A count of 0 shows the empty state; counts 1 to 3 each have a builder. The container is
     * cleared first so tabs from a previous day never remain.
     */
    private void showNoonTabs(ClassifyShiftCase aCase, String date) {
        int modulate = 0;
        if (aCase.getNoQueueChild("morning") != null) {
            modulate += 1;
        }
        if (aCase.getNoQueueChild("afternoon") != null) {
            modulate += 1;
        }
        if (aCase.getNoQueueChild("night") != null) {
            modulate += 1;
        }
        if (aCase.getNoQueueChild("allDay") != null) {
            modulate += 1;
        }
        noonContainer.removeAllViews();
        if (modulate == 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
            if (modulate == 1) {
                addSingleNoonTab(date);
            } else if (modulate == 2) {
                addTwoNoonTabs(date);
            } else if (modulate == 3) {
                addThreeNoonTabs(date);
            }
        }
    }

    /**
     * Rebuilds shiftCaseMap from the server reply. A case is kept only when the doctor has an
     * extend info with the same date and a positive value, and the case's own regTotal is
     * positive. The break stops after the first matching extend info, so each case is added once.
     * Example: a case dated like an extend info with value 0 is dropped even if its regTotal is 5.
     */
    private void classifyShiftCases(List<NoQueueShiftCaseList> shiftCases) {
        int dataSize = shiftCases.size();
        shiftCaseMap.clear();
        for (int i = 0; i < dataSize; i++) {
            NoQueueShiftCaseList shiftCaseList = shiftCases.get(i);
            String date = shiftCaseList.getDate();
            List<ExtendInfo> extendInfos = expertInfo.getExtendInfos();
            for (ExtendInfo extendInfo : extendInfos) {
                if (date.equals(extendInfo.getDate()) && shiftCaseList.getRegTotal() > 0 && extendInfo.getValue() > 0) {
                    ClassifyShiftCase caseList = shiftCaseMap.get(date);
                    if (caseList == null) {
                        caseList = new ClassifyShiftCase();
                        shiftCaseMap.put(date, caseList);
                    }
                    caseList.addNoQueueChild(shiftCaseList);
                    break;
                }
            }
        }
    }

    /**
     * The initial icons are the white ones, which is what onScroll picks while the header sits at
     * the top with alpha below 0.5.
     */
    private void bindDoctorInfo() {
        setIconDrawables(getResources().getDrawable(R.drawable.ic_actionbar_back_normal_white),
                collectionState == 1 ?
                        getResources().getDrawable(R.drawable.ic_common_collect_success) :
                        getResources().getDrawable(R.drawable.ic_common_collect_cancel_white));

        CommonUtils.showAvatar(avatarView, expertInfo.getExpertPhoto());
        nameText.setText(expertInfo.getName());
        // Job title and department are joined with the formatted string only when both are
        // non-empty. If one is empty, the other is shown alone by plain concatenation. If both are
        // empty, the line is hidden.
        if (!expertInfo.getJobTitle().equals("") || !expertInfo.getHdeptName().equals("")) {
            deptText.setVisibility(View.VISIBLE);
            if (!expertInfo.getJobTitle().equals("") && !expertInfo.getHdeptName().equals("")) {
                deptText.setText(getString(R.string.video_doctor_detail_dept_title,
                        expertInfo.getJobTitle(),
                        expertInfo.getHdeptName()));
            } else {
                deptText.setText(expertInfo.getJobTitle() + expertInfo.getHdeptName());
            }
        } else {
            deptText.setVisibility(View.GONE);
        }
        hospitalText.setText(hospitalInfo.getName());
        introView.setGoodAtContent(expertInfo.getSpecialties());
        introView.setIntroductionContent(expertInfo.getIntroduction());
        introView.showArrowState();
        // The date adapter gets the seven cells, the highlighted position and the per-day flags
        // together, after markAvailableDays has settled selectedWeekIndex.
        dateAdapter.setData(shiftDateList);
        dateAdapter.setLastPosition(selectedWeekIndex);
        dateAdapter.setIsShiftData(availabilityFlags);
    }

    /**
     * Builds the seven flags by checking shiftCaseMap for each day key. The first day with cases
     * becomes the selection if none is chosen yet. Example: cases only on offsets 2 and 4 give
     * [0,0,1,0,1,0,0] and, starting from -1, selectedWeekIndex 2.
     */
    private void markAvailableDays() {
        availabilityFlags.clear();
        for (int i = 0; i < 7; i++) {
            // i*24*60*60*1000 is computed in int; at i = 6 that is 518,400,000, which is within
            // int range before it is added to the long time.
            long nextLongTime = serverTimestamp + i * 24 * 60 * 60 * 1000;
            String netxDate = DateUtils.millisecondToDate(nextLongTime);
            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(netxDate);
            if (classifyShiftCase == null) {
                availabilityFlags.add(0);
            } else {
                availabilityFlags.add(1);
                if (selectedWeekIndex == -1) {
                    selectedWeekIndex = i;
                }
            }
        }
    }

    /**
     * The week grid reports taps through weekItemClickListener; the slot list uses the no-queue
     * adapter, which is filled later by NoonItemHolder.select.
     */
    private void initAdapters() {
        dateAdapter = new DoctorDetailDateAdapter(getContext(), weekItemClickListener);
        noQueueAdapter = new RegistrationNoQueueAdapter(getActivity());  // 预约adapter
        listView.setAdapter(noQueueAdapter);
        weekGrid.setAdapter(dateAdapter);
    }

    /**
     * Reads the three entities and the optional start time from the intent. If any entity is
     * missing, the activity is finished. Otherwise the collection state and title are set from the
     * doctor. The visibility set from the doctor id is followed by a final GONE.
     */
    private void readIntentExtras() {
        hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");  // 医院实体类
        departmentInfo = getIntent().getParcelableExtra("key_department_info");  // 科室实体类
        expertInfo = getIntent().getParcelableExtra("key_doctor_info");  // 医生实体类
        selectedTimestamp = getIntent().getLongExtra("key_time_yes_timestamp", 0);  // selectedTimestamp
        if (hospitalInfo == null || departmentInfo == null || expertInfo == null) {
            finish();
        } else {
            collectionState = expertInfo.getIsCollection();
            actionBar.setTitleText(expertInfo.getName());
            if (TextUtils.isEmpty(expertInfo.getId()) || expertInfo.getId().equals("0")) {
                collectButton.setVisibility(View.GONE);
            } else {
                collectButton.setVisibility(View.VISIBLE);
            }
            collectButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the seven day cells from serverTimestamp and stores each day's date key in todayDate
     * or dayDate1 to dayDate6. The first cell is labelled as today; the others get a weekday label
     * from DateUtils.getWeeks on the date key with its dashes removed.
     */
    private void buildWeekDays() {
        shiftDateList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ShiftDateInfo shiftDateInfo = new ShiftDateInfo();
            String week;
            String day;
            if (i == 0) {
                week = getString(R.string.adapter_registration_detail_week_list_today);
                day = DateUtils.millisecondToDayOfMonth(serverTimestamp);
                todayDate = DateUtils.millisecondToDate(serverTimestamp);
            } else {
                day = DateUtils.millisecondToDayOfMonth(serverTimestamp + i * 24 * 60 * 60 * 1000);
                String dateFormat = DateUtils.millisecondToDate(serverTimestamp + i * 24 * 60 * 60 * 1000);
                if (i == 1) {
                    dayDate1 = dateFormat;
                } else if (i == 2) {
                    dayDate2 = dateFormat;
                } else if (i == 3) {
                    dayDate3 = dateFormat;
                } else if (i == 4) {
                    dayDate4 = dateFormat;
                } else if (i == 5) {
                    dayDate5 = dateFormat;
                } else if (i == 6) {
                    dayDate6 = dateFormat;
                }
                week = DateUtils.getWeeks(dateFormat.replace("-", ""));
            }
            shiftDateInfo.setDate(day);
            shiftDateInfo.setWeek(week);
            shiftDateList.add(shiftDateInfo);
        }
    }

    /**
     * On older Android versions ListView requires header and footer views to be added before
     * setAdapter, which initAdapters calls afterwards. The doctor card header is also what
     * onScroll measures.
     */
    private void initListViews() {
        listView = (ListView) findViewById(R.id.registration_detail_lv);
        LayoutInflater layoutInflater = getLayoutInflater();
        View header = layoutInflater.inflate(R.layout.layout_registration_gz_doctor_detail_header, listView, false);
        View footer = layoutInflater.inflate(R.layout.layout_registration_gz_doctor_detail_footer, listView, false);
        listView.addHeaderView(header);
        listView.addFooterView(footer);
    }

    /**
     * Builds three tabs for a day with three slot groups. The labels and counts are filled only
     * when morning, afternoon and night all exist, mapping tab 0, 1 and 2 to them in that order.
     * The first tab is highlighted and its cases are loaded.
     */
    private void addThreeNoonTabs(String date) {
        noonItems.clear();
        for (int i = 0; i < 3; i++) {
            NoonItemHolder holder = new NoonItemHolder();
            String noon = "";
            int regTotal = 0;
            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(date);
            List<NoQueueShiftCaseList> morning = classifyShiftCase.getNoQueueChild("morning");
            List<NoQueueShiftCaseList> afternoon = classifyShiftCase.getNoQueueChild("afternoon");
            List<NoQueueShiftCaseList> night = classifyShiftCase.getNoQueueChild("night");

            if (morning != null && afternoon != null && night != null) {
                if (i == 0) {
                    noon = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = countRegTotal(morning);
                } else if (i == 1) {
                    noon = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = countRegTotal(afternoon);
                } else if (i == 2) {
                    noon = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = countRegTotal(night);
                }
            }

            holder.bind(date, noon, i, regTotal);
            noonItems.add(holder);
            // Equal weights split the container width evenly among the tabs.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            noonContainer.addView(holder.noonView, layoutParams);
            if (i == 0) {
                holder.select();
                selectedNoonIndex = 0;
            }
        }
    }

    /**
     * 显示两个时段的排班信息
     *
     * @param date 日期
     */
    private void addTwoNoonTabs(String date) {
        // Chooses the slot pair by checking in order: morning and afternoon, then morning and
        // night, then afternoon and night. Tab 0 gets the earlier slot of the pair. Example:
        // morning and night present gives the labels for slots one and three.
        noonItems.clear();
        for (int i = 0; i < 2; i++) {
            NoonItemHolder holder = new NoonItemHolder();
            String noon = "";
            int regTotal = 0;
            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(date);
            List<NoQueueShiftCaseList> morning = classifyShiftCase.getNoQueueChild("morning");
            List<NoQueueShiftCaseList> afternoon = classifyShiftCase.getNoQueueChild("afternoon");
            List<NoQueueShiftCaseList> night = classifyShiftCase.getNoQueueChild("night");

            if (morning != null && afternoon != null) {
                if (i == 0) {
                    noon = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = countRegTotal(morning);
                } else {
                    noon = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = countRegTotal(afternoon);
                }
            } else if (morning != null && night != null) {
                if (i == 0) {
                    noon = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = countRegTotal(morning);
                } else {
                    noon = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = countRegTotal(night);
                }
            } else if (afternoon != null && night != null) {
                if (i == 0) {
                    noon = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = countRegTotal(afternoon);
                } else {
                    noon = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = countRegTotal(night);
                }
            }
            holder.bind(date, noon, i, regTotal);
            noonItems.add(holder);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            noonContainer.addView(holder.noonView, layoutParams);
            if (i == 0) {
                holder.select();
                selectedNoonIndex = 0;
            }
        }

    }

    /**
     * 显示一个时段的排班信息
     *
     * @param date 日期
     */
    private void addSingleNoonTab(String date) {
        // The single tab uses the first existing group in the order morning, afternoon, night,
        // allDay, and is selected right away, so its cases are listed without a tap.
        int regTotal = 0;
        NoonItemHolder holder = new NoonItemHolder();
        String noon = "";
        noonItems.clear();
        ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(date);
        List<NoQueueShiftCaseList> morning = classifyShiftCase.getNoQueueChild("morning");
        List<NoQueueShiftCaseList> afternoon = classifyShiftCase.getNoQueueChild("afternoon");
        List<NoQueueShiftCaseList> night = classifyShiftCase.getNoQueueChild("night");
        List<NoQueueShiftCaseList> allDay = classifyShiftCase.getNoQueueChild("allDay");
        if (morning != null) {
            noon = getString(R.string.adapter_registration_detail_week_noon_one);
            regTotal = countRegTotal(morning);
        } else if (afternoon != null) {
            noon = getString(R.string.adapter_registration_detail_week_noon_two);
            regTotal = countRegTotal(afternoon);
        } else if (night != null) {
            noon = getString(R.string.adapter_registration_detail_week_noon_three);
            regTotal = countRegTotal(night);
        } else if (allDay != null) {
            noon = getString(R.string.adapter_registration_detail_week_noon_four);
            regTotal = countRegTotal(allDay);
        }
        holder.bind(date, noon, 0, regTotal);
        noonItems.add(holder);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        noonContainer.addView(holder.noonView, layoutParams);
        holder.select();
        selectedNoonIndex = 0;
    }

    /**
     * One slot tab: it inflates its view into noonContainer and remembers its position and date
     * key. A click moves the highlight to it and loads its cases.
     */
    private class NoonItemHolder implements View.OnClickListener {
        View noonView;
        TextView noonText;
        View noonDividerView;
        int noonIndex;
        String dateKey;

        /**
         * The tab text is a format of the slot label and its total registration count from
         * countRegTotal.
         */
        void bind(String dateKey, String text, int noonIndex, int numbers) {
            noonView = getLayoutInflater().inflate(R.layout.layout_doctor_detail_noon, noonContainer, false);
            noonText = (TextView) noonView.findViewById(R.id.item_layout_doctor_detail_noon);
            noonDividerView = noonView.findViewById(R.id.item_layout_doctor_detail_noon_divider);
            noonText.setText(getString(R.string.layout_registration_detail_morning, text, numbers));
            this.noonIndex = noonIndex;
            this.dateKey = dateKey;
            // The first tab's divider is hidden; the others keep theirs.
            if (noonIndex == 0) {
                noonDividerView.setVisibility(View.GONE);
            }
            noonText.setOnClickListener(this);
        }

        /**
         * Highlights the tab and picks its case list by checking which slot label the tab text
         * contains, in the order one, two, three, four. The label strings therefore decide which
         * group is shown. A missing all-day group becomes an empty list, which makes
         * updateSeeMoreVisibility show the empty state.
         */
        private void select() {
            noonText.setTextColor(getResources().getColor(R.color.audio_doctor_department_left_selected));
            String morning = noonText.getText().toString();
            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(dateKey);
            List<NoQueueShiftCaseList> morningList = classifyShiftCase.getNoQueueChild("morning");
            List<NoQueueShiftCaseList> afternoonList = classifyShiftCase.getNoQueueChild("afternoon");
            List<NoQueueShiftCaseList> nightList = classifyShiftCase.getNoQueueChild("night");
            List<NoQueueShiftCaseList> allDayList = classifyShiftCase.getNoQueueChild("allDay");

            if (morning.contains(getString(R.string.adapter_registration_detail_week_noon_one))) {
                noQueueAdapter.setData(morningList);
                updateSeeMoreVisibility(morningList);
            } else if (morning.contains(getString(R.string.adapter_registration_detail_week_noon_two))) {
                noQueueAdapter.setData(afternoonList);
                updateSeeMoreVisibility(afternoonList);
            } else if (morning.contains(getString(R.string.adapter_registration_detail_week_noon_three))) {
                noQueueAdapter.setData(nightList);
                updateSeeMoreVisibility(nightList);
            } else if (morning.contains(getString(R.string.adapter_registration_detail_week_noon_four))) {
                if (allDayList == null) allDayList = new ArrayList<>();
                noQueueAdapter.setData(allDayList);
                updateSeeMoreVisibility(allDayList);
            }
        }

        private void deselect() {
            noonText.setTextColor(getResources().getColor(R.color.audio_doctor_department_left_unselected));
        }

        @Override
        public void onClick(View v) {
            // The holder at selectedNoonIndex is the one currently highlighted, since tabs are
            // added in index order. It is unhighlighted before this one is selected, and the index
            // is updated afterwards.
            if (v.getId() == R.id.item_layout_doctor_detail_noon) {
                NoonItemHolder noonItemHolder = noonItems.get(selectedNoonIndex);
                noonItemHolder.deselect();
                select();
                selectedNoonIndex = noonIndex;
            }
        }
    }

    /**
     * 更新更多时间的显示
     */
    private void updateSeeMoreVisibility(List<NoQueueShiftCaseList> shiftCases) {
        int itemSize = shiftCases.size();
        if (itemSize == 0) {
            setEmptyState(true);
        } else if (itemSize > 12) {
            seeMoreLayout.setVisibility(View.VISIBLE);
        } else {
            seeMoreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_detail_see_ruler_btn:
                // The rule page opens in BrowserUI with a fixed title and is kept in the app's own
                // browser; without a URL the tap does nothing.
                String url = expertInfo.getRuleWeb();
                if (url != null && !TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), BrowserUI.class);
                    intent.putExtra(BrowserUI.URL_NAME, url);
                    intent.putExtra(BrowserUI.TITLE, getString(R.string.activity_registration_detail_ruler));
                    intent.putExtra(BrowserUI.IS_USE_THIRD_BROWSER, false);
                    startActivity(intent);
                }
                break;
            case R.id.registration_detail_back: {
                finish();
                break;
            }
            case R.id.registration_detail_collection: {
                onCollectClick();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 110 with RESULT_OK reruns the whole load chain from the server time; other
        // results go to the base class.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            loadServerTimestamp();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Collecting needs a signed-in user, so a login is triggered and the click ends there.
     * Otherwise the add or delete request follows collectionState, and its listener dismisses the
     * progress dialog.
     */
    private void onCollectClick() {
        if (userManager.isNeedLogin()) {
            ActivitySwitcher.triggerLogin(getActivity(), -1);
            return;
        }
        if (expertInfo == null) return;
        showIndeterminateProgressDialog();
        if (collectionState == 1) {
            collectionManager.deleteDoctorFromCollection(3, expertInfo.getId(), expertInfo.getHospitalId(), expertInfo.getHdeptId(), cancelCollectListener);
        } else {
            collectionManager.addDoctorToCollection(3, expertInfo.getId(), expertInfo.getHospitalId(), expertInfo.getHdeptId(), collectListener);
        }
    }

    /**
     * Sums regTotal across a slot's cases for the tab label; an empty list gives 0.
     */
    private int countRegTotal(List<NoQueueShiftCaseList> totalList) {
        int totalRegs = 0;
        for (NoQueueShiftCaseList caseList : totalList) {
            totalRegs += caseList.getRegTotal();
        }
        return totalRegs;
    }

    /**
     * On success it shows the collected icon and sets collectionState to 1, so later scrolling
     * keeps that icon. On failure only a toast is shown.
     */
    private OnResultListener<Void> collectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int resultCode, Void param) {
            if (resultCode == 0) {
                showToast(getString(R.string.collect_success));
                Drawable drawable = getResources().getDrawable(R.drawable.ic_common_collect_success);
                collectButton.setImageDrawable(drawable);
                collectionState = 1;
            } else {
                showToast(getString(R.string.collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };

    /**
     * On success it picks the black or white not-collected icon using the same 0.5 alpha threshold
     * that onScroll uses, so the icon matches the bar's current look.
     */
    private OnResultListener<Void> cancelCollectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int resultCode, Void param) {
            if (resultCode == 0) {
                showToast(getString(R.string.cancle_collect_success));
                Drawable drawable;
                if (actionBar.getAlpha() >= 0.5) {
                    drawable = getResources().getDrawable(R.drawable.ic_common_collect_cancel_black);
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
                }
                collectButton.setImageDrawable(drawable);
                collectionState = 0;
            } else {
                showToast(getString(R.string.cancle_collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };

    /**
     * A day tap updates the selection in both the field and the adapter, then rebuilds that day's
     * tabs, which reset the slot selection to the first tab.
     */
    private DoctorDetailDateAdapter.OnWeekItemClickListener weekItemClickListener = new DoctorDetailDateAdapter.OnWeekItemClickListener() {
        @Override
        public void onWeekItemClick(int position) {
            selectedWeekIndex = position;
            dateAdapter.setLastPosition(selectedWeekIndex);
            refreshShiftList();
        }
    };
}
