/*
 * Lists the doctors of one hospital department, loaded page by page through pull-to-refresh and
 * load-more. For departments whose isTime is 1, the list is filtered by one of seven days counted
 * from the server's time. onCreate reads the hospital and department extras. For dated departments
 * it first fetches the server timestamp, builds the week strip and requests page 1 for today; for
 * the others it starts a pull refresh with no date. refreshDoctors replaces the list and resets
 * pageIndex to 1, and loadMoreDoctors appends page pageIndex+1, dropping pages for a day that is
 * no longer selected. Tapping a doctor opens one of three detail screens depending on the doctor's
 * online state. Favourite changes from UserCollectionDoctorManager update the shown doctors
 * through a listener that is added in initListeners and removed in onDestroy.
 */
package cn.velmeria.health.ui.home.registration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.entity.registration.ShiftDateInfo;
import cn.velmeria.health.manager.mine.collection.OnCollectChangeListener;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.manager.registration.GetServerTimestamp;
import cn.velmeria.health.manager.registration.hospital.HospitalManager;
import cn.velmeria.health.manager.setting.SettingKey;
import cn.velmeria.health.manager.setting.SettingManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.DoctorDetailDateAdapter;
import cn.velmeria.health.ui.adapter.SelectDoctorAdapter;
import cn.velmeria.health.ui.old.dialog.RegistrationTipDialog;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.MD5Utils;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.appointment.HosHomepageEntryView;
import cn.velmeria.health.view.appointment.RegistrationInquiryView;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 挂号-选择医生
 * 
 */
public class SelectDoctorUI extends BaseActivity {

    public static final String TAG = "SelectDoctorUI";

    public static final String INQUIRY_FROM = "inquiry_from";
    private HospitalInfo hospitalInfo;
    private DepartmentInfo departmentInfo;
    @FindViewById(R.id.select_doctor_actionBar)
    private HActionBar actionBar;
    @FindViewById(R.id.select_doctor_listView)
    private PullRefreshView pullRefreshView;
    @FindViewById(R.id.select_doctor_empty_view)
    private TextView emptyView;
    @FindViewById(R.id.select_doctor_week_check)
    private GridView weekGridView;
    @FindViewById(R.id.select_doctor_week_divider)
    private View weekDivider;
    @FindViewById(R.id.select_doctor_HosHomepageEntryView)
    private HosHomepageEntryView hosHomepageEntryView;
    @FindViewById(R.id.select_doctor_RegistrationInquiryView)
    private RegistrationInquiryView inquiryView;
    @HApplication.Manager
    private HospitalManager hospitalManager;
    @HApplication.Manager
    private SettingManager settingManager;
    @HApplication.Manager
    private UserCollectionDoctorManager collectionDoctorManager;
    private List<ExpertInfo> expertInfos = new ArrayList<>();
    private SelectDoctorAdapter doctorAdapter;
    /**
     * Server time plus the whole days of selectedPosition, in milliseconds. It is sent to the
     * server as a yyyy-MM-dd date.
     */
    private long selectedTimestamp; // 所选择的当前天的时间戳

    /**
     * Milliseconds since the epoch. It stays 0 until the server reply arrives, and it is never set
     * for undated departments.
     */
    private long serverTimestamp = 0; // 服务器时间戳
    private DoctorDetailDateAdapter dateAdapter; // 日期适配器
    /**
     * Index 0 to 6 into the week strip, where 0 is the server's current day.
     */
    private int selectedPosition = 0; // 保存用户选中的日期位置
    private List<ShiftDateInfo> shiftDateInfos;

    /**
     * Number of pages loaded so far. A refresh sets it to 1, each successful load-more adds 1, and
     * the next load-more asks for pageIndex + 1.
     */
    private int pageIndex = 0; // 页码
    private List<Integer> shiftFlags = new ArrayList<>(7);
    /**
     * True from the moment refreshDoctors sends its request until the reply is handled. Day taps
     * are ignored while it is true.
     */
    private boolean isRefreshing = false;
    /**
     * compactFormat is used only to get weekday names. dateFormat builds the date parameter of the
     * doctor request.
     */
    private SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMdd",
            Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());

    private DoctorDetailDateAdapter.OnWeekItemClickListener weekItemClickListener = new DoctorDetailDateAdapter.OnWeekItemClickListener() {

        @Override
        public void onWeekItemClick(int position) {
            if (isRefreshing) {
                return;
            }
            selectedPosition = position;
            // The day offset is computed in int. For position 3 it is 3 × 86,400,000 = 259,200,000
            // ms, and the largest value, 6 days, is 518,400,000, which still fits.
            selectedTimestamp = serverTimestamp + selectedPosition * 24 * 60 * 60 * 1000;
            dateAdapter.setLastPosition(selectedPosition);
            // The old day's doctors are cleared and the empty view is hidden before the pull
            // refresh starts for the new day.
            expertInfos.clear();
            doctorAdapter.setData(expertInfos);
            emptyView.setVisibility(View.GONE);
            pullRefreshView.startPullRefresh();
        }
    };

    private SelectDoctorAdapter.OnDoctorItemClickListener doctorItemClickListener = new SelectDoctorAdapter.OnDoctorItemClickListener() {

        @Override
        public void onDoctorItemClick(SelectDoctorAdapter.ViewHolder holder, ExpertInfo info, int position) {
            Intent intent = new Intent();
            intent.putExtra("key_hospital_info", hospitalInfo);
            intent.putExtra("key_department_info", departmentInfo);
            intent.putExtra("key_doctor_info", info);
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(), Pair.create(holder.asyncImageView, "doctor_avatar"),
                    Pair.create(holder.nameView, "doctor_name"));
            // The selected day is passed on only for dated departments.
            if (departmentInfo.getIsTime() == 1) {
                intent.putExtra("key_time_yes_timestamp", selectedTimestamp);
            }
            // An online value of 0, 1 or 2 picks the offline, queue or no-queue detail screen; any
            // other value opens nothing. The avatar and name views are the shared transition
            // elements.
            int onLine = info.getOnLine();
            if (onLine == 0) {
                intent.setClass(getContext(), RegistrationOfflineDoctorDetailUI.class);
                ContextCompat.startActivity(getActivity(), intent, compat.toBundle());
            } else if (onLine == 1) {
                intent.setClass(getActivity(), RegistrationQueueDoctorDetailUI.class);
                ContextCompat.startActivity(getActivity(), intent, compat.toBundle());
            } else if (onLine == 2) {
                intent.setClass(getActivity(), RegistrationNoQueueDoctorDetailUI.class);
                ContextCompat.startActivity(getActivity(), intent, compat.toBundle());
            }
        }

    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore(PullRefreshView refreshView) {
            // 0 means no date filter; loadMoreDoctors and refreshDoctors then send an empty date
            // string.
            if (departmentInfo.getIsTime() == 0) {
                loadMoreDoctors(0);
            } else {
                loadMoreDoctors(selectedTimestamp);
            }
        }
    };

    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void onPullDownRefresh(PullRefreshView refreshView) {
            if (departmentInfo.getIsTime() == 0) {
                refreshDoctors(0);
            } else {
                refreshDoctors(selectedTimestamp);
            }
        }
    };

    private OnCollectChangeListener collectChangeListener = new OnCollectChangeListener() {
        @Override
        public void onAddCollectResult(int resultCode, String doctorId) {
            // Only successful changes are applied. Each shown doctor whose id matches gets its
            // isCollection flag set in place, 1 for added and 0 for removed.
            if (resultCode == 0) {
                for (ExpertInfo info : doctorAdapter.getData()) {

                    if (info.getId().equals(doctorId)) {
                        info.setIsCollection(1);
                    }
                }
            }
        }

        @Override
        public void onDeleteCollectResult(int resultCode, String doctorId) {
            if (resultCode == 0) {
                for (ExpertInfo info : doctorAdapter.getData()) {
                    if (info.getId().equals(doctorId)) {
                        info.setIsCollection(0);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doctor);
        ViewInjecter.inject(this);
        // initData returns false only after calling finish, so the rest of the setup is skipped.
        if (!initData()) {
            return;
        }
        initAdapters();
        initListeners();

        Logger.log(TAG, "医院信息：" + hospitalInfo);
        Logger.log(TAG, "科室信息：" + departmentInfo);

        emptyView.setVisibility(View.GONE);
        // Dated departments must wait for the server time, because every day in the strip and
        // every request date is counted from it.
        if (departmentInfo.getIsTime() == 1) {
            loadServerTimestamp();
        } else {
            pullRefreshView.startPullRefresh();
        }
    }

    private void loadServerTimestamp() {// 取服务器时间后生成一周日期并刷新医生列表
        showIndeterminateProgressDialog();
        new GetServerTimestamp(new OnResultListener<String>() {
            @Override
            public void onResult(int result, String data) {
                handleTimestamp(result, data);
            }

            public void handleTimestamp(int result, String data) {
                // The reply is read as seconds and multiplied by 1000; for example, "12" gives
                // 12,000 ms. A failed or empty reply shows a network-error toast and closes the
                // screen.
                if (result == 0 && !TextUtils.isEmpty(data)) {
                    serverTimestamp = Long.parseLong(data) * 1000;
                    selectedTimestamp = serverTimestamp;
                    // 设置周
                    initWeekDates();
                    if (departmentInfo.getIsTime() == 1) {
                        // The week strip is bound only while the grid has no children, so an
                        // existing strip is not rebound.
                        if (weekGridView.getChildCount() == 0) {
                            showWeekDates();
                        }
                    }
                    // Requests page 1 directly instead of starting a pull refresh; the reply
                    // handler dismisses the progress dialog shown in loadServerTimestamp.
                    refreshDoctors(selectedTimestamp);
                } else {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.net_error);
                    finish();
                }
            }
        }).execute();
    }

    private void initAdapters() {
        doctorAdapter = new SelectDoctorAdapter(this, doctorItemClickListener);
        pullRefreshView.setAdapter(doctorAdapter);
        dateAdapter = new DoctorDetailDateAdapter(getContext(), weekItemClickListener);
        weekGridView.setAdapter(dateAdapter);
    }

    private void initListeners() {
        pullRefreshView.setOnLoadMoreListener(loadMoreListener);
        // Load-more stays off until a page reply shows that more doctors remain.
        pullRefreshView.setLoadMoreEnable(false);
        pullRefreshView.setOnPullRefreshListener(pullRefreshListener);
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int actionId) {
                switch (actionId) {
                case HActionBar.FUNCTION_BACK: // 返回
                    onBackPressed();
                    break;
                // The right icon shows the department's first tip message. The listener returns
                // false for every action.
                case HActionBar.FUNCTION_RIGHT_ICON: // 挂号提示
                    showTipDialog(departmentInfo.getFirstTipMsg());
                default:
                    break;
                }
                return false;
            }
        });

        hosHomepageEntryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HospitalHomePageUI.startActivity(getContext(),
                        2, hospitalInfo.getId());

            }
        });
        // Paired with the removal in onDestroy.
        collectionDoctorManager.addOnCollectChangeListener(collectChangeListener);
    }

    private boolean initData() {
        hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
        departmentInfo = getIntent().getParcelableExtra("key_department_info");
        InquiryFrom from = getIntent().getParcelableExtra(INQUIRY_FROM);
        if (from == null) {
            from = new InquiryFrom(getString(R.string.doctor_detail_registration), "2.1");
        }
        // The inquiry view is initialised before the null check, so it is set up even when this
        // method finishes the activity, and the unconditional unInit in onDestroy has something to
        // release.
        inquiryView.init(getHApplication(), from);

        if (hospitalInfo == null || departmentInfo == null) {
            finish();
            return false;
        } else {
            actionBar.setTitleText(departmentInfo.getDeptName());
            hosHomepageEntryView.setHosName(hospitalInfo.getName());
            if (departmentInfo.getIsTime() == 1) {
                weekGridView.setVisibility(View.VISIBLE);
                weekDivider.setVisibility(View.VISIBLE);

            } else {
                weekGridView.setVisibility(View.GONE);
                weekDivider.setVisibility(View.GONE);
            }

            // The tip icon is added only when the department has a non-empty first tip message.
            if (!TextUtils.isEmpty(departmentInfo.getFirstTipMsg())) {
                actionBar.addFunction(HActionBar.FUNCTION_RIGHT_ICON);
            } else {
                actionBar.removeFunction(HActionBar.FUNCTION_RIGHT_ICON);
            }
            return true;
        }

    }

    /**
     * Builds seven entries starting from the server's day. Entry 0 is labelled "today". The others
     * get a day of the month and a weekday name taken from a yyyyMMdd string; for example, i = 2
     * uses serverTimestamp + 172,800,000 ms. Each call also appends seven 1 flags to shiftFlags.
     */
    private void initWeekDates() {// 初始化周
        shiftDateInfos = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String day;
            String week;
            shiftFlags.add(1);
            ShiftDateInfo shiftDateInfo = new ShiftDateInfo();
            if (i == 0) {
                week = getString(R.string.adapter_registration_detail_week_list_today);
                day = DateUtils.millisecondToDayOfMonth(serverTimestamp);
            } else {
                day = DateUtils.millisecondToDayOfMonth(serverTimestamp + 24 * 60 * 60 * 1000 * i);
                week = DateUtils.getWeeks(compactFormat.format(serverTimestamp + 24 * 60 * 60 * 1000 * i));
            }
            shiftDateInfo.setDate(day);
            shiftDateInfo.setWeek(week);
            shiftDateInfos.add(shiftDateInfo);
        }

    }

    private void showWeekDates() {
        dateAdapter.setData(shiftDateInfos); // 设置周日期
        dateAdapter.setLastPosition(selectedPosition);
        dateAdapter.setIsShiftData(shiftFlags);
    }

    /**
     * A currTime of 0 sends an empty date, so the request is not limited to a day.
     */
    private void loadMoreDoctors(final long currTime) {
        String currTimeStr = "";
        if (currTime != 0) {
            currTimeStr = dateFormat.format(currTime);
        }
        hospitalManager.getExpertList(pageIndex + 1, hospitalInfo.getId(), departmentInfo.getId(), currTimeStr,
                new OnResultListener<ListData<ExpertInfo>>() {
                    @Override
                    public void onResult(int result, ListData<ExpertInfo> data) {
                        handleExpertPage(result, data);
                    }

                    public void handleExpertPage(int result, ListData<ExpertInfo> data) {
                        // Suppose load-more was started for day 2 and the user has since picked
                        // day 4. The reply is then ignored, but stopLoadMore below still ends the
                        // spinner.
                        if (currTime != 0 && currTime != selectedTimestamp) {
                            // The page belongs to a day that is no longer selected, so it is dropped.
                        } else if (result == 0) {
                            expertInfos.addAll(data.getDatas());
                            doctorAdapter.setData(expertInfos);
                            // Load-more stays on while the server total differs from the number of
                            // rows shown; for example, a total of 25 with 20 shown keeps it on,
                            // and 25 shown turns it off.
                            pullRefreshView.setLoadMoreEnable(data.getTotal() != doctorAdapter.getCount());
                            pageIndex++;
                        } else {
                            showToast(R.string.request_failed);
                        }
                        pullRefreshView.stopLoadMore();
                    }
                });
    }

    /**
     * Always asks for page 1. The reply does not check the selected day, because day taps are
     * blocked while isRefreshing is true.
     */
    private void refreshDoctors(long currTime) {
        String currTimeStr = "";
        if (currTime != 0) {
            currTimeStr = dateFormat.format(currTime);
        }
        isRefreshing = true;
        hospitalManager.getExpertList(1, hospitalInfo.getId(), departmentInfo.getId(), currTimeStr,
                new OnResultListener<ListData<ExpertInfo>>() {
                    @Override
                    public void onResult(int result, ListData<ExpertInfo> data) {
                        handleDoctorPage(result, data);
                    }

                    public void handleDoctorPage(int result, ListData<ExpertInfo> data) {
                        isRefreshing = false;
                        // Each page-1 reply may show the department tip, but showTipIfChanged lets
                        // it through only when the text differs from the last one shown.
                        String tip = departmentInfo.getFirstTipMsg();
                        if (!TextUtils.isEmpty(tip)) {
                            showTipIfChanged(tip);
                        }
                        if (result == 0) {
                            // An empty result shows the empty view and turns load more off.
                            if (data.getDatas().size() == 0) {
                                pullRefreshView.setLoadMoreEnable(false);
                                expertInfos.clear();
                                doctorAdapter.setData(expertInfos);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                // On success with rows, the server's list replaces the shown list
                                // and later load-more pages are appended to it. A failure keeps
                                // the current rows and only shows a toast.
                                expertInfos = data.getDatas();
                                doctorAdapter.setData(expertInfos);
                                pullRefreshView.setLoadMoreEnable(data.getTotal() != doctorAdapter.getCount());
                                pageIndex = 1;
                            }
                        } else {
                            showToast(R.string.request_failed);
                        }
                        dismissIndeterminateProgressDialog();
                        pullRefreshView.stopPullRefresh();
                    }
                });
    }

    private void showTipIfChanged(String msg) {
        // The setting key is the tip-setting prefix plus the MD5 of the hospital id joined with
        // the department id, and the stored value is the MD5 of the message. The hash is saved
        // before the dialog opens, so each hospital and department pair shows a given tip once
        // until its text changes.
        String showText = SettingKey.KEY_REGISTRATION_DIALOG_TIP.getValue() + MD5Utils.MD5(hospitalInfo.getId() + departmentInfo.getId());
        if (!MD5Utils.MD5(msg).equals(settingManager.getSetting(showText, "").trim())) {
            settingManager.putSetting(showText, MD5Utils.MD5(msg));
            showTipDialog(msg);
        }
    }

    private void showTipDialog(String msg) {
        // A page reply can arrive after the activity has finished, so no dialog is opened then.
        if (isActivityFinished()) {
            return;
        }
        RegistrationTipDialog dialog = new RegistrationTipDialog(getActivity());
        dialog.show();
        dialog.setMsg(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inquiryView.unInit();
        // Removing the listener stops the manager from calling back into this destroyed activity.
        collectionDoctorManager.removeOnCollectChangeListener(collectChangeListener);
    }

}
