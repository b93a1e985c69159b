/*
 * Shows one doctor's offline appointment schedule for the seven days after the server's current
 * date, together with the doctor's profile, and lets the user switch day and session. onCreate
 * injects views and reads the hospital, department and doctor parcels from the intent, then
 * fetchServerTime gets the server clock; its callback builds the week strip and calls
 * loadShiftCases, whose callback groups the results by date into shiftCaseMap, picks a day, builds
 * the session tabs and binds the profile. The date keys in dateDay1 to dateDay7, the keys of
 * shiftCaseMap and the entries of shiftFlags all come from dayFormat applied to the same server
 * time, so they line up day by day. Day taps go through weekClickListener and session taps through
 * NoonSessionTab, and both end by handing one session list to offlineAdapter.
 */
package cn.velmeria.health.ui.home.registration;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.ShiftCaseList;
import cn.velmeria.health.entity.registration.ShiftDateInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.manager.registration.GetServerTimestamp;
import cn.velmeria.health.manager.registration.hospital.HospitalManager;
import cn.velmeria.health.ui.adapter.DoctorDetailDateAdapter;
import cn.velmeria.health.ui.adapter.RegistrationOfflineAdapter;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.ProportionLayout;
import cn.velmeria.health.view.appointment.DoctorIntroView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RegistrationOfflineDoctorDetailUI extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code that onActivityResult answers, when paired with RESULT_OK, by fetching the
     * server time and the schedule again; any other result goes to the superclass.
     */
    public static final int REQUEST_CODE_DOCTOR_DETAIL = 110;

    @FindViewById(R.id.registration_detail_title)
    private HActionBar titleBar;
    @FindViewById(R.id.registration_detail_avatar)
    private AsyncImageView avatarView;
    @FindViewById(R.id.registration_detail_name)
    private TextView nameView;
    @FindViewById(R.id.registration_detail_dept)
    private TextView deptView;
    @FindViewById(R.id.registration_detail_hospital)
    private TextView hospitalView;
    @FindViewById(R.id.registration_detail_good_at_and_intro)
    private DoctorIntroView introView;
    @FindViewById(R.id.registration_detail_see_ruler_btn)
    private TextView rulerView;
    @FindViewById(R.id.registration_detail_scheduling_week_list)
    private GridView weekGrid;
    @FindViewById(R.id.registration_detail_scheduling_see_more)
    private ProportionLayout seeMoreLayout;
    @FindViewById(R.id.registration_detail_scheduling_week_noon)
    private LinearLayout noonContainer;
    @FindViewById(R.id.registration_detail_scheduling_list_empty)
    private LinearLayout emptyLayout;
    @FindViewById(R.id.registration_detail_container)
    private LinearLayout contentContainer;
    @FindViewById(R.id.registration_detail_scheduling_noon_divider)
    private View noonDivider;
    @FindViewById(R.id.registration_detail_scheduling_update_tip)
    private TextView updateTipView;
    @FindViewById(R.id.registration_detail_back)
    private ImageView backButton;
    @FindViewById(R.id.registration_detail_collection)
    private ImageView collectionButton;
    @FindViewById(R.id.registration_detail_doc_container)
    private RelativeLayout docContainer;

    /**
     * Doctor, hospital and department read from intent extras in readIntentExtras; their ids make
     * up the schedule request in loadShiftCases.
     */
    private ExpertInfo expertInfo;
    private HospitalInfo hospitalInfo;
    private DepartmentInfo departmentInfo;
    /**
     * Seven entries for the date grid, index 0 being tomorrow, rebuilt on every server time load.
     */
    private List<ShiftDateInfo> weekDates;
    /**
     * Schedules with a positive registration total, grouped by their shift date string; lookups
     * use dayFormat output, so only dates in yyyyMMdd form are ever found.
     */
    private HashMap<String, ClassifyShiftCase> shiftCaseMap;
    private RegistrationOfflineAdapter offlineAdapter;
    private ListView listView;
    private DoctorDetailDateAdapter dateAdapter;
    /**
     * Position in noonTabs of the highlighted session tab; every builder resets it to 0 and a tab
     * tap moves it.
     */
    private int selectedNoonIndex = -1;
    private List<NoonSessionTab> noonTabs;
    /**
     * 1 when the doctor is in the user's collection, 0 after a cancel succeeds, -1 before the
     * intent is read; decides which collect icon is drawn and whether a tap adds or removes.
     */
    private int collectionState;
    /**
     * Formats epoch milliseconds as yyyyMMdd in the device time zone; the request range, the
     * dateDay keys and the week flags all go through it.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * One entry per day of the week strip: 1 when shiftCaseMap holds that day, 0 when it does not.
     */
    private List<Integer> shiftFlags;
    /**
     * Index 0 to 6 into the week strip, or -1 when no day is chosen; getSelectedDate turns it into
     * a date key.
     */
    private int selectedDayIndex;
    /**
     * Server time in milliseconds, the base from which each day of the week is counted.
     */
    private long serverTimeMillis;
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private HospitalManager hospitalManager;
    @HApplication.Manager
    private UserCollectionDoctorManager collectionManager;
    /**
     * yyyyMMdd keys of the seven shown days, dateDay1 being server time plus one day;
     * getSelectedDate picks among them by selectedDayIndex.
     */
    private String dateDay1;
    private String dateDay2;
    private String dateDay3;
    private String dateDay4;
    private String dateDay5;
    private String dateDay6;
    private String dateDay7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_gz_doctor_detail);
        // The list view gets its header and footer before initAdapters sets the adapter, since
        // older platform versions require headers to be added before setAdapter.
        initListView();
        // Injection must come before readIntentExtras and bindListeners, which touch the title
        // bar, buttons and other injected views.
        ViewInjecter.inject(this);
        shiftFlags = new ArrayList<>(7);
        shiftCaseMap = new HashMap<>();
        // -1 means no day chosen yet, so updateWeekFlags will pick the first day that has
        // schedules.
        selectedDayIndex = -1;
        noonTabs = new ArrayList<>();
        collectionState = -1;

        readIntentExtras();
        initAdapters();
        // Starts the asynchronous chain of server time, then schedules; the progress dialog shown
        // here is closed only in the schedule callback or on a failure.
        fetchServerTime();
        bindListeners();
    }

    /**
     * 没有排班时显示空状态
     *
     * @param isHoliDay true:没有排班
     */
    private void showEmptyState(boolean isHoliDay) {
        // With no schedules, the session tabs, see-more control and divider are hidden and the
        // empty layout and update tip shown. The other branch leaves seeMoreLayout alone, because
        // updateSeeMore sets it from the selected list's size.
        if (isHoliDay) {
            noonContainer.setVisibility(View.GONE);
            seeMoreLayout.setVisibility(View.GONE);
            noonDivider.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            updateTipView.setVisibility(View.VISIBLE);
        } else {
            noonContainer.setVisibility(View.VISIBLE);
            noonDivider.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            updateTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress dialog and asks for the server time; on success loading continues in
     * onTimestampLoaded, otherwise the dialog closes, an error toast appears and the activity
     * finishes, since no week can be built without the time.
     */
    private void fetchServerTime() {
        showIndeterminateProgressDialog();
        new GetServerTimestamp(new cn.velmeria.health.old.task.OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String timestamp) {
                if (resultCode == 0 && !TextUtils.isEmpty(timestamp)) {
                    // The server value is in seconds; multiplying by 1000 gives milliseconds, e.g.
                    // 5 becomes 5000.
                    serverTimeMillis = Long.parseLong(timestamp) * 1000L;
                    onTimestampLoaded();
                } else {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.net_error);
                    finish();
                }
            }
        }).execute();
    }

    /**
     * Builds the week strip from serverTimeMillis, then requests schedules starting 86400000 ms
     * (one day) later, so the request starts on the same day as the strip's first entry.
     */
    private void onTimestampLoaded() {
        buildWeekDates();

        // 使用下一天的时间戳, 请求七天的排班数据

        long joinServerTime = 86400000 + serverTimeMillis;
        loadShiftCases(joinServerTime);
    }

    /**
     * Registers taps for see-more, rules, back and collect, and a scroll listener that fades the
     * title bar in as the header scrolls away.
     */
    private void bindListeners() {
        seeMoreLayout.setOnClickListener(this);
        rulerView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While firstVisibleItem is 0 the header is child 0, and its top turns negative as
                // the list scrolls up.
                View c = view.getChildAt(0);
                RegistrationOfflineDoctorDetailUI act = RegistrationOfflineDoctorDetailUI.this;
                Drawable back_bg_selector = act.getResources().getDrawable(R.drawable.back_bg_selector);
                Drawable ic_common_collect_cancel_black = act.getResources().getDrawable(R.drawable.ic_common_collect_cancel_black);
                Drawable ic_actionbar_back_normal_white = act.getResources().getDrawable(R.drawable.ic_actionbar_back_normal_white);
                Drawable ic_common_collect_cancel_white = act.getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
                Drawable ic_common_collect_success = act.getResources().getDrawable(R.drawable.ic_common_collect_success);

                if (firstVisibleItem == 0 && c != null) {
                    int top = c.getTop();
                    int height = docContainer.getHeight();
                    float offset = height * 0.6f;
                    // alpha works out to -top / offset. Example: docContainer 500 px high gives
                    // offset 300; top -150 gives 0.5, top -300 gives 1, and further scrolling
                    // passes 1, which the next branch clamps.
                    float alpha = 1 - (top + offset) / offset;
                    // From half opacity on, the dark back and collect icons are used so they stay
                    // visible on the bar; below it the white ones.
                    if (alpha >= 0.5) {
                        alpha = alpha >= 1 ? 1f : alpha;
                        updateActionIcons(back_bg_selector, ic_common_collect_cancel_black, ic_common_collect_success);
                    } else {
                        updateActionIcons(ic_actionbar_back_normal_white, ic_common_collect_cancel_white, ic_common_collect_success);
                    }
                    titleBar.setAlpha(alpha);
                } else {
                    titleBar.setAlpha(1f);
                    updateActionIcons(back_bg_selector, ic_common_collect_cancel_black, ic_common_collect_success);
                }
            }
        });
    }

    /**
     * Picks the collect icon from collectionState: the success icon when collected, otherwise the
     * given uncollected icon, which callers pass as black or white to match the bar.
     */
    private void updateActionIcons(Drawable back_bg_selector, Drawable ic_common_collect_cancel_black, Drawable ic_common_collect_success) {
        if (collectionState == 1) {
            setBarIcons(back_bg_selector, ic_common_collect_success);
        } else {
            setBarIcons(back_bg_selector, ic_common_collect_cancel_black);
        }
    }

    private void setBarIcons(Drawable back, Drawable collection) {
        backButton.setImageDrawable(back);
        collectionButton.setImageDrawable(collection);
    }

    /**
     * @param serverTime 请求的起始时间戳
     */
    private void loadShiftCases(long serverTime) {
        // The range runs from serverTime to serverTime plus seven days, both as yyyyMMdd;
        // onTimestampLoaded passes tomorrow, so with today as day D the request covers D+1 to D+8.
        // The seven-day product, 604800000, still fits in an int.
        String beginDay = dayFormat.format(serverTime);
        String endDay = dayFormat.format(serverTime + 24 * 60 * 60 * 1000 * 7);
        String extendMsg = expertInfo.getExtendMsg();
        String hospotalId = hospitalInfo.getId();
        String deptId = departmentInfo.getId();
        String doctorId = expertInfo.getId();
        hospitalManager.getShiftCaseList(hospotalId, deptId, doctorId, beginDay, endDay, extendMsg,
                new cn.velmeria.health.old.task.OnResultListener<List<ShiftCaseList>>() {
                    @Override
                    public void onResult(int resultCode, List<ShiftCaseList> shiftCaseList) {
                        // Order matters: the map must be filled before updateWeekFlags picks a
                        // day, showSelectedDay reads that choice, and bindExpertInfo gives the
                        // same index and flags to the date adapter.
                        if (resultCode == 0) {
                            classifyShiftCases(shiftCaseList);
                            updateWeekFlags();
                            showSelectedDay();
                            contentContainer.setVisibility(View.VISIBLE);
                            bindExpertInfo();
                        } else {
                            showToast(R.string.net_error);
                            finish();
                        }

                        // Runs in both branches, closing the dialog opened in fetchServerTime.
                        dismissIndeterminateProgressDialog();
                    }
                });
    }

    /**
     * Shows the sessions of the chosen day, or the empty state with a cleared list when no day is
     * chosen or the day has no schedules.
     */
    private void showSelectedDay() {
        String selectedDay = getSelectedDate();
        ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(selectedDay);
        if (TextUtils.isEmpty(selectedDay) || classifyShiftCase == null) {
            showEmptyState(true);
            offlineAdapter.setData(new ArrayList<ShiftCaseList>());
            return;
        }
        // The adapter receives the hospital, department, doctor and server time before a tab's
        // select() puts a list into it.
        offlineAdapter.sendInfos(hospitalInfo, departmentInfo, expertInfo, serverTimeMillis);
        bindNoonTabs(classifyShiftCase, selectedDay);
    }

    /**
     * Maps 0 to 6 onto dateDay1 to dateDay7; any other index, -1 included, yields an empty string,
     * which no map key matches.
     */
    private String getSelectedDate() {
        String result;
        switch(selectedDayIndex){
            case 0:
                result = dateDay1;
                break;
            case 1:
                result = dateDay2;
                break;
            case 2:
                result = dateDay3;
                break;
            case 3:
                result = dateDay4;
                break;
            case 4:
                result = dateDay5;
                break;
            case 5:
                result = dateDay6;
                break;
            case 6:
                result = dateDay7;
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Counts which of the four session lists exist for the day and hands off to the builder for
     * that many tabs; e.g. morning plus all-day gives count 2 and buildTwoNoonTabs.
     */
    private void bindNoonTabs(ClassifyShiftCase c, String day) {
        List<ShiftCaseList> morning = c.getOfflineChild("morning");
        List<ShiftCaseList> afternoon = c.getOfflineChild("afternoon");
        List<ShiftCaseList> night = c.getOfflineChild("night");
        List<ShiftCaseList> allDay = c.getOfflineChild("allDay");
        // Each count from one to four leads to a builder below.
        int count = morning != null ? 1 : 0;
        count += afternoon != null ? 1 : 0;
        count += night != null ? 1 : 0;
        count += allDay != null ? 1 : 0;
        // Old tabs are removed first, because each builder only appends views.
        noonContainer.removeAllViews();
        if (count == 0) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
            if (count == 1) {
                buildOneNoonTab(day);
            } else if (count == 2) {
                buildTwoNoonTabs(day);
            } else if (count == 3) {
                buildThreeNoonTabs(day);
            } else if (count == 4) {
                buildFourNoonTabs(day);
            }
        }
    }

    /**
     * Rebuilds shiftCaseMap from the server list. Entries with a registration total of zero or
     * less are dropped, so a date that has only such entries gets no key and later counts as a day
     * without schedules.
     */
    private void classifyShiftCases(List<ShiftCaseList> list) {
        int size = list.size();
        shiftCaseMap.clear();
        for (int i = 0; i < size; i++) {
            ShiftCaseList shiftCaseList = list.get(i);
            if (shiftCaseList.getRegTotal() <= 0) {
                continue;
            }
            String shiftDate = shiftCaseList.getShiftDate();
            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(shiftDate);
            if (classifyShiftCase == null) {
                classifyShiftCase = new ClassifyShiftCase();
                shiftCaseMap.put(shiftDate, classifyShiftCase);
            }
            classifyShiftCase.addOfflineChild(shiftCaseList);
        }
    }

    /**
     * Draws the profile and hands the week data to the date adapter. The back icon starts white,
     * matching the transparent bar at the top of the list, and the collect icon is white unless
     * collectionState is 1.
     */
    private void bindExpertInfo() {
        setBarIcons(getResources().getDrawable(R.drawable.ic_actionbar_back_normal_white),
                collectionState == 1
                        ? getResources().getDrawable(R.drawable.ic_common_collect_success)
                        : getResources().getDrawable(R.drawable.ic_common_collect_cancel_white));

        CommonUtils.showAvatar(avatarView, expertInfo.getExpertPhoto());
        nameView.setText(expertInfo.getName());
        // Both title and department empty hides the line; one empty shows the other alone through
        // concatenation; both present go through the formatted string resource.
        if (expertInfo.getJobTitle().equals("") && expertInfo.getHdeptName().equals("")) {
            deptView.setVisibility(View.GONE);
        } else {
            deptView.setVisibility(View.VISIBLE);
            if (expertInfo.getJobTitle().equals("") || expertInfo.getHdeptName().equals("")) {
                deptView.setText(expertInfo.getJobTitle() + expertInfo.getHdeptName());
            } else {
                deptView.setText(getString(R.string.video_doctor_detail_dept_title,
                        expertInfo.getJobTitle(), expertInfo.getHdeptName()));
            }
        }
        hospitalView.setText(hospitalInfo.getName());
        introView.setGoodAtContent(expertInfo.getSpecialties());
        introView.setIntroductionContent(expertInfo.getIntroduction());
        introView.showArrowState();
        // The date adapter gets the dates, the highlighted position and the per-day flags
        // together, after updateWeekFlags has set the last two.
        dateAdapter.setData(weekDates);
        dateAdapter.setLastPosition(selectedDayIndex);
        dateAdapter.setIsShiftData(shiftFlags);
    }

    /**
     * Decides selectedDayIndex and rebuilds shiftFlags. A previously chosen day is kept only if it
     * still has schedules; otherwise the first day with schedules wins. Example: schedules on days
     * 3 and 5 only give flags [0,0,1,0,1,0,0] and index 2.
     */
    private void updateWeekFlags() {
        long curDayMills;
        String tomorrow = getSelectedDate();
        if (shiftCaseMap.get(tomorrow) == null) {
            selectedDayIndex = -1;
        }

        shiftFlags.clear();
        // Day i is server time plus i days, the same arithmetic as buildWeekDates, so flag i-1
        // lines up with dateDay i.
        for (int i = 1; i <= 7; i++) {
            curDayMills = serverTimeMillis + ((long) i) * 24 * 60 * 60 * 1000;
            String currentDay = dayFormat.format(curDayMills);
            if (shiftCaseMap.get(currentDay) == null) {
                shiftFlags.add(0);
            } else {
                shiftFlags.add(1);
                if (selectedDayIndex == -1) {
                    selectedDayIndex = i - 1;
                }
            }
        }
    }

    /**
     * weekClickListener is a field initialised when the activity object is constructed, so it
     * already exists when passed to the adapter here.
     */
    private void initAdapters() {
        dateAdapter = new DoctorDetailDateAdapter(getContext(), weekClickListener);
        offlineAdapter = new RegistrationOfflineAdapter(getActivity());
        listView.setAdapter(offlineAdapter);
        weekGrid.setAdapter(dateAdapter);
    }

    /**
     * Reads the three parcels under fixed keys and calls finish when any is missing;
     * collectionState and the bar title come from the doctor parcel.
     */
    private void readIntentExtras() {
        hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
        departmentInfo = getIntent().getParcelableExtra("key_department_info");
        expertInfo = getIntent().getParcelableExtra("key_doctor_info");
        if (hospitalInfo == null || departmentInfo == null || expertInfo == null) {
            finish();
            return;
        }
        collectionState = expertInfo.getIsCollection();
        titleBar.setTitleText(expertInfo.getName());
        if (TextUtils.isEmpty(expertInfo.getId()) || expertInfo.getId().equals("0")) {
            collectionButton.setVisibility(View.GONE);
        } else {
            collectionButton.setVisibility(View.VISIBLE);
        }
        collectionButton.setVisibility(View.GONE);
    }

    /**
     * Fills weekDates and dateDay1 to dateDay7 for days 1 to 7 after server time. The first day is
     * labelled with the tomorrow string; the rest get a weekday name from DateUtils.getWeeks
     * applied to their yyyyMMdd key.
     */
    private void buildWeekDates() {
        weekDates = new ArrayList<>();
        long curDayMills;
        for (int i = 1; i < 8; i++) {
            ShiftDateInfo weekDate = new ShiftDateInfo();
            String textWeek;
            String textDate;
            if (i == 1) {
                textWeek = getString(R.string.adapter_registration_detail_week_list_tomorrow);
                textDate = DateUtils.millisecondToDayOfMonth(serverTimeMillis + 86400000);
                dateDay1 = dayFormat.format(serverTimeMillis + 86400000);
            } else {
                // Example: i = 3 is server time plus 259200000 ms, stored as dateDay3 and shown at
                // grid position 2.
                curDayMills = serverTimeMillis + ((long) i) * 24 * 60 * 60 * 1000;
                textDate = DateUtils.millisecondToDayOfMonth(curDayMills);

                String currDay = dayFormat.format(curDayMills);
                textWeek = DateUtils.getWeeks(currDay);
                if (i == 2) {
                    dateDay2 = currDay;
                } else if (i == 3) {
                    dateDay3 = currDay;
                } else if (i == 4) {
                    dateDay4 = currDay;
                } else if (i == 5) {
                    dateDay5 = currDay;
                } else if (i == 6) {
                    dateDay6 = currDay;
                } else if (i == 7) {
                    dateDay7 = currDay;
                }
            }

            weekDate.setDate(textDate);
            weekDate.setWeek(textWeek);
            weekDates.add(weekDate);
        }
    }

    /**
     * Header and footer are inflated with the list as parent only for layout params, then attached
     * as list header and footer.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.registration_detail_lv);
        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.layout_registration_gz_doctor_detail_header, listView, false);
        View foot = inflater.inflate(R.layout.layout_registration_gz_doctor_detail_footer, listView, false);
        listView.addHeaderView(header);
        listView.addFooterView(foot);
    }

    /**
     * Builds three tabs for a day with three of the four sessions. Tab names decide which list
     * select() shows, so each name must match the session whose count it carries.
     */
    private void buildThreeNoonTabs(String day) {
        noonTabs.clear();
        int regTotal;
        for (int i = 0; i < 3; i++) {
            regTotal = 0;
            NoonSessionTab noonDepartment = new NoonSessionTab();
            String tabName = "";

            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(day);
            List<ShiftCaseList> morning = classifyShiftCase.getOfflineChild("morning");
            List<ShiftCaseList> afternoon = classifyShiftCase.getOfflineChild("afternoon");
            List<ShiftCaseList> night = classifyShiftCase.getOfflineChild("night");
            List<ShiftCaseList> allDay = classifyShiftCase.getOfflineChild("allDay");
            // Names and counts are filled when morning, afternoon and night are all present, or
            // when two of them are present together with the all-day list, which is then last.
            if (morning != null && afternoon != null && night != null) {
                if (i == 0) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = morning.get(0).getRegTotal();
                } else if (i == 1) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = afternoon.get(0).getRegTotal();
                } else if (i == 2) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = night.get(0).getRegTotal();
                }
            } else if (allDay != null) {
                // Trace with afternoon, night and all-day present: i = 0 has no morning and is not
                // 1, so the afternoon branch names it; i = 1 takes night; i = 2 takes all-day.
                if (i == 2) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_four);
                    regTotal = allDay.get(0).getRegTotal();
                } else if (i == 0 && morning != null) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = morning.get(0).getRegTotal();
                } else if (i == 1 && night != null) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = night.get(0).getRegTotal();
                } else if (afternoon != null) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = afternoon.get(0).getRegTotal();
                }
            }

            // Each tab shows the registration total of the first schedule in its session list.
            noonDepartment.bind(day, tabName, i, regTotal);
            noonTabs.add(noonDepartment);

            // Weight 1 on every tab splits the container's spare width evenly among them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            noonContainer.addView(noonDepartment.itemView, params);
            // The first tab starts selected, which also fills the list through select().
            if (i == 0) {
                noonDepartment.select();
                selectedNoonIndex = 0;
            }
        }
    }

    /**
     * Reached from bindNoonTabs only when all four session lists were found, so every
     * getOfflineChild call here returns a list; keys and names are parallel arrays in tab order.
     */
    private void buildFourNoonTabs(String day) {
        String[] keys = {"morning", "afternoon", "night", "allDay"};
        int[] names = {R.string.adapter_registration_detail_week_noon_one,
                R.string.adapter_registration_detail_week_noon_two,
                R.string.adapter_registration_detail_week_noon_three,
                R.string.adapter_registration_detail_week_noon_four};
        noonTabs.clear();
        ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(day);
        for (int i = 0; i < 4; i++) {
            NoonSessionTab noonDepartment = new NoonSessionTab();
            noonDepartment.bind(day, getString(names[i]), i,
                    classifyShiftCase.getOfflineChild(keys[i]).get(0).getRegTotal());
            noonTabs.add(noonDepartment);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            noonContainer.addView(noonDepartment.itemView, params);
            if (i == 0) {
                noonDepartment.select();
                selectedNoonIndex = 0;
            }
        }
    }

    /**
     * Builds two tabs for a day with exactly two sessions; every pair of the four sessions meets
     * one of the branches below.
     */
    private void buildTwoNoonTabs(String day) {
        int regTotal;
        noonTabs.clear();
        for (int i = 0; i < 2; i++) {
            regTotal = 0;
            NoonSessionTab noonDepartment = new NoonSessionTab();
            String tabName = "";

            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(day);
            List<ShiftCaseList> morning = classifyShiftCase.getOfflineChild("morning");
            List<ShiftCaseList> afternoon = classifyShiftCase.getOfflineChild("afternoon");
            List<ShiftCaseList> night = classifyShiftCase.getOfflineChild("night");
            List<ShiftCaseList> allDay = classifyShiftCase.getOfflineChild("allDay");
            // The pairs are checked in the order morning+afternoon, morning+night,
            // afternoon+night, and then any one of them with the all-day list second.
            if (morning != null && afternoon != null) {
                if (i == 0) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = morning.get(0).getRegTotal();
                } else {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = afternoon.get(0).getRegTotal();
                }
            } else if (morning != null && night != null) {
                if (i == 0) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = morning.get(0).getRegTotal();
                } else {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = night.get(0).getRegTotal();
                }
            } else if (afternoon != null && night != null) {
                if (i == 0) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = afternoon.get(0).getRegTotal();
                } else {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = night.get(0).getRegTotal();
                }
            } else if (allDay != null) {
                // Trace with afternoon and all-day present: none of the earlier pairs match, so i
                // = 0 falls through to the afternoon branch and i = 1 gets the all-day tab.
                if (i == 1) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_four);
                    regTotal = allDay.get(0).getRegTotal();
                } else if (morning != null) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_one);
                    regTotal = morning.get(0).getRegTotal();
                } else if (afternoon != null) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_two);
                    regTotal = afternoon.get(0).getRegTotal();
                } else if (night != null) {
                    tabName = getString(R.string.adapter_registration_detail_week_noon_three);
                    regTotal = night.get(0).getRegTotal();
                }
            }

            noonDepartment.bind(day, tabName, i, regTotal);
            noonTabs.add(noonDepartment);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            noonContainer.addView(noonDepartment.itemView, params);
            if (i == 0) {
                noonDepartment.select();
                selectedNoonIndex = 0;
            }
        }
    }

    /**
     * Builds the single tab for a day with one session, checking morning, afternoon, night and
     * all-day in that order.
     */
    private void buildOneNoonTab(String day) {
        int regTotal = 0;
        NoonSessionTab noonDepartment = new NoonSessionTab();
        String tabName = "";
        noonTabs.clear();

        ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(day);
        List<ShiftCaseList> morning = classifyShiftCase.getOfflineChild("morning");
        List<ShiftCaseList> afternoon = classifyShiftCase.getOfflineChild("afternoon");
        List<ShiftCaseList> night = classifyShiftCase.getOfflineChild("night");
        List<ShiftCaseList> allDay = classifyShiftCase.getOfflineChild("allDay");
        if (morning != null) {
            tabName = getString(R.string.adapter_registration_detail_week_noon_one);
            regTotal = morning.get(0).getRegTotal();
        } else if (afternoon != null) {
            tabName = getString(R.string.adapter_registration_detail_week_noon_two);
            regTotal = afternoon.get(0).getRegTotal();
        } else if (night != null) {
            tabName = getString(R.string.adapter_registration_detail_week_noon_three);
            regTotal = night.get(0).getRegTotal();
        } else if (allDay != null) {
            tabName = getString(R.string.adapter_registration_detail_week_noon_four);
            regTotal = allDay.get(0).getRegTotal();
        }

        noonDepartment.bind(day, tabName, 0, regTotal);
        noonTabs.add(noonDepartment);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        noonContainer.addView(noonDepartment.itemView, params);
        noonDepartment.select();
        selectedNoonIndex = 0;
    }

    /**
     * Shows the see-more control only for lists longer than 12 entries; an empty list switches to
     * the empty state instead.
     */
    private void updateSeeMore(List<ShiftCaseList> shiftCaseLists) {
        if (shiftCaseLists.size() == 0) {
            showEmptyState(true);
        } else if (shiftCaseLists.size() > 12) {
            seeMoreLayout.setVisibility(View.VISIBLE);
        } else {
            seeMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tap handler for the views registered in bindListeners; ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration_detail_back:
                finish();
                break;
            case R.id.registration_detail_collection:
                onCollectionClick();
                break;
            case R.id.registration_detail_see_ruler_btn:
                // Opens the rule page in the in-app browser only when the doctor carries a
                // non-empty rule URL.
                String rule = expertInfo.getRuleWeb();
                if (rule != null && !TextUtils.isEmpty(rule)) {
                    Intent intent = new Intent(getActivity(), BrowserUI.class);
                    intent.putExtra(BrowserUI.URL_NAME, rule);
                    intent.putExtra(BrowserUI.TITLE, getString(R.string.activity_registration_detail_ruler));
                    intent.putExtra(BrowserUI.IS_USE_THIRD_BROWSER, false);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_DOCTOR_DETAIL && resultCode == RESULT_OK) {
            fetchServerTime();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Login comes first: a user who must log in is sent to login and nothing is toggled. Otherwise
     * collectionState chooses between removing and adding, and the listeners update icon and state
     * once the server answers.
     */
    private void onCollectionClick() {
        if (userManager.isNeedLogin()) {
            ActivitySwitcher.triggerLogin(getActivity(), -1);
            return;
        }
        if (expertInfo == null) {
            return;
        }
        showIndeterminateProgressDialog();
        if (collectionState == 1) {
            collectionManager.deleteDoctorFromCollection(3,
                    expertInfo.getId(),
                    expertInfo.getHospitalId(),
                    expertInfo.getHdeptId(),
                    cancelCollectListener);
        } else {
            collectionManager.addDoctorToCollection(3,
                    expertInfo.getId(),
                    expertInfo.getHospitalId(),
                    expertInfo.getHdeptId(),
                    collectListener);
        }
    }

    /**
     * On success shows the success icon, which is the same at any bar opacity, and records the
     * doctor as collected; the dialog from onCollectionClick closes either way.
     */
    private OnResultListener<Void> collectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int resultCode, Void nothing) {
            if (resultCode == 0) {
                showToast(getString(R.string.collect_success));
                Drawable drawable = getResources().getDrawable(R.drawable.ic_common_collect_success);
                collectionButton.setImageDrawable(drawable);
                collectionState = 1;
            } else {
                showToast(getString(R.string.collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };

    private OnResultListener<Void> cancelCollectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int resultCode, Void nothing) {
            if (resultCode == 0) {
                showToast(getString(R.string.cancle_collect_success));
                // Uses the same 0.5 opacity threshold as the scroll listener so the uncollected
                // icon matches the bar's current shade.
                Drawable drawable = titleBar.getAlpha() >= 0.5
                        ? getResources().getDrawable(R.drawable.ic_common_collect_cancel_black)
                        : getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
                collectionButton.setImageDrawable(drawable);
                collectionState = 0;
            } else {
                showToast(getString(R.string.cancle_collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };

    /**
     * Handles a tap on the week grid: the tapped position becomes the selected day, the grid
     * highlight moves and the day's tabs are rebuilt; a day without schedules shows the empty
     * state.
     */
    private DoctorDetailDateAdapter.OnWeekItemClickListener weekClickListener = new DoctorDetailDateAdapter.OnWeekItemClickListener() {
        @Override
        public void onWeekItemClick(int position) {
            selectedDayIndex = position;
            dateAdapter.setLastPosition(selectedDayIndex);
            showSelectedDay();
        }
    };

    /**
     * One session tab of the chosen day: it inflates its view, shows the session name with its
     * count, and on selection fills offlineAdapter with that session's list.
     */
    private class NoonSessionTab implements View.OnClickListener {
        View itemView;
        TextView label;
        View divider;
        int noonIndex;
        String dateKey;

        /**
         * Must run before the view is added, since it creates itemView; the first tab hides its
         * leading divider so dividers sit only between tabs.
         */
        void bind(String dateKey, String noonName, int index, int regTotal) {
            itemView = getLayoutInflater().inflate(R.layout.layout_doctor_detail_noon, noonContainer, false);
            label = (TextView) itemView.findViewById(R.id.item_layout_doctor_detail_noon);
            divider = itemView.findViewById(R.id.item_layout_doctor_detail_noon_divider);
            label.setText(getString(R.string.layout_registration_detail_morning, noonName, regTotal));
            noonIndex = index;
            this.dateKey = dateKey;
            if (index == 0) {
                divider.setVisibility(View.GONE);
            }
            label.setOnClickListener(this);
        }

        /**
         * Finds the list to show by testing which session name the label text contains, checked in
         * the order morning, afternoon, night, all-day; the first match wins.
         */
        private void select() {
            label.setTextColor(getResources().getColor(R.color.audio_doctor_department_left_selected));
            String curLable = label.getText().toString();
            ClassifyShiftCase classifyShiftCase = shiftCaseMap.get(dateKey);
            List<ShiftCaseList> morning = classifyShiftCase.getOfflineChild("morning");
            List<ShiftCaseList> afternoon = classifyShiftCase.getOfflineChild("afternoon");
            List<ShiftCaseList> night = classifyShiftCase.getOfflineChild("night");
            List<ShiftCaseList> allday = classifyShiftCase.getOfflineChild("allDay");
            if (curLable.contains(getString(R.string.adapter_registration_detail_week_noon_one))) {
                offlineAdapter.setData(morning);
                updateSeeMore(morning);
            } else if (curLable.contains(getString(R.string.adapter_registration_detail_week_noon_two))) {
                offlineAdapter.setData(afternoon);
                updateSeeMore(afternoon);
            } else if (curLable.contains(getString(R.string.adapter_registration_detail_week_noon_three))) {
                offlineAdapter.setData(night);
                updateSeeMore(night);
            } else if (curLable.contains(getString(R.string.adapter_registration_detail_week_noon_four))) {
                // A missing all-day list becomes empty, so updateSeeMore gets a list and shows the
                // empty state.
                if (allday == null) {
                    allday = new ArrayList<>();
                }
                offlineAdapter.setData(allday);
                updateSeeMore(allday);
            }
        }

        private void deselect() {
            label.setTextColor(getResources().getColor(R.color.audio_doctor_department_left_unselected));
        }

        /**
         * Deselects the tab at selectedNoonIndex before selecting this one and only then records
         * this tab's index; positions in noonTabs equal tab indexes because builders add tabs in
         * index order.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_layout_doctor_detail_noon) {
                noonTabs.get(selectedNoonIndex).deselect();
                select();
                selectedNoonIndex = noonIndex;
            }
        }

    }
}
