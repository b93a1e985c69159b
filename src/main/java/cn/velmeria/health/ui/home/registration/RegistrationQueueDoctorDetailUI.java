/*
 * Shows one doctor's registration detail: a header with the doctor's profile, a seven-day date
 * strip, and a paged list of open queue slots for the chosen day, split into morning and afternoon
 * tabs. onCreate reads the hospital, department and doctor from the intent, sets up both adapters
 * and fetches the server timestamp. Only after that timestamp arrives does initData build the
 * dates, the per-day flags and the first day's request, because all three count days from
 * serverTimeMillis. Each shift-list response is split at 12:00 into morningList and afternoonList,
 * which feed the session tabs and the paging. The list's scroll listener fades the title bar in
 * and swaps the back and collection icons to match.
 */
package cn.velmeria.health.ui.home.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import cn.velmeria.health.entity.registration.ExtendInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.QueueShiftCaseList;
import cn.velmeria.health.entity.registration.ShiftDateInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.manager.registration.GetQueueShiftCaseList;
import cn.velmeria.health.manager.registration.GetServerTimestamp;
import cn.velmeria.health.manager.registration.RegistrationManager;
import cn.velmeria.health.ui.adapter.DoctorDetailDateAdapter;
import cn.velmeria.health.ui.adapter.RegistrationQueueAdapter;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegistrationQueueDoctorDetailUI extends BaseActivity implements View.OnClickListener {
    /**
     * Values of selectedSession; the "see more" handler pages only the first two, since the
     * evening case always shows an empty list.
     */
    private static final int SESSION_MORNING = 1;
    private static final int SESSION_AFTERNOON = 2;
    private static final int SESSION_EVENING = 3;
    @FindViewById(R.id.registration_detail_title)
    private HActionBar titleBar; //标题
    /**
     * Looked up by hand in initListHeaderFooter rather than injected, because it needs its header
     * and footer added before initAdapters sets its adapter.
     */
    private ListView listView;
    @FindViewById(R.id.registration_detail_avatar)
    private AsyncImageView avatarView;//头像
    @FindViewById(R.id.registration_detail_name)
    private TextView nameView; //名字
    @FindViewById(R.id.registration_detail_dept)
    private TextView deptView; //科室
    @FindViewById(R.id.registration_detail_hospital)
    private TextView hospitalView; //医院名称
    @FindViewById(R.id.registration_detail_good_at_and_intro)
    private DoctorIntroView introView;
    @FindViewById(R.id.registration_detail_see_ruler_btn)
    private TextView ruleButton; //查看规则
    @FindViewById(R.id.registration_detail_scheduling_week_list)
    private GridView weekGrid; //每周显示
    @FindViewById(R.id.registration_detail_scheduling_see_more)
    private ProportionLayout seeMoreLayout; //查看更多
    @FindViewById(R.id.registration_detail_scheduling_week_noon)
    private LinearLayout noonContainer;
    @FindViewById(R.id.registration_detail_scheduling_list_empty)
    private LinearLayout emptyLayout;
    @FindViewById(R.id.registration_detail_scheduling_week_progress)
    private LinearLayout weekProgressLayout;
    @FindViewById(R.id.registration_detail_container)
    private LinearLayout contentLayout;
    @FindViewById(R.id.registration_detail_scheduling_noon_divider)
    private View noonDivider;
    @FindViewById(R.id.registration_detail_scheduling_update_tip)
    private TextView updateTipView;
    @FindViewById(R.id.registration_detail_doc_container)
    private RelativeLayout docContainer;
    @FindViewById(R.id.registration_detail_back)
    private ImageView backButton;
    @FindViewById(R.id.registration_detail_collection)
    private ImageView collectionButton;
    private RegistrationQueueAdapter queueAdapter;

    private ExpertInfo doctorInfo;//从上一个界面传过来的医生信息
    private HospitalInfo hospitalInfo;//从上一个界面传过来的医院信息
    private DepartmentInfo departmentInfo;//从上一个界面传过来的科室信息
    /**
     * Millisecond timestamp of the "Y" day to preselect, taken from the intent (0 when absent).
     * loadServerTime fills it with server time when the department's isTime is 1 and nothing was
     * passed, and loadSelectedDay prefers this day over others.
     */
    private long timeYesTimestamp;

    private List<ShiftDateInfo> weekDates;
    private DoctorDetailDateAdapter weekAdapter;

    /**
     * SESSION_MORNING, SESSION_AFTERNOON or SESSION_EVENING, set by SessionHolder.select and read
     * by the "see more" click to know which list to page.
     */
    private int selectedSession;
    /**
     * Number of 12-row pages shown for the selected session; set to 1 by select only when the list
     * has more than 12 rows, and raised by each "see more" click.
     */
    private int pageIndex;
    /**
     * 1 means the doctor is collected, anything else means not; it starts from the intent's doctor
     * and changes only in the two collection callbacks.
     */
    private int collectState;

    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private RegistrationManager registrationManager;
    @HApplication.Manager
    private UserCollectionDoctorManager collectionManager;

    @FindViewById(R.id.status_bar)
    private MyStatusBar statusBar;

    private List<QueueShiftCaseList> morningList = new ArrayList<>();//上午时段数据
    private List<QueueShiftCaseList> afternoonList = new ArrayList<>();//下午时段数据
    /**
     * Index into the seven-day strip, 0 being today; -1 until loadSelectedDay or a week click
     * picks a day.
     */
    private int selectedWeekIndex = -1;//选中的星期数
    /**
     * Index into noonHolders of the highlighted tab; SessionHolder.onClick reads it to deselect
     * the old tab, so it must always point at an existing holder.
     */
    private int selectedNoonIndex = -1;//选中的时段

    private List<SessionHolder> noonHolders = new ArrayList<>();//保存时段视图

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    /**
     * One flag per shown day from today on, 1 when the day has numbers and 0 otherwise;
     * buildShiftFlags pads it to at least seven entries, and the week adapter and loadSelectedDay
     * read it by day index.
     */
    private List<Integer> shiftFlags = new ArrayList<>(7); //判断星期排班的变量
    /**
     * True while a loadDayQueue request is running; week clicks are ignored until its callback
     * clears it, so only one day request is out at a time.
     */
    private boolean loadingWeek = false;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Child 0 is the list's first visible row, which is the header while firstVisibleItem
            // is 0, so its top tells how far the header has scrolled up.
            View firstView = absListView.getChildAt(0);

            Drawable backDrawable = getResources().getDrawable(R.drawable.back_bg_selector);
            Drawable collectDrawable = getResources().getDrawable(R.drawable.ic_common_collect_cancel_black);
            Drawable backWhiteDrawable = getResources().getDrawable(R.drawable.ic_actionbar_back_normal_white);
            Drawable collectCancelDrawable = getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
            Drawable collectSuccessDrawable  = getResources().getDrawable(R.drawable.ic_common_collect_success);
            //listview可见并可获取子view时
            if (firstVisibleItem == 0 && firstView != null) {
                int top = firstView.getTop();
                float halfHeight = docContainer.getHeight() * 0.6F;

                //当前最高高度为1，减为0时，为完全不可见状态
                float titleTranslucent = 1.0F - (top + halfHeight) / halfHeight;

                //设置按钮背景图片
                if (titleTranslucent >= 0.5) { //背景不透明
                    // Values below 1 pass through unchanged; the clamp only matters in this branch
                    // because values under 0.5 never reach 1.
                    titleTranslucent = titleTranslucent >= 1 ? 1 : titleTranslucent;

                    setCollectIcons(backDrawable, collectDrawable, collectSuccessDrawable);
                } else {
                    // Below half opacity the buttons sit over the dark header, so the white back
                    // icon and the white uncollected icon are used; a collected doctor keeps the
                    // same success icon either way.
                    setCollectIcons(backWhiteDrawable, collectCancelDrawable, collectSuccessDrawable);
                }

                titleBar.setAlpha(titleTranslucent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBar.setAlpha(titleTranslucent);
                }
            } else {
                titleBar.setAlpha(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    statusBar.setAlpha(1);
                }

                setCollectIcons(backDrawable, collectDrawable, collectSuccessDrawable);
            }
        }
    };

    //服务器时间(毫秒)
    private long serverTimeMillis = 0;

    private OnResultListener<Void> collectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int code, Void info) {
            // On success the state becomes 1 and the success icon is shown; the progress dialog
            // from onCollectClick is closed whatever the code.
            if (code == 0) {
                showToast(getString(R.string.collect_success));
                collectState = 1;
                Drawable collectDrawable = getResources().getDrawable(R.drawable.ic_common_collect_success);
                collectionButton.setImageDrawable(collectDrawable);
            } else {
                showToast(getString(R.string.collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };

    //取消收藏回调
    private OnResultListener<Void> cancelCollectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int code, Void info) {
            if (code == 0) {
                showToast(getString(R.string.cancle_collect_success));
                collectState = 0;

                Drawable collectDrawable;
                // Uses the same 0.5 alpha threshold as the scroll listener, so the uncollected
                // icon matches whichever background the bar currently shows.
                if (titleBar.getAlpha() >= 0.5) {
                    collectDrawable = getResources().getDrawable(R.drawable.ic_common_collect_cancel_black);
                } else {
                    collectDrawable = getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
                }

                collectionButton.setImageDrawable(collectDrawable);
            } else {
                showToast(getString(R.string.cancle_collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };

    private DoctorDetailDateAdapter.OnWeekItemClickListener weekClickListener = new DoctorDetailDateAdapter.OnWeekItemClickListener() {
        @Override
        public void onWeekItemClick(int dayOfWeek) {
            // A click made while a day is loading is dropped entirely, so neither the highlighted
            // day nor selectedWeekIndex changes.
            if (loadingWeek) {
                return;
            }
            selectedWeekIndex = dayOfWeek;
            weekAdapter.setLastPosition(selectedWeekIndex);

            loadDayQueue(dayOfWeek);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_gz_doctor_detail);
        // Runs before ViewInjecter.inject and before initAdapters, so the header and footer are
        // attached before the adapter is set.
        initListHeaderFooter();
        ViewInjecter.inject(this);
        // Below Android M the status bar gets a solid color; from M on its alpha follows the
        // scroll listener instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusBar.setBackgroundColor(getResources().getColor(R.color.status_bar_bg));
        }
        // Missing hospital, department or doctor extras close the screen before any adapter,
        // request or listener is set up.
        if (readIntentExtras()) {
            initAdapters();
            loadServerTime();
            bindListeners();
        } else {
            //打开界面参数错误
            finish();
        }
    }

    private void loadServerTime() {
        // The dialog shown here is closed by whichever branch of loadSelectedDay finishes, or
        // right below on failure.
        showIndeterminateProgressDialog();

        new GetServerTimestamp(new cn.velmeria.health.old.task.OnResultListener<String>() {
            @Override
            public void onResult(int code, String timestamp) {
                if (code == 0 && !TextUtils.isEmpty(timestamp)) {
                    // The server sends seconds; multiplying by 1000 gives milliseconds, so "100"
                    // becomes 100000. A response that is not a number makes Long.parseLong throw
                    // inside this callback.
                    serverTimeMillis = Long.parseLong(timestamp) * 1000;
                    //科室isTime为1且未传入Y日时间戳时，以服务器时间为Y日的时间戳
                    if (departmentInfo != null && departmentInfo.getIsTime() == 1) {
                        // An explicit Y-day timestamp from the intent is kept; server time is only
                        // a default.
                        if (timeYesTimestamp == 0) {
                            timeYesTimestamp = serverTimeMillis;
                        }
                    }
                    //获取到网络时间后再初始化数据
                    initData();
                } else {
                    // Without server time no date can be built, so the screen closes instead of
                    // showing data.
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.net_error);
                    finish();
                }
            }
        }).execute();
    }

    /**
     * Order matters: the week dates and flags must exist before loadSelectedDay, which reads
     * shiftFlags and later passes both lists to the week adapter through bindDoctorInfo.
     */
    private void initData() { //获取服务器时间后的数据初始化
        queueAdapter.sendInfos(hospitalInfo, departmentInfo, doctorInfo, serverTimeMillis);

        buildWeekDates();
        buildShiftFlags();

        loadSelectedDay();
    }

    private void bindListeners() {
        seeMoreLayout.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        listView.setOnScrollListener(scrollListener);
        backButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
    }

    /**
     * Picks the collected or uncollected icon from collectState while letting the caller choose
     * the dark or white set.
     */
    private void setCollectIcons(Drawable backDrawable, Drawable collectDrawable, Drawable collectSuccessDrawable) {
        if (collectState == 1) {
            setActionIcons(backDrawable, collectSuccessDrawable);
        } else {
            setActionIcons(backDrawable, collectDrawable);
        }
    }

    private void setActionIcons(Drawable backDrawable, Drawable collectDrawable) {
        backButton.setImageDrawable(backDrawable);
        collectionButton.setImageDrawable(collectDrawable);
    }

    //读取上一个界面传过来的数据信息
    private boolean readIntentExtras() {
        // All four extras use fixed keys that the opening screen must supply; the timestamp
        // defaults to 0.
        hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
        departmentInfo = getIntent().getParcelableExtra("key_department_info");
        doctorInfo = getIntent().getParcelableExtra("key_doctor_info");
        timeYesTimestamp = getIntent().getLongExtra("key_time_yes_timestamp", 0);
        if (hospitalInfo == null || departmentInfo == null || doctorInfo == null) {
            return false;
        }

        //设置收藏状态
        collectState = doctorInfo.getIsCollection();
        // collectState and the title are set before the null check result is used elsewhere, but
        // after it passes, so doctorInfo is known to be non-null here.
        titleBar.setTitleText(doctorInfo.getName());
        if (TextUtils.isEmpty(doctorInfo.getId()) || doctorInfo.getId().equals("0")) {
            collectionButton.setVisibility(View.GONE);
        } else {
            collectionButton.setVisibility(View.VISIBLE);
        }
        // This last call wins, so the collection button ends up hidden whatever the id check above
        // decided.
        collectionButton.setVisibility(View.GONE);//隐藏收藏按钮
        return true;
    }

    //创建一周七天的日期和星期
    private void buildWeekDates() {
        weekDates = new ArrayList<>();
        // Builds exactly seven entries, index 0 labeled as today. For i = 3 the offset is 3 *
        // 86,400,000 = 259,200,000 ms after server time; the largest, i = 6, is 518,400,000 and
        // fits in an int.
        for (int i = 0; i < 7; i++) {
            ShiftDateInfo info = new ShiftDateInfo();
            String week;
            String day;
            if (i == 0) {
                week = getString(R.string.adapter_registration_detail_week_list_today);
                day = DateUtils.millisecondToDayOfMonth(serverTimeMillis);
            } else {
                long offset = i * 24 * 60 * 60 * 1000;
                day = DateUtils.millisecondToDayOfMonth(serverTimeMillis + offset);
                // Day 0 uses the fixed "today" label, and later days take their weekday name from
                // the yyyyMMdd form of that day.
                week = DateUtils.getWeeks(dateFormat.format(serverTimeMillis + offset));
            }
            info.setDate(day);
            info.setWeek(week);
            weekDates.add(info);
        }
    }

    //创建星期对应的排班标识
    private void buildShiftFlags() {
        String currentDate = DateUtils.millisecondToDate(serverTimeMillis); //当前时间
        shiftFlags.clear();
        List<ExtendInfo> extendInfos = doctorInfo.getExtendInfos();
        boolean startAdding = false; //从当天起开始添加
        int date = 0;
        // Entries before today's date are skipped; once today's entry is found every following
        // entry is added in list order, so the flags assume extendInfos is sorted by date with one
        // entry per day.
        for (int i = 0; i < extendInfos.size(); i++) {
            ExtendInfo extendInfo = extendInfos.get(i);// 提取当天的信息
            if (!extendInfo.getDate().equals(currentDate) && !startAdding) { //跳过当天之前的日期
                continue;
            } else {
                startAdding = true; //已经找到当天，开始添加
            }
            date = extendInfo.getValue();
            // Both branches give the same result: a value of 1 or more adds flag 1, zero or
            // negative adds 0.
            if (departmentInfo.getIsTime() == 1) {
                DateUtils.millisecondToDate(timeYesTimestamp);
                if (date >= 1) { //大于0则是有号
                    shiftFlags.add(1);
                } else {
                    shiftFlags.add(0);
                }
            } else { //普通科室
                if (date >= 1) {
                    shiftFlags.add(1);
                } else {
                    shiftFlags.add(0);
                }
            }
        }
        // This pads the list to seven entries, one per day shown. Padded days get flag 0, the same
        // as a day without numbers. Five real entries get two padded 0s, and seven or more get none.
        switch (shiftFlags.size()) {
            // If no entry matches today, nothing was added and all seven days get flag 0, which
            // makes loadSelectedDay fall back to today.
            case 0:
                addEmptyShifts(7);
                break;
            case 1:
                addEmptyShifts(6);
                break;
            case 2:
                addEmptyShifts(5);
                break;
            case 3:
                addEmptyShifts(4);
                break;
            case 4:
                addEmptyShifts(3);
                break;
            case 5:
                addEmptyShifts(2);
                break;
            case 6:
                addEmptyShifts(1);
                break;
        }
    }

    /**
     * Appends count zeros to shiftFlags, one per day that has no extendInfos entry.
     */
    private void addEmptyShifts(int count) {
        for (int i = 0; i < count; i++) {
            shiftFlags.add(0);
        }
    }

    /**
     * Returns the proCode of the first extendInfos entry whose date equals the given date, or null
     * when none matches; callers treat null or empty as "no schedule for that day".
     */
    private String findProCode(String date) {
        for (ExtendInfo extendInfo : doctorInfo.getExtendInfos()) {
            if (date.equals(extendInfo.getDate())) {
                return extendInfo.getProCode();
            }
        }
        return null;
    }

    //创建加载数据适配器
    private void initAdapters() {
        // The week adapter reports taps back through weekClickListener; the queue adapter gets its
        // hospital, department, doctor and server time later in initData.
        weekAdapter = new DoctorDetailDateAdapter(getContext(), weekClickListener);
        weekGrid.setAdapter(weekAdapter);
        queueAdapter = new RegistrationQueueAdapter(getActivity());
        listView.setAdapter(queueAdapter);
    }
    /**
     * One session tab in noonContainer; holders are rebuilt for every shift list and kept in
     * noonHolders so a tap can clear the previous tab's highlight.
     */
    private class SessionHolder implements View.OnClickListener {
        View itemView;
        TextView textView;
        View divider;

        int index;

        /**
         * The label is formatted from the session name and its row count. Index 0 hides its
         * divider so the first tab has no leading line.
         */
        void bind(LayoutInflater inflater, String time, int index, int size) {
            itemView = inflater.inflate(R.layout.layout_doctor_detail_noon, noonContainer, false);
            textView = (TextView) itemView.findViewById(R.id.item_layout_doctor_detail_noon);
            divider = itemView.findViewById(R.id.item_layout_doctor_detail_noon_divider);
            textView.setText(getString(R.string.layout_registration_detail_morning, time, size));
            this.index = index;
            if (index == 0) {
                divider.setVisibility(View.GONE);
            }
            textView.setOnClickListener(this);
        }

        private void select() {
            textView.setTextColor(getResources().getColor(R.color.audio_doctor_department_left_selected));
            String str = textView.getText().toString();
            // The session is chosen by the label text: the morning name gives SESSION_MORNING,
            // the afternoon name gives SESSION_AFTERNOON, and anything else gives SESSION_EVENING
            // with an empty list.
            if (str.contains(getString(R.string.adapter_registration_detail_week_noon_one))) {
                selectedSession = SESSION_MORNING;
                //上午
                List<QueueShiftCaseList> days;
                // Only the first page of 12 rows is shown, and pageIndex starts at 1 for the
                // paging in onClick; with 12 or fewer rows the whole list is shown and "see more"
                // stays hidden.
                if (morningList.size() > 12) {
                    pageIndex = 1;
                    days = morningList.subList(0, 12);
                } else {
                    days = morningList;
                }
                queueAdapter.setData(days);
                updateSeeMore(morningList);

            } else if (str.contains(getString(R.string.adapter_registration_detail_week_noon_two))) {
                selectedSession = SESSION_AFTERNOON;
                //下午
                List<QueueShiftCaseList> days;
                if (afternoonList.size() > 12) {
                    days = afternoonList.subList(0, 12);
                    pageIndex = 1;
                } else {
                    days = afternoonList;
                }
                queueAdapter.setData(days);
                updateSeeMore(afternoonList);
            } else {
                // Any label that matches neither session name shows an empty list, which
                // updateSeeMore turns into the empty state.
                selectedSession = SESSION_EVENING;
                //晚上
                List<QueueShiftCaseList> days = new ArrayList<>();
                queueAdapter.setData(days);
                updateSeeMore(days);
            }
        }

        private void deselect() {
            textView.setTextColor(getResources().getColor(R.color.audio_doctor_department_left_unselected));
        }

        @Override
        public void onClick(View v) {
            //切换选中的时段
            if (v.getId() == R.id.item_layout_doctor_detail_noon) {
                // selectedNoonIndex must already point at a valid holder, which showSingleNoon or
                // showDoubleNoon guarantee by selecting tab 0 when they build the tabs.
                noonHolders.get(selectedNoonIndex).deselect();
                select();
                selectedNoonIndex = index;
            }
        }

    }

    //加载选中日期的排班
    private void loadDayQueue(int selectedWeekIndex) {
        // Clears the tabs, paging, empty view and rows first, so an old day's data never shows
        // while the new one loads.
        noonContainer.setVisibility(View.GONE);

        seeMoreLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        queueAdapter.setData(new ArrayList<QueueShiftCaseList>());

        // Days are counted from server time: selecting index 2 adds 172,800,000 ms and formats the
        // resulting date.
        long millisecondOfDay = serverTimeMillis + selectedWeekIndex * 24 * 60 * 60 * 1000;
        String date = DateUtils.millisecondToDate(millisecondOfDay);
        String hospitalId = hospitalInfo.getId();
        // This looks up the extendInfos entry with the selected date. A day with no entry shows
        // the empty state without sending a request.
        String hospitalDepartId = findProCode(date);
        if (hospitalDepartId == null) {
            showEmptyState(true);
            return;
        }
        String doctorId = doctorInfo.getId();
        String dDepartId = departmentInfo.getId();
        String deptExtLastTime = doctorInfo.getExtendMsg();

        weekProgressLayout.setVisibility(View.VISIBLE);
        noonDivider.setVisibility(View.GONE);
        updateTipView.setVisibility(View.GONE);
        // Set just before the request so further week taps are ignored until the callback clears
        // the flag.
        loadingWeek = true;
        new GetQueueShiftCaseList(date, hospitalId, hospitalDepartId, doctorId, dDepartId, deptExtLastTime, new cn.velmeria.health.old.task.OnResultListener<List<QueueShiftCaseList>>() {
            @Override
            public void onResult(int code, List<QueueShiftCaseList> queueShiftCaseLists) {
                // The flag and spinner are cleared before the code is checked, so a failed request
                // still lets the user pick another day; failure only shows a toast and leaves the
                // cleared list.
                loadingWeek = false;
                weekProgressLayout.setVisibility(View.GONE);
                if (code == 0) {
                    try {
                        showShiftList(queueShiftCaseLists);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(R.string.net_error);
                }
            }
        }).execute();
    }

    //首次加载选中日期的排班
    private void loadSelectedDay() {
        String date;
        String hospitalDepartId;
        // Only set when a week tap happened before this runs, as when onActivityResult reloads
        // after one.
        if (selectedWeekIndex != -1) {// 已有选中的日期
            long millisecondOfDay = serverTimeMillis + selectedWeekIndex * 24 * 60 * 60 * 1000; //当前时间相对于一开始的偏移
            date = DateUtils.millisecondToDate(millisecondOfDay);
            hospitalDepartId = findProCode(date);
        } else {
            //没有选中日期时，遇到Y日则选Y日，否则选最后一个有号的日期
            if (shiftFlags.contains(1)) {
                date = "";
                hospitalDepartId = "";
                String flaggedDate = "";
                // Walks the days in order and keeps the last day with flag 1. If a day matches the
                // Y day first, that day is taken and the loop stops, even when its flag is 0.
                // Example: flags 0,1,0,1,0,0,0 with no Y day in range selects index 3; a Y day at
                // index 2 with flag 0 selects index 2 with an empty proCode.
                for (int i = 0; i < shiftFlags.size(); i++) {
                    long millisecondOfDay = serverTimeMillis + i * 24 * 60 * 60 * 1000;
                    date = DateUtils.millisecondToDate(millisecondOfDay); //循环变量逐渐加大，相对偏移同样逐渐加大
                    if (DateUtils.millisecondToDate(timeYesTimestamp).equals(date)) { //如果现在这个时间达到了Y的时间
                        selectedWeekIndex = i; //排号的序列号
                        if (shiftFlags.get(i) != 0) { //如果该时间号数大于0，取该日的proCode
                            hospitalDepartId = findProCode(date);
                        } else { //否则置为空
                            hospitalDepartId = "";
                        }
                        flaggedDate = date;
                        break;
                    }
                    if (shiftFlags.get(i) != 0) { //当前这个位置有号，记下对应的序列号，proCode，日期
                        selectedWeekIndex = i; //时间序列号
                        hospitalDepartId = findProCode(date);
                        flaggedDate = date;
                    }
                }
                date = flaggedDate;
            } else { //没有有号的日期，以当天开始
                // With no flagged day nothing in the strip is highlighted, and the request is
                // tried for today's date.
                selectedWeekIndex = -1; //时间序列号
                date = DateUtils.millisecondToDate(serverTimeMillis);
                hospitalDepartId = findProCode(date);
            }
        }

        // An empty proCode or date means there is nothing to request, so the profile is shown with
        // the empty state and the progress dialog from loadServerTime is closed here.
        if (TextUtils.isEmpty(hospitalDepartId) || TextUtils.isEmpty(date)) {
            contentLayout.setVisibility(View.VISIBLE);
            bindDoctorInfo();
            showEmptyState(true);
            dismissIndeterminateProgressDialog();
        } else {

            String hospitalId = hospitalInfo.getId();
            String doctorId = doctorInfo.getId(); //医生id
            String dDepartId = departmentInfo.getId(); //科室id
            String deptExtLastTime = doctorInfo.getExtendMsg();

            new GetQueueShiftCaseList(date, hospitalId, hospitalDepartId, doctorId, dDepartId, deptExtLastTime, new cn.velmeria.health.old.task.OnResultListener<List<QueueShiftCaseList>>() {
                @Override
                public void onResult(int code, final List<QueueShiftCaseList> info) {
                    // Unlike loadDayQueue, a failure here closes the screen, because the profile
                    // and date strip have not been shown yet.
                    dismissIndeterminateProgressDialog();
                    contentLayout.setVisibility(View.VISIBLE);
                    bindDoctorInfo();
                    if (code == 0) {
                        try {
                            showShiftList(info);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(R.string.net_error);
                        //请求失败，直接finish
                        finish();
                    }
                }
            }).execute();
        }
    }

    //切换空状态的显示
    private void showEmptyState(boolean active) {
        // The empty state hides the tabs, "see more" and divider and shows the update tip; the
        // inactive state leaves "see more" to updateSeeMore.
        if (active) {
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

    //设置医生信息--绑定数据
    private void bindDoctorInfo() {
        // The header starts at the top with the bar transparent, so the white back icon is used
        // until the scroll listener changes it.
        Drawable backWhiteDrawable = getResources().getDrawable(R.drawable.ic_actionbar_back_normal_white);
        Drawable collectDrawable = getResources().getDrawable(collectState == 1 ? R.drawable.ic_common_collect_success : R.drawable.ic_common_collect_cancel_white);
        setActionIcons(backWhiteDrawable, collectDrawable);

        CommonUtils.showAvatar(avatarView, doctorInfo.getExpertPhoto());
        nameView.setText(doctorInfo.getName());
        // Both empty hides the line; both present uses the two-part format; exactly one present
        // shows it alone, since the other concatenates as empty.
        if (doctorInfo.getJobTitle().equals("") && doctorInfo.getHdeptName().equals("")) {
            deptView.setVisibility(View.GONE);
        } else {
            deptView.setVisibility(View.VISIBLE);
            if (!doctorInfo.getJobTitle().equals("") && !doctorInfo.getHdeptName().equals(""))
                deptView.setText(getString(R.string.video_doctor_detail_dept_title, doctorInfo.getJobTitle(), doctorInfo.getHdeptName()));
            else
                deptView.setText(doctorInfo.getJobTitle() + doctorInfo.getHdeptName());
        }

        hospitalView.setText(hospitalInfo.getName());
        introView.setGoodAtContent(doctorInfo.getSpecialties());
        introView.setIntroductionContent(doctorInfo.getIntroduction());
        introView.showArrowState();
        // Hands the strip its seven dates, the selected index and the flags, all built earlier
        // from serverTimeMillis.
        weekAdapter.setData(weekDates);
        weekAdapter.setLastPosition(selectedWeekIndex);
        weekAdapter.setIsShiftData(shiftFlags);
    }

    private void initListHeaderFooter() {
        // Header and footer are inflated with the list as parent for their layout params but
        // attached only through addHeaderView and addFooterView.
        listView = (ListView) findViewById(R.id.registration_detail_lv);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.layout_registration_gz_doctor_detail_header, listView, false);
        View footer = inflater.inflate(R.layout.layout_registration_gz_doctor_detail_footer, listView, false);

        listView.addHeaderView(header);
        listView.addFooterView(footer);
    }

    //把上午和下午的数据加载进具体显示的数组中
    private void showShiftList(List<QueueShiftCaseList> list) throws ParseException {
        morningList.clear();
        afternoonList.clear();
        for (int i = 0; i < list.size(); i++) {
            QueueShiftCaseList item = list.get(i);
            String startDateTime = item.getStartDt();
            String caseDate = item.getDate();
            // Each slot is split by comparing its start to 12:00 on its own date: 11:30 goes to
            // morning, while 12:00 itself is not earlier and goes to afternoon. Only slots with
            // state 0 are kept in either list.
            long startTimeMillisecond = DateUtils.standardDateToMillisecond(caseDate + " " + startDateTime);
            long currentTimeMillisecond = DateUtils.standardDateToMillisecond(caseDate + " 12:00");
            if (startTimeMillisecond < currentTimeMillisecond) { //上午
                if (item.getState() == 0) { //号有效
                    morningList.add(item);
                }
            } else { //下午
                if (item.getState() == 0) {
                    afternoonList.add(item);
                }
            }
        }
        // Both lists empty shows the empty state; otherwise two tabs when both have rows and one
        // tab when only one does.
        if (morningList.size() == 0 && afternoonList.size() == 0) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
            if (morningList.size() != 0 && afternoonList.size() != 0) { //如果既有早上又有下午
                showDoubleNoon();
            } else if (morningList.size() != 0 || afternoonList.size() != 0) { //只有早上或者下午的情况
                showSingleNoon();
            }
        }

    }
    //只有上午或下午时，显示单个时段并选中
    private void showSingleNoon() {
        // Rebuilds the tab row from scratch with a single tab, for whichever session has rows, and
        // selects it so its rows load at once.
        LayoutInflater inflater = getLayoutInflater();
        noonContainer.removeAllViews();
        noonHolders.clear();
        SessionHolder holder = new SessionHolder();
        String middle;
        int size;
        if (morningList.size() > 0) { //上午分组
            middle = getString(R.string.adapter_registration_detail_week_noon_one);
            size = morningList.size();
        } else { //下午分组
            middle = getString(R.string.adapter_registration_detail_week_noon_two);
            size = afternoonList.size();
        }
        holder.bind(inflater, middle, 0, size);
        noonHolders.add(holder);
        // Width is wrap_content with weight 1, so tabs share the row's free space equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        noonContainer.addView(holder.itemView, layoutParams);
        holder.select();
        selectedNoonIndex = 0;
    }
    //上午下午都有时：清除所有添加过的布局，重新添加两个时段并选中上午
    private void showDoubleNoon() {
        // Builds the morning tab at index 0 and the afternoon tab at index 1, and only the morning
        // tab is selected, which loads its first page.
        LayoutInflater inflater = getLayoutInflater();
        noonContainer.removeAllViews();
        noonHolders.clear();

        for (int i = 0; i < 2; i++) {
            SessionHolder holder = new SessionHolder();
            String middle;
            int size;
            if (i == 0) {
                middle = getString(R.string.adapter_registration_detail_week_noon_one); //上下午
                size = morningList.size();
            } else {
                middle = getString(R.string.adapter_registration_detail_week_noon_two);
                size = afternoonList.size();
            }
            holder.bind(inflater, middle, i, size);

            noonHolders.add(holder);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            noonContainer.addView(holder.itemView, layoutParams);
            if (i == 0) {
                holder.select();
                selectedNoonIndex = 0;
            }

        }
    }

    //超过一页12个条目时显示查看更多，为空时显示空状态
    private void updateSeeMore(List<QueueShiftCaseList> list) {
        // Zero rows switches to the empty state; more than one page of 12 shows "see more".
        if (list.size() == 0) {
            showEmptyState(true);
        } else if (list.size() > 12) {
            seeMoreLayout.setVisibility(View.VISIBLE);
        } else {
            seeMoreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registration_detail_see_ruler_btn: //查看规则
                // Opens the rule page in the in-app browser only when the doctor carries a
                // non-empty rule address; otherwise the tap does nothing.
                String rule = doctorInfo.getRuleWeb();
                if (rule != null && !TextUtils.isEmpty(rule)) {
                    Intent intent = new Intent(getActivity(), BrowserUI.class);
                    intent.putExtra(BrowserUI.URL_NAME, rule);
                    intent.putExtra(BrowserUI.TITLE, getString(R.string.activity_registration_detail_ruler));
                    intent.putExtra(BrowserUI.IS_USE_THIRD_BROWSER, false);
                    startActivity(intent);
                }
                break;
            case R.id.registration_detail_scheduling_see_more: //加载更多，每次增加十二个(一页)
                // SESSION_EVENING has no paging because its list is always empty.
                switch (selectedSession) {
                    //上午
                    case SESSION_MORNING:
                        // Each tap adds one 12-row page. With 30 rows: 12 at first, 24 after one
                        // tap, then 30 > 36 fails so all 30 show and the button hides.
                        pageIndex++;
                        if (morningList.size() > pageIndex * 12) {
                            List<QueueShiftCaseList> subList = morningList.subList(0, pageIndex * 12);
                            queueAdapter.setData(subList);
                            seeMoreLayout.setVisibility(View.VISIBLE);
                        } else {
                            queueAdapter.setData(morningList);
                            seeMoreLayout.setVisibility(View.GONE);
                        }
                        break;
                    case SESSION_AFTERNOON:
                        pageIndex++;
                        if(afternoonList.size() > pageIndex * 12){
                            List<QueueShiftCaseList> subList = afternoonList.subList(0, pageIndex * 12);
                            queueAdapter.setData(subList);
                            seeMoreLayout.setVisibility(View.VISIBLE);
                        }else{
                            queueAdapter.setData(afternoonList);
                            seeMoreLayout.setVisibility(View.GONE);
                        }
                        break;
                }
                break;
            case R.id.registration_detail_back:
                finish();
                break;
            case R.id.registration_detail_collection: //关注或者取消关注
                onCollectClick();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 110 with RESULT_OK restarts the whole load from the server
        // timestamp, rebuilding dates, flags and the selected day.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            loadServerTime();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //关注或者取消该医生
    private void onCollectClick() {
        // A user who must log in is sent to login and nothing is sent; a null doctor also stops
        // before the progress dialog opens.
        if (userManager.isNeedLogin()) { //如果现在没登录，提示登录
            ActivitySwitcher.triggerLogin(getActivity(), -1);
            return;
        }
        if (doctorInfo == null) {
            return;
        }
        showIndeterminateProgressDialog();
        // collectState picks remove or add; both calls pass the same ids and the fixed first
        // argument 3, and the listeners close the dialog and update collectState.
        if (collectState == 1) { //已经关注才要取消收藏
            collectionManager.deleteDoctorFromCollection(3, doctorInfo.getId(), doctorInfo.getHospitalId(), doctorInfo.getHdeptId(), cancelCollectListener);
        } else { //没有收藏先收藏
            collectionManager.addDoctorToCollection(3, doctorInfo.getId(), doctorInfo.getHospitalId(), doctorInfo.getHdeptId(), collectListener);
        }
    }

}
