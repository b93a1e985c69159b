/*
 * Runs the points task center screen. It shows today's earned points, the user's total points and
 * a fixed set of task rows that the layout places inside one container, each row tagged with a
 * server task id. On create it tags the rows, then loads today's points and, only once that
 * succeeds, the task list. The list fills a sparse array keyed by task id, which drives row
 * visibility, section titles, click handling and listener updates. Clicking a row either collects
 * points in place or opens the screen where the task is done, flagging a list reload for the next
 * resume.
 */
package cn.velmeria.health.ui.mine.taskcenter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.integral.IntegralOperator;
import cn.velmeria.health.manager.account.integral.IntegralTask;
import cn.velmeria.health.manager.account.integral.OnTaskStateChangeListener;
import cn.velmeria.health.ui.home.devicemeasure.MeasureUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.mine.SettingPersonalInfoUI;
import cn.velmeria.health.ui.mine.familyrelationship.ArchiveListUI;
import cn.velmeria.health.ui.mine.familyrelationship.FamilyUserInfoUI;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionSendBackUI;
import cn.velmeria.health.ui.mine.inquiry.InquiryListUI;
import cn.velmeria.health.ui.mine.score.IntegralDetailUI;
import cn.velmeria.health.ui.mine.score.market.GreatHealthMarketUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.ui.old.dialog.AppShareDialog;
import cn.velmeria.health.ui.old.dialog.SignSuccessDialog;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.ui.user.AccountInputInfoUI;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.NetWorkUtils;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.TaskItemView;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

public class TaskCenterUI extends BaseActivity {
    @FindViewById(R.id.action_bar)
    private HActionBar actionBar;

    @FindViewById(R.id.container)
    private LinearLayout container;

    @FindViewById(R.id.tv_newcomer_task_title)
    private TextView newcomerTitle;

    @FindViewById(R.id.tv_daily_task_title)
    private TextView dailyTitle;

    @FindViewById(R.id.tv_special_task_title)
    private TextView specialTitle;

    @FindViewById(R.id.tv_today_score)
    private TextView todayScoreView;

    @FindViewById(R.id.tv_total_score)
    private TextView totalScoreView;

    @FindViewById(R.id.ll_exchange_gift)
    private LinearLayout exchangeGiftLayout;

    @FindViewById(R.id.item_daily_sign)
    private TaskItemView dailySignItem;

    @FindViewById(R.id.item_new_register)
    private TaskItemView newRegisterItem;

    @FindViewById(R.id.item_upload_avatar)
    private TaskItemView uploadAvatarItem;

    @FindViewById(R.id.item_perfect_info)
    private TaskItemView perfectInfoItem;

    @FindViewById(R.id.item_real_name_auth)
    private TaskItemView realNameAuthItem;

    @FindViewById(R.id.item_add_archive_member)
    private TaskItemView addArchiveMemberItem;

    @FindViewById(R.id.item_bind_device)
    private TaskItemView bindDeviceItem;

    @FindViewById(R.id.item_upload_health_data)
    private TaskItemView uploadHealthDataItem;

    @FindViewById(R.id.item_read_news)
    private TaskItemView readNewsItem;

    @FindViewById(R.id.item_article_like)
    private TaskItemView articleLikeItem;

    @FindViewById(R.id.item_evaluate_doctor)
    private TaskItemView evaluateDoctorItem;

    @FindViewById(R.id.item_recommend_friend)
    private TaskItemView recommendFriendItem;

    @FindViewById(R.id.item_share_article)
    private TaskItemView shareArticleItem;

    @FindViewById(R.id.item_graphic_interview)
    private TaskItemView graphicInterviewItem;

    @FindViewById(R.id.item_video_interview)
    private TaskItemView videoInterviewItem;

    @FindViewById(R.id.item_submit_user_feedback)
    private TaskItemView submitUserFeedbackItem;

    /**
     * Shared with initData, which reads the same manager type through getManager; the user info
     * and listener calls below go through this field.
     */
    @HApplication.Manager
    private PesUserManager userManager;

    private IntegralOperator integralOperator;

    /**
     * Running count shown in todayScoreView: set from the server in loadTodayIntegral, then
     * increased only through addTodayIntegral.
     */
    private int todayIntegral;

    /**
     * Set whenever a click takes the navigation branch; onResume reloads the task list once and
     * clears it, so returning from another screen picks up new task states.
     */
    private boolean needRefresh;

    /**
     * Task id to task, rebuilt on every loadTaskList; the row tags, click handling and both
     * listeners all look tasks up here.
     */
    private SparseArray<IntegralTask> taskById = new SparseArray<>();

    private OnUserInfoChangeListener.SimpleOnUserInfoChangeListener userInfoChangeListener = new OnUserInfoChangeListener.SimpleOnUserInfoChangeListener(){
        @Override
        public void onUserIntegralChange(int integral) {
            // Redraws the total whenever the user manager reports a new points value, independent
            // of any collect done on this screen.
            showTotalIntegral(integral);
        }
    };

    private OnTaskStateChangeListener taskStateChangeListener = new OnTaskStateChangeListener() {
        @Override
        public void onTaskStateChange(@IntegralTask.TaskIdMode int taskId, @IntegralTask.TaskStateMode int taskState) {
            // Ids missing from the current list are ignored, so a change for a task the server did
            // not return has no effect.
            IntegralTask task = taskById.get(taskId);
            if (task != null) {
                task.setTaskState(taskState);
                // Only the avatar, user info and register rows are redrawn here; for any other id
                // the state is stored in the map and shows at the next refreshTaskItems.
                if (taskId == IntegralTask.TASK_ID_UPLOAD_AVATAR) {
                    uploadAvatarItem.updateTask(task);
                } else if (taskId == IntegralTask.TASK_ID_COMPLETE_USER_INFO) {
                    perfectInfoItem.updateTask(task);
                } else if (taskId == IntegralTask.TASK_ID_REGISTER) {
                    newRegisterItem.updateTask(task);
                }
            }
        }

        @Override
        public void onNewTaskList() {

        }
    };

    private TaskItemView.OnTaskItemClickListener taskItemClickListener = new TaskItemView.OnTaskItemClickListener() {
        @Override
        public void taskItemClick(TaskItemView taskItemView) {
            IntegralTask integralTask = taskItemView.getIntegralTask();
            // A row already collected does nothing on click.
            if (integralTask.getTaskState() == IntegralTask.TASK_STATE_HAS_COLLECT) {
                return;
            }
            // Collectable tasks are collected in place, except sign-in, which always goes through
            // signIn; every other state falls to the navigation branch below.
            if (integralTask.getTaskState() == IntegralTask.TASK_STATE_CAN_COLLECT && integralTask.getTaskId() != IntegralTask.TASK_ID_SIGN) {
                collectTaskIntegral(integralTask.getTaskId());
            } else {
                // Set for every case in the switch, including sign-in and register, which stay on
                // this screen; the flag is only acted on at the next onResume.
                needRefresh = true;
                switch(integralTask.getTaskId()){
                    case IntegralTask.TASK_ID_SIGN: signIn(); break;
                    // Register is collected directly even when its state is not collectable, so
                    // the server decides whether it succeeds.
                    case IntegralTask.TASK_ID_REGISTER: collectTaskIntegral(IntegralTask.TASK_ID_REGISTER); break;
                    case IntegralTask.TASK_ID_UPLOAD_AVATAR:
                        startActivity(SettingPersonalInfoUI.class);
                        break;
                    case IntegralTask.TASK_ID_COMPLETE_USER_INFO:
                        startActivity(new Intent(getActivity(), AccountInputInfoUI.class));
                        break;
                    case IntegralTask.TASK_ID_FIRST_REAL_NAME_AUTH:
                        ArchiveListUI.startActivity(ArchiveListUI.ARCHIVE_LIST, getContext());
                        break;
                    case IntegralTask.TASK_ID_FIRST_ADD_PATIENT:
                        startActivity(FamilyUserInfoUI.class);
                        break;
                    case IntegralTask.TASK_ID_FIRST_BIND_DEVICE:
                        startActivity(MeasureUI.class);
                        break;
                    case IntegralTask.TASK_ID_SMS_ASK_DOCTOR:
                        MsgInterviewUI.startActivity(getContext(), getString(R.string.tx_img_inquiry_home), MsgInterviewUI.TYPE_TX_IMG_INQUIRY);
                        break;
                    case IntegralTask.TASK_ID_VIDEO_ASK_DOCTOR:
                        GZDoctorListUI.startActivity(getContext());
                        break;
                    case IntegralTask.TASK_ID_FEEDBACK:
                        startActivity(SuggestionSendBackUI.class);
                        break;
                    // The read, like and share knowledge tasks all open the tab host at tab index
                    // 1.
                    case IntegralTask.TASK_ID_READ_KNOWLEDGE:
                        TabHostAct.startActivity(getContext(), 1);
                        break;
                    case IntegralTask.TASK_ID_COMMEND_KNOWLEDGE:
                        TabHostAct.startActivity(getContext(), 1);
                        break;
                    case IntegralTask.TASK_ID_COMMENT_DOCTOR:
                        startActivity(InquiryListUI.class);
                        break;
                    case IntegralTask.TASK_ID_SHARE_TO_FRIEND:
                        showShareDialog();
                        break;
                    case IntegralTask.TASK_ID_SHARE_KNOWLEDGE:
                        TabHostAct.startActivity(getContext(), 1);
                        break;
                    case IntegralTask.TASK_ID_UPLOAD_HEALTH_DATA:
                        startActivity(MeasureUI.class);
                        break;
                    default:break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);
        // Must run before any other setup step, because setupActionBar, initData and
        // setupListeners all use the injected view fields.
        ViewInjecter.inject(this);
        setupActionBar();
        // initData must come before setupListeners, since it assigns integralOperator, which
        // setupListeners registers a listener on.
        initData();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh starts false, so the resume right after onCreate does not trigger a second
        // load; the first load comes from initData.
        if (needRefresh) {
            loadTaskList();
            needRefresh = false;
        }
    }

    private void setupActionBar() {
        Drawable normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_actionbar_back_normal_gray);
        // Mutating gives this screen its own drawable state, so tinting it white does not change
        // other users of the same resource.
        normalDrawable = normalDrawable.mutate();
        ColorStateList colorStateList = ColorStateList.valueOf(Color.WHITE);
        normalDrawable = BitmapUtils.tintDrawable(normalDrawable, colorStateList);
        actionBar.setLeftSrc(normalDrawable);
    }

    private void initData() {
        integralOperator = getManager(PesUserManager.class).getIntegralOperator();
        // Tags must be in place before any refresh, because refreshTaskItems and
        // collectTaskIntegral cast each row's tag to int.
        setTaskTags();
        loadTodayIntegral();
        // Adding zero just renders the today label with the current value, 0 at this point, until
        // the server value arrives.
        addTodayIntegral(0);
        showTotalIntegral(userManager.getPesUserInfo().getIntegral());
    }

    private void setupListeners() {
        exchangeGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetWorkUtils.checkEnable(getContext())) {
                    startActivity(GreatHealthMarketUI.class);
                } else {
                    showToast(R.string.net_error);
                }
            }
        });
        // Only direct children of the container that are TaskItemView get the click listener; a
        // row nested deeper would not.
        for (int index=0; index < container.getChildCount(); index++) {
            View view = container.getChildAt(index);
            if (view instanceof TaskItemView) {
                ((TaskItemView)view).setListener(taskItemClickListener);
            }
        }
        totalScoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(IntegralDetailUI.class);
            }
        });
        // Both listeners stay registered until onDestroy removes them.
        userManager.addOnUserInfoChangeListener(userInfoChangeListener);
        integralOperator.addOnTaskChangeListener(taskStateChangeListener);
    }

    private void loadTodayIntegral() {
        // The dialog is not dismissed here on success: loadTaskList shows it again and its
        // callback dismisses it.
        showIndeterminateProgressDialog();
        integralOperator.getTodayIntegral(new OnResultListener<Integer>() {
            @Override
            public void onResult(int result, Integer integral) {
                // A result of 0 means success; any other code shows a network error and closes the
                // screen.
                if (result == 0) {
                    todayIntegral = integral;
                    // Chained so the task list is only requested after today's points are known.
                    loadTaskList();
                } else {
                    showToast(R.string.net_error);
                    finish();
                }
            }
        });
    }

    private void loadTaskList() {
        showIndeterminateProgressDialog();
        integralOperator.getTaskList(new OnResultListener<List<IntegralTask>>() {
            @Override
            public void onResult(int result, List<IntegralTask> integralTasks) {
                dismissIndeterminateProgressDialog();
                if (result == 0) {
                    container.setVisibility(View.VISIBLE);
                    // Cleared first so tasks absent from the new list drop out. SparseArray.append
                    // on a key that already exists replaces the value, so if an id repeats, the
                    // later task wins.
                    taskById.clear();
                    for (IntegralTask task : integralTasks) {
                        taskById.append(task.getTaskId(), task);
                    }
                    refreshTaskItems(taskById);
                    // Re-renders the today label, in case todayIntegral was set by the preceding
                    // load.
                    addTodayIntegral(0);
                } else {
                    showToast(R.string.net_error);
                    finish();
                }
            }
        });
    }

    /**
     * Each tagged row is matched to the map by its tag. Rows whose id is absent are hidden, and so
     * are one-time tasks already collected; all others get the task data and are shown. For
     * example, if the list holds sign-in as collectable and register as collected, the sign row
     * shows, while the register row and every row with no task are hidden.
     */
    private void refreshTaskItems(SparseArray<IntegralTask> taskById) {
        int childCount = container.getChildCount();
        for (int index=0; index < childCount; index++) {
            View childView = container.getChildAt(index);
            if (childView instanceof TaskItemView) {
                // Assumes every TaskItemView in the container carries an Integer tag set by
                // setTaskTags.
                int taskId = (int) childView.getTag();
                if (taskById.indexOfKey(taskId) >= 0) {
                    IntegralTask task = taskById.get(taskId);
                    // Newcomer tasks that were already collected are hidden
                    if (task.getTaskType() == IntegralTask.TASK_TYPE_ONCE && task.getTaskState() == IntegralTask.TASK_STATE_HAS_COLLECT) {
                        childView.setVisibility(View.GONE);
                    } else {
                        ((TaskItemView) childView).updateTask(task);
                        childView.setVisibility(View.VISIBLE);
                    }
                } else {
                    childView.setVisibility(View.GONE);
                }
            }
        }
        updateSectionTitles(taskById);
    }

    /**
     * Chooses section title visibility by task type in the map, not by which rows are visible. A
     * one-time task counts only while it is not collected, while any everyday or special task
     * shows its title whatever its state.
     */
    private void updateSectionTitles(SparseArray<IntegralTask> taskById) {
        boolean hasNewcomerTask = false, hasDailyTask = false, hasSpecialTask = false;
        for (int index=0; index < taskById.size(); index++) {
            IntegralTask task = taskById.get(taskById.keyAt(index));
            if (task.getTaskType() == IntegralTask.TASK_TYPE_ONCE) {
                if (task.getTaskState() != IntegralTask.TASK_STATE_HAS_COLLECT) {
                    hasNewcomerTask = true;
                }
            } else if (task.getTaskType() == IntegralTask.TASK_TYPE_EVERYDAY) {
                hasDailyTask = true;
            } else if (task.getTaskType() == IntegralTask.TASK_TYPE_SPECIAL) {
                hasSpecialTask = true;
            }
        }
        newcomerTitle.setVisibility(hasNewcomerTask ? View.VISIBLE : View.GONE);
        dailyTitle.setVisibility(hasDailyTask ? View.VISIBLE : View.GONE);
        specialTitle.setVisibility(hasSpecialTask ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds to the running count and redraws it. For example, 10 earned so far plus a collected
     * task worth 5 shows 15. Passing 0 only redraws.
     */
    private void addTodayIntegral(int integral) {
        todayIntegral += integral;
        todayScoreView.setText(String.format(getString(R.string.task_center_today_get_integral), todayIntegral));
    }

    /**
     * Links each row to the server task id it represents; refreshTaskItems, collectTaskIntegral
     * and the click handler all depend on these tags.
     */
    private void setTaskTags() {
        dailySignItem.setTag(IntegralTask.TASK_ID_SIGN);
        newRegisterItem.setTag(IntegralTask.TASK_ID_REGISTER);
        uploadAvatarItem.setTag(IntegralTask.TASK_ID_UPLOAD_AVATAR);
        perfectInfoItem.setTag(IntegralTask.TASK_ID_COMPLETE_USER_INFO);
        realNameAuthItem.setTag(IntegralTask.TASK_ID_FIRST_REAL_NAME_AUTH);
        addArchiveMemberItem.setTag(IntegralTask.TASK_ID_FIRST_ADD_PATIENT);
        bindDeviceItem.setTag(IntegralTask.TASK_ID_FIRST_BIND_DEVICE);
        uploadHealthDataItem.setTag(IntegralTask.TASK_ID_UPLOAD_HEALTH_DATA);

        readNewsItem.setTag(IntegralTask.TASK_ID_READ_KNOWLEDGE);
        articleLikeItem.setTag(IntegralTask.TASK_ID_COMMEND_KNOWLEDGE);
        evaluateDoctorItem.setTag(IntegralTask.TASK_ID_COMMENT_DOCTOR);
        recommendFriendItem.setTag(IntegralTask.TASK_ID_SHARE_TO_FRIEND);
        shareArticleItem.setTag(IntegralTask.TASK_ID_SHARE_KNOWLEDGE);

        graphicInterviewItem.setTag(IntegralTask.TASK_ID_SMS_ASK_DOCTOR);
        videoInterviewItem.setTag(IntegralTask.TASK_ID_VIDEO_ASK_DOCTOR);
        submitUserFeedbackItem.setTag(IntegralTask.TASK_ID_FEEDBACK);
    }

    private void showTotalIntegral(int totalIntegral) {
        // The total is followed by a space and the localized points label.
        String totalScored = totalIntegral + " " + getString(R.string.task_center_integral);
        SpannableString sString = new SpannableString(totalScored);
        // Renders the last three characters at 15sp whatever the label length. With a
        // two-character label this covers the space and the label; a shorter label would pull
        // digits into the span.
        sString.setSpan(new AbsoluteSizeSpan(ScreenUtils.sp2px(getContext(), 15)), totalScored.length()-3, totalScored.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        totalScoreView.setText(sString);
    }

    /**
     * Builds the app share dialog from string resources, the configured share URL and a bundled
     * image, for the recommend-friend task.
     */
    private void showShareDialog() {
        String content = getResources().getString(R.string.app_share_content);
        String title = getResources().getString(R.string.app_share_title);
        AppShareDialog dialog = new AppShareDialog(getActivity());
        dialog.setContent(content);
        dialog.setTitle(title);
        dialog.setContentUrl(HConfig.APP_SHARE_URL);
        dialog.setIconRec(R.raw.banner_share_pic);
        dialog.setIconUrl("");
        dialog.show();
    }

    private void showSignSuccess(int integral) {
        // The sign-in callback can arrive after the screen has finished, so the dialog is only
        // shown while the activity is alive.
        if (!isActivityFinished()) {
            SignSuccessDialog signSuccessDialog = new SignSuccessDialog(getContext());
            signSuccessDialog.show();
            signSuccessDialog.setIntegral(integral);
        }
    }

    /**
     * Asks the server to collect a task's points. On failure it only shows an error toast and
     * leaves the row unchanged. On success with a known id it marks the task collected, updates or
     * removes its row, adds the points to today's count, redraws the total, recomputes section
     * titles and shows a toast with the amount.
     */
    private void collectTaskIntegral(final int taskId) {
        integralOperator.collectIntegral(taskId, new OnResultListener<Void>() {
            @Override
            public void onResult(int result, Void aVoid) {
                if (result == 0) {
                    IntegralTask task = taskById.get(taskId);
                    // An id missing from the map gets no visible update even though the server
                    // call succeeded.
                    if (task != null) {
                        task.setTaskState(IntegralTask.TASK_STATE_HAS_COLLECT);
                        int childCount = container.getChildCount();
                        for (int index=0; index < childCount; index++) {
                            View view = container.getChildAt(index);
                            if (view instanceof TaskItemView) {
                                int tag = (int) view.getTag();
                                // Only the first visible row with this tag is touched; a hidden
                                // row with the same id is skipped.
                                if (tag == taskId && view.getVisibility() == View.VISIBLE) {
                                    if (task.getTaskType() == IntegralTask.TASK_TYPE_ONCE) {
                                        // A collected one-time row is removed from the container
                                        // rather than hidden, so later refreshes of this screen no
                                        // longer reach it.
                                        container.removeView(view);
                                    } else {
                                        ((TaskItemView) view).updateTask(task);
                                    }
                                    break;
                                }
                            }
                        }
                        addTodayIntegral(task.getIntegral());
                        // The total comes from the cached user info; the user info listener also
                        // redraws it when the manager reports a new value.
                        showTotalIntegral(userManager.getPesUserInfo().getIntegral());
                        updateSectionTitles(taskById);

                        showToast(String.format(getString(R.string.task_center_get_integral), task.getIntegral()));
                    }
                } else {
                    showToast(R.string.net_error);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the managers stop calling back into this screen.
        userManager.removeOnUserInfoChangeListener(userInfoChangeListener);
        integralOperator.removeOnTaskChangeListener(taskStateChangeListener);
        super.onDestroy();
    }

    /**
     * 签到
     */
    private void signIn() {
        // On success it marks the sign task collected, redraws only the sign row and today's
        // count, and shows the sign success dialog with the task's points. Unlike
        // collectTaskIntegral, it does not recompute section titles or redraw the total here.
        integralOperator.signIntegral(new OnResultListener<Void>() {
            @Override
            public void onResult(int result, Void aVoid) {
                if (result == 0) {
                    // Reads the sign task from the current map, filled by the last task list load.
                    IntegralTask task = taskById.get(IntegralTask.TASK_ID_SIGN);
                    task.setTaskState(IntegralTask.TASK_STATE_HAS_COLLECT);
                    dailySignItem.updateTask(task);
                    addTodayIntegral(task.getIntegral());
                    showSignSuccess(task.getIntegral());
                } else {
                    showToast(getString(R.string.sign_failed));
                }
            }
        });
    }


}
