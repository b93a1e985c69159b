/*
 * Shows one doctor's profile screen and starts the consultation, video, registration, collection
 * and share actions offered from it. A static launcher puts either a doctor id or a registration
 * doctor, department and hospital triple into the intent. onCreate injects the views, reads those
 * extras, builds the adapters, then fetches or reuses a GZDoctorDetail and wires the listeners.
 * Once a detail is held, renderDoctorDetail fills every section and selects a default function
 * tile, and that selection decides what the bottom bar shows and which flow its click runs. The
 * doctorDetail, collectState and selection fields are shared by all handlers, and the login,
 * evaluation and VIP-info listeners refetch or re-render through them until onDestroy removes
 * them.
 */
package cn.velmeria.health.ui.home.doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.entity.AppShareInfo;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.entity.doctor.CommentEntity;
import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.entity.doctor.DoctorDepartmentInfo;
import cn.velmeria.health.entity.doctor.DoctorHospitalInfo;
import cn.velmeria.health.entity.doctor.GZDoctor;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.registration.ExpertDetail;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.ShiftDateInfo;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.OnUserInfoChangeListener;
import cn.velmeria.health.manager.account.OnUserLoginStateListener;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.vip.VipInfo;
import cn.velmeria.health.manager.account.vip.VipItemInfo;
import cn.velmeria.health.manager.av.OnEvaluateResultListener;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.manager.av.inquiry.CheckDoctorInquiryStateRequester;
import cn.velmeria.health.manager.mine.collection.UserCollectionDoctorManager;
import cn.velmeria.health.manager.msg.ClickWaitOpenRequester;
import cn.velmeria.health.manager.registration.GetExpertDetail;
import cn.velmeria.health.manager.registration.GetInfoQuickInquiry;
import cn.velmeria.health.manager.registration.GzAddOrDeleteVideoTask;
import cn.velmeria.health.ui.adapter.DoctorDetailDateAdapter;
import cn.velmeria.health.ui.adapter.GZDocVideoScheduleAdapter;
import cn.velmeria.health.ui.adapter.VideoDocEvaluateAdapter;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.home.doctor.view.DoctorModuleHeaderView;
import cn.velmeria.health.ui.home.doctor.view.DoctorRelatedInquiryView;
import cn.velmeria.health.ui.home.registration.RegistrationNoQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.RegistrationOfflineDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.RegistrationQueueDoctorDetailUI;
import cn.velmeria.health.ui.home.registration.SelectDoctorUI;
import cn.velmeria.health.ui.home.videodoctor.GZVideoDoctorWaitConnectUI;
import cn.velmeria.health.ui.home.videodoctor.SelectDepartmentItemActivity;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorEvaluateListUI;
import cn.velmeria.health.ui.msg.MsgInterviewUI;
import cn.velmeria.health.ui.old.dialog.AppShareDialog;
import cn.velmeria.health.ui.old.dialog.InquiryTxDialog;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.DoctorDetailFunctionView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.MyStatusBar;
import cn.velmeria.health.view.appointment.DoctorIntroView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Desc 医生详情页
 */
public class GZDoctorDetailUI extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key for a serialized GZDoctorDetail; when present and no registration id is given,
     * loadDoctorData renders it at once without a request. None of the startActivity overloads in
     * this class put it.
     */
    public static final String GZ_DOCTOR_DETAIL = "doc_detail";

    /**
     * The string read from this key is passed unchanged to every GzAddOrDeleteVideoTask request.
     * It is null when the activity was started through an overload that does not set it.
     */
    public static final String GZ_DOC_INQUIRY_FROM = "gz_doc_inquiry_from"; // 问诊来源

    /**
     * When this extra is missing, readIntentExtras reads the four registration keys below instead.
     */
    public static final String GZ_DOCTOR_DETAIL_ID = "docId";

    /**
     * These four extras are read only when no doctor id was supplied, and a non-null registration
     * id makes loadDoctorData fetch by registration.
     */
    public static final String GZ_DOC_REGISTRATION_DOCTOR_ID = "gz_doc_registration_doctor_id"; // 挂号医生id
    public static final String GZ_DOC_SELECT_TIME = "gz_doc_select_time"; // 选择的时间
    public static final String GZ_DOC_DEPARTMENT_ID = "gz_doc_department_id"; // 科室id
    public static final String GZ_DOC_HOSPITAL_ID = "gz_doc_hospital_id"; // 医院id
    /**
     * This extra is required: readIntentExtras throws a RuntimeException when it is missing, and
     * every launcher in this class sets it.
     */
    public static final String INQUIRY_FROM = "inquiry_from"; // 问诊来源
    public static final String GZ_DOC_TX_INQUIRY_FROM = "gz_doc_tx_inquiry_from"; // 图文问诊来源

    /**
     * onActivityResult matches this code to receive the department chosen in
     * SelectDepartmentItemActivity.
     */
    public static final int REQUEST_CODE_SELECT_DEPARTMENT = 0x457;

    /**
     * The four manager fields are not assigned in this class; they must be filled through the
     * HApplication.Manager annotation before bindListeners and loadDoctorData dereference them.
     */
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private GZDoctorManager doctorManager;
    @HApplication.Manager
    private UserCollectionDoctorManager collectionManager;
    @HApplication.Manager
    private VideoDoctorManager videoDoctorManager;

    /**
     * Non-null once readIntentExtras returns; it is forwarded to MsgInterviewUI as its inquiry
     * source.
     */
    private InquiryFrom inquiryFrom;

    /**
     * The scroll listener uses 60% of this container's height as the distance over which the
     * action bar fades in.
     */
    @FindViewById(R.id.gz_video_doc_detail_container)
    private RelativeLayout detailContainer;

    @FindViewById(R.id.gz_video_doc_detail_subview_container)
    private LinearLayout subviewContainer;

    @FindViewById(R.id.gz_video_doc_detail_avatar)
    private AsyncImageView avatarView;

    @FindViewById(R.id.gz_video_doc_detail_name)
    private TextView nameView;

    @FindViewById(R.id.gz_video_doc_detail_dept)
    private TextView deptView;

    @FindViewById(R.id.doc_detail_hospital)
    private TextView hospitalView;

    @FindViewById(R.id.gz_video_doc_detail_state_rb)
    private RatingBar scoreBar;

    @FindViewById(R.id.gz_video_doc_detail_state_score)
    private TextView scoreView;

    @FindViewById(R.id.gz_video_doc_detail_inquiry_count)
    private TextView inquiryCountView;

    @FindViewById(R.id.gz_video_doc_detail_good_at_and_intro)
    private DoctorIntroView introView;

    @FindViewById(R.id.gz_video_doc_detail_scheduling_week_list)
    private GridView weekGrid;

    @FindViewById(R.id.gz_video_doc_detail_recyclerView)
    private RecyclerView scheduleRecycler;

    @FindViewById(R.id.gz_video_doc_detail_related_inquiry)
    private DoctorRelatedInquiryView relatedInquiryView;

    @FindViewById(R.id.gz_video_doc_detail_evaluate_header)
    private DoctorModuleHeaderView evaluateHeader;

    /**
     * The collection icon shows the success image when collectState is 1; otherwise it shows a
     * black or white outline, depending on how far the list has scrolled.
     */
    @FindViewById(R.id.gz_doctor_video_detail_collection)
    private ImageView collectionIcon;

    @FindViewById(R.id.gz_doctor_video_detail_share)
    private ImageView shareIcon;

    @FindViewById(R.id.gz_video_doc_detail_scheduling_list_empty_tx)
    private TextView scheduleEmptyView;

    @FindViewById(R.id.registration_funcition)
    private DoctorDetailFunctionView registrationFunction;

    @FindViewById(R.id.msg_inquiry_funcition)
    private DoctorDetailFunctionView msgInquiryFunction;

    @FindViewById(R.id.video_funcition)
    private DoctorDetailFunctionView videoFunction;

    @FindViewById(R.id.phone_funcition)
    private DoctorDetailFunctionView phoneFunction;

    @FindViewById(R.id.score_contain)
    private LinearLayout scoreContainer;

    @FindViewById(R.id.scheduling_contain)
    private LinearLayout schedulingContainer;

    /**
     * Clicking the bottom bar runs the flow of whichever tile is selected. selectFunction makes it
     * INVISIBLE when no tile can be selected and GONE when the VIP price bar replaces it.
     */
    @FindViewById(R.id.gz_doctor_detail_bottom_bar)
    private LinearLayout bottomBar;

    @FindViewById(R.id.gz_doctor_detail_bottom_bar_icon)
    private ImageView bottomBarIcon;

    @FindViewById(R.id.gz_doctor_detail_bottom_bar_content)
    private TextView bottomBarContent;

    //IM专属价
    @FindViewById(R.id.gz_doctor_detail_bottom_bar_vip)
    private LinearLayout bottomBarVip;
    /**
     * The left and right halves of the VIP price bar are clickable; renderVipPrice writes the
     * price and description texts below.
     */
    @FindViewById(R.id.inquiry_tx_vip_left)
    private LinearLayout txVipLeft;
    @FindViewById(R.id.inquiry_tx_price_new)
    private TextView txPriceNew;
    @FindViewById(R.id.inquiry_tx_price_old)
    private TextView txPriceOld;
    @FindViewById(R.id.inquiry_tx_vip_right)
    private LinearLayout txVipRight;
    @FindViewById(R.id.inquiry_tx_des)
    private TextView txDesView;
    @FindViewById(R.id.inquiry_tx_vip_des)
    private TextView txVipDesView;

    /**
     * The date adapter and the schedule adapter are paired: a tap on a day in the week grid loads
     * that day's time list into the horizontal recycler.
     */
    private DoctorDetailDateAdapter dateAdapter;
    private GZDocVideoScheduleAdapter scheduleAdapter;
    private VideoDocEvaluateAdapter evaluateAdapter;
    /**
     * Holds one entry per scheduling day, rebuilt by buildShiftDates on every render, in the same
     * order as schedulings.
     */
    private List<ShiftDateInfo> shiftDates;
    /**
     * Comes from the current doctorDetail; grid positions, shiftDates, shiftFlags and
     * selectedIndex all index into this list.
     */
    private List<GZDoctor.Scheduling> schedulings;
    private GZDoctorDetail doctorDetail;
    private String docId, regDoctorId, departmentId, hospitalId;
    /**
     * The last non-null tile passed to selectFunction. renderVipPrice reads its title and content,
     * and a null selection leaves it unchanged.
     */
    private DoctorDetailFunctionView selectedFunction;
    /**
     * Not annotated for injection; initHeaderView looks it up directly so that initAdapters and
     * the scroll listener can use it.
     */
    private ListView listView;
    /**
     * Set only by the registration launcher, otherwise 0. getExpertDetail forwards it only when
     * the chosen department is timed.
     */
    private long selectTime;
    /**
     * Assigned in renderVipPrice. The VIP bar's right-half click reads it, and that bar is only
     * made visible on the path that calls renderVipPrice.
     */
    private VipInfo vipInfo;
    @FindViewById(R.id.status_bar)
    private MyStatusBar statusBar;
    @FindViewById(R.id.gz_doctor_video_detail_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.gz_doctor_video_detail_back)
    private ImageView backButton;

    /**
     * Filled in readIntentExtras in the order message, video, registration, phone. selectFunction
     * and the bottom-bar click both walk this list, and clearing it first prevents duplicates if
     * it is filled again.
     */
    private List<DoctorDetailFunctionView> functionViews = new ArrayList<>();

    /**
     * Index of the first day that has time slots, or -1 when no day has any; buildShiftDates
     * resets it on each render.
     */
    private int selectedIndex = -1;
    /**
     * Holds one flag per day: 1 when the day has slots and 0 when it has none. The date adapter
     * uses these flags to mark bookable days.
     */
    private List<Integer> shiftFlags = new ArrayList<>(7);

    /**
     * Stays -1 in this class and is sent as the task id in submitVideoTask.
     */
    private int videoTaskId = -1;
    /**
     * Guards submitVideoTask so that a second tap does not send a duplicate request while one is
     * in flight; the request's callback resets it.
     */
    private boolean addingVideoTask = false;

    /**
     * -1 until a detail is loaded, then taken from getIsCollection. The collect callbacks set it
     * to 1 or 0, and toggleCollection reads it to choose between add and delete.
     */
    private int collectState = -1;

    // 问诊来源
    private String inquiryFromSource = "";
    // 图文问诊来源
    private String txInquiryFrom = "";

    /**
     * Turns a millisecond timestamp into a yyyyMMdd string in the default locale, the form passed
     * to DateUtils.getWeeks for the weekday label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Launches by doctor id with a caller-chosen InquiryFrom. No source string is set, so
     * inquiryFromSource ends up null.
     */
    public static void startActivity(Context context, String docId,InquiryFrom inquiryFrom) {
        Intent intent = new Intent();
        intent.putExtra(GZ_DOCTOR_DETAIL_ID, docId);
        intent.putExtra(INQUIRY_FROM, inquiryFrom);
        intent.setClass(context, GZDoctorDetailUI.class);
        context.startActivity(intent);
    }

    /**
     * @param inquiryFromSource 问诊来源
     */
    public static void startActivity(Context context, String docId, String inquiryFromSource,InquiryFrom inquiryFrom) {
        Intent intent = new Intent();
        intent.putExtra(GZ_DOCTOR_DETAIL_ID, docId);
        intent.putExtra(GZ_DOC_INQUIRY_FROM, inquiryFromSource);
        intent.putExtra(INQUIRY_FROM, inquiryFrom);
        intent.setClass(context, GZDoctorDetailUI.class);
        context.startActivity(intent);
    }
    /**
     * Builds a default InquiryFrom from the diseases_inquiry string and the code "1.1", so the
     * caller does not have to supply one.
     */
    public static void startActivity(Context context, String docId,String inquiryFromSource) {
        Intent intent = new Intent();
        intent.putExtra(GZ_DOCTOR_DETAIL_ID, docId);
        intent.putExtra(GZ_DOC_INQUIRY_FROM, inquiryFromSource);
        intent.putExtra(INQUIRY_FROM, new InquiryFrom(context.getString(R.string.diseases_inquiry), "1.1"));
        intent.setClass(context, GZDoctorDetailUI.class);
        context.startActivity(intent);
    }

    /**
     * Same default InquiryFrom as the overload above, plus a separate image-and-text source
     * string.
     */
    public static void startActivity(Context context, String docId, String inquiryFromSource, String txInquiryFrom) {
        Intent intent = new Intent();
        intent.putExtra(GZ_DOCTOR_DETAIL_ID, docId);
        intent.putExtra(GZ_DOC_INQUIRY_FROM, inquiryFromSource);
        intent.putExtra(GZ_DOC_TX_INQUIRY_FROM, txInquiryFrom);
        intent.putExtra(INQUIRY_FROM, new InquiryFrom(context.getString(R.string.diseases_inquiry), "1.1"));
        intent.setClass(context, GZDoctorDetailUI.class);
        context.startActivity(intent);
    }


    /**
     * Launches without a doctor id, so readIntentExtras keeps the registration triple and
     * selectTime, and loadDoctorData fetches through loadDoctorDetailByRegistration.
     */
    public static void startActivity(Context context, String registrationDoctorId, String departmentId, String hospitalId, long selectTime,InquiryFrom inquiryFrom) {
        Intent intent = new Intent();
        intent.putExtra(GZ_DOC_REGISTRATION_DOCTOR_ID, registrationDoctorId);
        intent.putExtra(GZ_DOC_DEPARTMENT_ID, departmentId);
        intent.putExtra(GZ_DOC_HOSPITAL_ID, hospitalId);
        intent.putExtra(GZ_DOC_SELECT_TIME, selectTime);
        intent.putExtra(INQUIRY_FROM, inquiryFrom);
        intent.setClass(context, GZDoctorDetailUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gz_doctor_new_detail);
        initHeaderView();
        ViewInjecter.inject(this);
        // Below API 23 the status bar gets a solid color and is never faded. On 23 and above the
        // scroll listener animates its alpha instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusBar.setBackgroundColor(getResources().getColor(R.color.status_bar_bg));
        }
        readIntentExtras();
        initAdapters();
        loadDoctorData();
        bindListeners();
    }

    /**
     * weekClickListener and evaluateClickListener are field initializers, so they are already
     * non-null when the adapters receive them here.
     */
    private void initAdapters() {
        dateAdapter = new DoctorDetailDateAdapter(getContext(), weekClickListener);
        weekGrid.setAdapter(dateAdapter);
        scheduleAdapter = new GZDocVideoScheduleAdapter(getContext());
        scheduleRecycler.setAdapter(scheduleAdapter);
        evaluateAdapter = new VideoDocEvaluateAdapter(getContext());
        evaluateAdapter.setOnEvaluateClickListener(evaluateClickListener);
        listView.setAdapter(evaluateAdapter);
    }

    /**
     * The three manager listeners registered here must stay paired with the removals in onDestroy,
     * or the managers would keep calling into a finished activity.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        collectionIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        evaluateHeader.setOnMoreClickListener(this);

        registrationFunction.setOnClickListener(this);
        msgInquiryFunction.setOnClickListener(this);
        videoFunction.setOnClickListener(this);
        phoneFunction.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        //IM专属价
        txVipLeft.setOnClickListener(this);
        txVipRight.setOnClickListener(this);

        userManager.addOnUserLoginStateListener(loginStateListener);
        videoDoctorManager.addEvaluateResultListener(evaluateResultListener);
        userManager.addOnUserInfoChangeListener(userInfoListener);
        // Fades the action bar and status bar in as the header scrolls away, and swaps the white
        // icons for dark ones at the halfway point.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the first visible item is 0, child 0 is the header view, so its top offset
                // measures how far the header has scrolled.
                View firstView = view.getChildAt(0);

                // Every drawable is loaded from resources again on each scroll callback, and
                // applyScrollIcons picks the collect icon variant from collectState.
                Drawable leftIconNormal = getResources().getDrawable(R.drawable.back_bg_selector);
                Drawable rightIconNormal = getResources().getDrawable(R.drawable.ic_common_collect_cancel_black);
                Drawable shareIconNormal = getResources().getDrawable( R.drawable.ic_app_share_icon);
                Drawable leftIconWhite = getResources().getDrawable( R.drawable.ic_actionbar_back_normal_white);
                Drawable rightIconWhite = getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
                Drawable shareIconWhite = getResources().getDrawable(R.drawable.ic_app_share_icon_wihte);
                Drawable rightIconSuccess = getResources().getDrawable(R.drawable.ic_common_collect_success);
                if (firstVisibleItem == 0 && firstView != null) {
                    int top = firstView.getTop();
                    // Example: a container height of 500 gives allTop 300. A header top of 0
                    // yields alpha 1-(300/300)=0, and a top of -150 yields 0.5, which switches to
                    // the dark icons. A top of -400 yields 1.33, which is clamped to 1.
                    float allTop = (detailContainer.getHeight() * 0.6f); //按钮距离滑动距离
                    float mTitleAlpha = (float) ((1 - (top + allTop) / allTop));

                    if (mTitleAlpha >= 0.5) {
                        if (mTitleAlpha >= 1)
                            mTitleAlpha = 1;
                        applyScrollIcons(leftIconNormal, rightIconNormal, rightIconSuccess, shareIconNormal);
                    } else {
                        applyScrollIcons(leftIconWhite, rightIconWhite, rightIconSuccess, shareIconWhite);
                    }
                    actionBar.setAlpha(mTitleAlpha);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        statusBar.setAlpha(mTitleAlpha);
                    }
                } else {
                    actionBar.setAlpha(1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        statusBar.setAlpha(1);
                    }
                    applyScrollIcons(leftIconNormal, rightIconNormal, rightIconSuccess, shareIconNormal);
                }
            }
        });
    }

    /**
     * When the doctor is collected, the success icon is used in both the light and the dark theme,
     * so only the back and share icons follow the scroll position.
     */
    private void applyScrollIcons(Drawable leftIcon, Drawable rightIcon, Drawable rightIconSuccess, Drawable shareIcon) {
        if (collectState == 1) {
            setActionIcons(leftIcon, rightIconSuccess, shareIcon);
        } else {
            setActionIcons(leftIcon, rightIcon, shareIcon);
        }
    }

    private void setActionIcons(Drawable leftIcon, Drawable rightIcon, Drawable shareIcon) {
        backButton.setImageDrawable(leftIcon);
        collectionIcon.setImageDrawable(rightIcon);
        this.shareIcon.setImageDrawable(shareIcon);
    }

    /**
     * A null doctor id is the only signal for the registration path. A serialized detail may also
     * be supplied and is used later only if no registration id is present.
     */
    private void readIntentExtras() {
        docId = getIntent().getStringExtra(GZ_DOCTOR_DETAIL_ID);
        if (docId == null) {
            regDoctorId = getIntent().getStringExtra(GZ_DOC_REGISTRATION_DOCTOR_ID);
            departmentId = getIntent().getStringExtra(GZ_DOC_DEPARTMENT_ID);
            hospitalId = getIntent().getStringExtra(GZ_DOC_HOSPITAL_ID);
            selectTime = getIntent().getLongExtra(GZ_DOC_SELECT_TIME, 0);
        }
        doctorDetail = (GZDoctorDetail) getIntent().getSerializableExtra(GZ_DOCTOR_DETAIL);

        inquiryFromSource = getIntent().getStringExtra(GZ_DOC_INQUIRY_FROM);

        inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM);
        if (inquiryFrom == null) {
            throw new RuntimeException("缺少inquiry_from");
        }

        txInquiryFrom = getIntent().getStringExtra(GZ_DOC_TX_INQUIRY_FROM);
        if (txInquiryFrom == null) {
            txInquiryFrom = "";
        }

        // The schedule recycler scrolls horizontally, so one day's time slots lay out in a single
        // row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        scheduleRecycler.setLayoutManager(layoutManager);

        functionViews.clear();
        functionViews.add(msgInquiryFunction);
        functionViews.add(videoFunction);
        functionViews.add(registrationFunction);
        functionViews.add(phoneFunction);
    }

    /**
     * There are three paths. A registration id always fetches by registration. Otherwise a missing
     * detail is fetched by doctor id after a 1000 ms delay, and a supplied detail is rendered at
     * once. The login and evaluation listeners null doctorDetail before calling this, which forces
     * a network fetch.
     */
    private void loadDoctorData() {
        if (regDoctorId != null) {
            loadDoctorDetailByRegistration();
        } else {
            if (doctorDetail == null) {
                showIndeterminateProgressDialog();
                // 延迟1秒再请求医生详情
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doctorManager.getGZDoctorDetail(new cn.velmeria.health.old.task.OnResultListener<GZDoctorDetail>() {
                            @Override
                            public void onResult(int code, GZDoctorDetail detail) {
                                dismissIndeterminateProgressDialog();
                                // A non-zero code or a null detail is treated as fatal: the screen
                                // shows a network-error toast and closes.
                                if (code == 0 && detail != null) {
                                    setDoctorDetail(detail);
                                } else {
                                    showToast(R.string.net_error);
                                    finish();
                                }
                            }
                        }, docId);
                    }
                }, 1000);
            } else {
                // Sets the same fields that setDoctorDetail sets, because renderDoctorDetail reads
                // schedulings and collectState.
                schedulings = doctorDetail.getSchedulingList();
                collectState = doctorDetail.getIsCollection();
                renderDoctorDetail();
            }
        }
    }

    /**
     * Fetches with the registration doctor, department and hospital ids. Like the doctor-id path,
     * any failure closes the activity.
     */
    private void loadDoctorDetailByRegistration() {
        showIndeterminateProgressDialog();
        doctorManager.getGZDoctorDetail(new cn.velmeria.health.old.task.OnResultListener<GZDoctorDetail>() {
            @Override
            public void onResult(int code, GZDoctorDetail detail) {
                dismissIndeterminateProgressDialog();
                if (code == 0 && detail != null) {
                    setDoctorDetail(detail);
                } else {
                    showToast(R.string.net_error);
                    finish();
                }
            }
        }, regDoctorId, departmentId, hospitalId);
    }

    /**
     * schedulings and collectState must be assigned before renderDoctorDetail, because the title
     * bar and the schedule grid read them.
     */
    private void setDoctorDetail(GZDoctorDetail detail) {
        doctorDetail = detail;
        schedulings = detail.getSchedulingList();
        collectState = detail.getIsCollection();
        renderDoctorDetail();
    }

    /**
     * The title bar is rendered first so that its icons reflect collectState. The tile states are
     * set before selectDefaultFunction because the bottom-bar text is built from the tiles' title
     * and content. The schedule list depends on schedulings set by the caller.
     */
    private void renderDoctorDetail() {
        renderTitleBar();
        subviewContainer.setVisibility(View.VISIBLE);

        CommonUtils.showAvatar(avatarView, doctorDetail.getDocFace());
        nameView.setText(doctorDetail.getDocName());

        // If both the job title and the department are empty, the line is hidden. If only one is
        // present, the two are joined directly, for example "" + "Cardiology". If both are
        // present, the formatted string resource is used.
        if (!doctorDetail.getJobTitle().equals("") || !doctorDetail.getDepartment().equals("")) {
            deptView.setVisibility(View.VISIBLE);
            if (doctorDetail.getJobTitle().equals("") || doctorDetail.getDepartment().equals("")) {
                deptView.setText(doctorDetail.getJobTitle() + doctorDetail.getDepartment());
            } else {
                deptView.setText(getString(R.string.video_doctor_detail_dept_title, doctorDetail.getJobTitle(), doctorDetail.getDepartment()));
            }
        } else {
            deptView.setVisibility(View.GONE);
        }
        if (!doctorDetail.getHospital().equals("")) {
            hospitalView.setVisibility(View.VISIBLE);
            hospitalView.setText(doctorDetail.getHospital());
        } else {
            hospitalView.setVisibility(View.GONE);
        }

        // A doctor with zero inquiries has the whole score row hidden. Otherwise the rating uses a
        // 0.1 step so that a score such as 4.7 fills partial stars, and the label is the score
        // followed by the score-suffix string.
        if (doctorDetail.getInquiryNum() == 0) {
            scoreContainer.setVisibility(View.GONE);
        } else {
            inquiryCountView.setText(CommonUtils.getInquiryNumberString(getContext(), doctorDetail.getInquiryNum()));
            float score = doctorDetail.getScore();
            scoreBar.setStepSize(0.1f);
            scoreBar.setRating(score);
            String scoreText = score + getString(R.string.depth_report_score);
            scoreView.setText(scoreText);
            scoreContainer.setVisibility(View.VISIBLE);
        }

        introView.setGoodAtContent(doctorDetail.getGoodDise());
        introView.setIntroductionContent(doctorDetail.getInfoDesc());
        introView.showArrowState();

        renderFunctionStates();
        selectDefaultFunction();
        renderSchedulingList();
        renderRelatedInquiry();
        renderEvaluates();
    }

    /**
     * Icons start white because the header begins unscrolled. A doctor uid of "0" or "" hides the
     * collect button, since toggleCollection sends that uid.
     */
    private void renderTitleBar() {
        actionBar.setTitleText(doctorDetail.getDocName());
        Drawable leftIconWhite = getResources().getDrawable( R.drawable.ic_actionbar_back_normal_white);
        Drawable shareIconWhite = getResources().getDrawable(R.drawable.ic_app_share_icon_wihte);

        if (collectState == 1) {
            setActionIcons(leftIconWhite, getResources().getDrawable(R.drawable.ic_common_collect_success), shareIconWhite);
        }else {
            setActionIcons(leftIconWhite, getResources().getDrawable(R.drawable.ic_common_collect_cancel_white), shareIconWhite);
        }
        if (doctorDetail.getDoctorUid().equals("0") || doctorDetail.getDoctorUid().equals("")) {
            collectionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Available tiles get a #333333 title and #7f7f7f content. Unavailable tiles get #c4c7cc and
     * the wait-open text. setFunctionState(true) is passed for the unavailable ones and false for
     * the available ones.
     */
    private void renderFunctionStates() {
        if (doctorDetail.getIsImInquiry() == 1) {
            msgInquiryFunction.setTitleColor(Color.parseColor("#333333"));
            msgInquiryFunction.setContentColor("#7f7f7f");

            // The message tile's title depends on isImServiceOpen, the same test
            // checkDoctorInquiryState applies before deciding between chat and the offline dialog.
            if (isImServiceOpen()) {
                msgInquiryFunction.setTitle(getString(R.string.doctor_detail_msg_inquiry));
            } else {
                msgInquiryFunction.setTitle(getString(R.string.inquiry_doc_tx_img_offline_submit));
            }

            msgInquiryFunction.setFunctionState(false);
            msgInquiryFunction.setPrice(doctorDetail.getImPrice());
        } else {
            msgInquiryFunction.setTitleColor(Color.parseColor("#c4c7cc"));
            msgInquiryFunction.setTitle(getString(R.string.inquiry_doc_tx_img_online_submit));
            msgInquiryFunction.setContent(getString(R.string.doctor_detail_wait_open));
            msgInquiryFunction.setFunctionState(true);

            msgInquiryFunction.setContentColor("#c4c7cc");
        }

        if (doctorDetail.getIsVideoInquiry() == 1) {
            videoFunction.setTitleColor(Color.parseColor("#333333"));
            videoFunction.setContentColor("#7f7f7f");
            videoFunction.setFunctionState(false);
            int onlineState = doctorDetail.getOnlineState();
            // Only online states 3 and 2 show the video price; any other value shows the offline
            // text. startVideoInquiry checks the same pair before starting.
            if (onlineState == 3 || onlineState == 2) {
                videoFunction.setPrice(doctorDetail.getVideoPrice());
            } else {
                videoFunction.setContent(getString(R.string.doctor_detail_video_offline));
            }
        } else {
            videoFunction.setTitleColor(Color.parseColor("#c4c7cc"));
            videoFunction.setContent(getString(R.string.doctor_detail_wait_open));
            videoFunction.setFunctionState(true);

            videoFunction.setContentColor("#c4c7cc");
        }

        if (doctorDetail.getIsRegDoctor() == 1) {
            registrationFunction.setTitleColor(Color.parseColor("#333333"));
            registrationFunction.setContentColor("#7f7f7f");
            registrationFunction.setContent(getString(R.string.doctor_detail_must_order));
            registrationFunction.setFunctionState(false);
        } else {
            registrationFunction.setTitleColor(Color.parseColor("#c4c7cc"));
            registrationFunction.setContent(getString(R.string.doctor_detail_wait_open));
            registrationFunction.setFunctionState(true);

            registrationFunction.setContentColor("#c4c7cc");
        }

        // The phone tile is always greyed out and its click always goes to requestWaitOpen, so it
        // is never selected.
        phoneFunction.setTitleColor(Color.parseColor("#c4c7cc"));
        phoneFunction.setContentColor("#c4c7cc");
    }

    /**
     * The priority is message, then video, then registration. With none enabled, null is passed,
     * which deselects every tile and hides the bottom bar.
     */
    private void selectDefaultFunction() {
        if (doctorDetail.getIsImInquiry() == 1) {
            selectFunction(msgInquiryFunction);
        } else if (doctorDetail.getIsVideoInquiry() == 1) {
            selectFunction(videoFunction);
        } else if (doctorDetail.getIsRegDoctor() == 1) {
            selectFunction(registrationFunction);
        } else {
            selectFunction((DoctorDetailFunctionView) null);
        }
    }

    /**
     * A null argument deselects every tile. Otherwise only the tile identical to the argument is
     * marked selected, so at most one tile is selected at a time.
     */
    private void selectFunction(@Nullable DoctorDetailFunctionView function) {
        for (DoctorDetailFunctionView functionView : functionViews) {
            if (function == null) {
                functionView.setFunctionSelect(false);
            } else {
                functionView.setFunctionSelect(functionView == function);
            }
        }

        if (function == null) {
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            // The bar is made visible before the switch. The message branch may then set it GONE,
            // so selecting another tile later shows it again.
            bottomBar.setVisibility(View.VISIBLE);
            selectedFunction = function;
            switch (function.getId()) {
                case R.id.video_funcition:
                    bottomBarIcon.setImageResource(R.drawable.ic_doctor_detail_bottom_video);
                    // The bar text is the function label followed by the tile's content in
                    // parentheses, for example label + " (" + content + ")".
                    bottomBarContent.setText(getString(R.string.doctor_detail_video_inquiry) + " (" + function.getContent() + ")");
                    bottomBarVip.setVisibility(View.GONE);
                    break;
                case R.id.phone_funcition:
                    bottomBarIcon.setImageResource(R.drawable.ic_doctor_detail_bottom_phone);
                    bottomBarContent.setText(getString(R.string.doctor_detail_phone_inquiry) + " (" + function.getContent() + ")");
                    bottomBarVip.setVisibility(View.GONE);
                    break;
                case R.id.msg_inquiry_funcition:
                    // The VIP bar replaces the normal bar only for a logged-in user, with VIP
                    // permission, on a doctor whose message price is above 0. Every other case
                    // falls back to the plain bar and hides the VIP one.
                    if (!userManager.isNeedLogin() && doctorDetail.isHaveVipPermission()) {
                        if (doctorDetail.getImPrice() > 0) {
                            bottomBarVip.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.GONE);
                            renderVipPrice();
                        } else {
                            bottomBarIcon.setImageResource(R.drawable.ic_doctor_detail_bottom_tx_im);
                            bottomBarContent.setText(function.getTitle() + " (" + function.getContent() + ")");
                            bottomBarVip.setVisibility(View.GONE);
                        }
                    } else {
                        bottomBarIcon.setImageResource(R.drawable.ic_doctor_detail_bottom_tx_im);
                        bottomBarContent.setText(function.getTitle() + " (" + function.getContent() + ")");
                        bottomBarVip.setVisibility(View.GONE);
                    }

                    break;
                case R.id.registration_funcition:
                    bottomBarIcon.setImageResource(R.drawable.ic_doctor_detail_bottom_reg);
                    // The registration bar shows a fixed string and does not include the tile's
                    // content.
                    bottomBarContent.setText(R.string.doctor_detail_registration);
                    bottomBarVip.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * vipInfo is re-read from the user manager on every call. For a VIP, up to three blocks run in
     * sequence and each writes the same views, so the last block that runs decides the text.
     * Whenever special permission holds, the third block runs and its text remains. The first
     * block's text survives only when free permission holds without special permission.
     */
    private void renderVipPrice() {
        vipInfo = userManager.getPesUserInfo().getVipInfo();
        if (vipInfo.isVip()) {
            if (doctorDetail.isHaveVipImFreePermission()) {
                String availability = null;
                int used = 0;
                VipItemInfo vipItemInfo = vipInfo.getItemInfo(111);
                if (vipItemInfo != null) {
                    availability = vipItemInfo.getAvailability();
                    used = vipItemInfo.getUsed();
                }
                // && binds tighter than ||, so this reads as quota exhausted, or no item, or
                // doctor star above the limit. A null item short-circuits before the star
                // comparison. An empty availability counts as not exhausted. Example: availability
                // "3" and used 3 gives 0, which is exhausted.
                if (!TextUtils.isEmpty(availability) && Integer.parseInt(availability) - used <= 0
                        || vipItemInfo == null
                        || Integer.parseInt(doctorDetail.getDoctorStar()) > vipItemInfo.getDocStarLimit()) {
                    // When free use is ruled out, the VIP price is shown only with special
                    // permission and a star within the limit; otherwise the full price is shown
                    // with a link to the VIP privileges.
                    if (doctorDetail.isHaveVipImSpecialPermission() && vipItemInfo != null && Integer.parseInt(doctorDetail.getDoctorStar()) <= vipItemInfo.getDocStarLimit()) {
                        txPriceNew.setText(selectedFunction.getTitle() + String.format(getContext().getString(R.string.im_vip_price), doctorDetail.getVipTxPrice()));
                        txPriceOld.setVisibility(View.VISIBLE);
                        txPriceOld.setText("原价:" + selectedFunction.getContent());
                        txDesView.setText("本次问诊享受");
                        txVipDesView.setVisibility(View.VISIBLE);
                        txVipDesView.setText("VIP专享价");
                    } else {
                        txPriceNew.setText(selectedFunction.getTitle() + selectedFunction.getContent());
                        txPriceOld.setVisibility(View.GONE);
                        txDesView.setText("查看VIP特权");
                        txVipDesView.setVisibility(View.GONE);
                    }
                } else {
                    // Free path: the title is followed by "0元/次", the original price is shown
                    // beside it, and the free-inquiry label is displayed.
                    txPriceNew.setText(selectedFunction.getTitle() + " " + "0元/次");
                    txPriceOld.setVisibility(View.VISIBLE);
                    txPriceOld.setText("原价:" + selectedFunction.getContent());
                    txDesView.setText("本次问诊享受");
                    txVipDesView.setVisibility(View.VISIBLE);
                    txVipDesView.setText("VIP免费疾病问医");
                }
            }

            if (doctorDetail.isHaveVipImSpecialPermission() && !doctorDetail.isHaveVipImFreePermission()) {
                String availability = null;
                int used = 0;
                VipItemInfo vipItemInfo = vipInfo.getItemInfo(111);
                if (vipItemInfo != null) {
                    availability = vipItemInfo.getAvailability();
                    used = vipItemInfo.getUsed();
                }
                // Runs only with special permission and without free permission. An exhausted
                // quota, or an existing item with the star within the limit, writes the full
                // price; anything else writes the VIP price.
                if (!TextUtils.isEmpty(availability) && Integer.parseInt(availability) - used <= 0
                        || vipItemInfo != null && Integer.parseInt(doctorDetail.getDoctorStar()) <= vipItemInfo.getDocStarLimit()) {
                    txPriceNew.setText(selectedFunction.getTitle() + selectedFunction.getContent());
                    txPriceOld.setVisibility(View.GONE);
                    txDesView.setText("查看VIP特权");
                    txVipDesView.setVisibility(View.GONE);
                } else {
                    txPriceNew.setText(selectedFunction.getTitle() + String.format(getContext().getString(R.string.im_vip_price), doctorDetail.getVipTxPrice()));
                    txPriceOld.setVisibility(View.VISIBLE);
                    txPriceOld.setText("原价:" + selectedFunction.getContent());
                    txDesView.setText("本次问诊享受");
                    txVipDesView.setVisibility(View.VISIBLE);
                    txVipDesView.setText("VIP专享价");
                }

            }

            if (doctorDetail.isHaveVipImSpecialPermission()) {
                String availability = null;
                int used = 0;
                VipItemInfo vipItemInfo = vipInfo.getItemInfo(111);
                if (vipItemInfo != null) {
                    availability = vipItemInfo.getAvailability();
                    used = vipItemInfo.getUsed();
                }
                // Example: availability "5", used 2, star "3", limit 4, with free permission. The
                // quota is not exhausted and the star is within the limit, so the free text is
                // shown. If the free permission were missing, the next branch would show the VIP
                // price instead.
                if (!TextUtils.isEmpty(availability) && Integer.parseInt(availability) - used <= 0) {
                    if (Integer.parseInt(doctorDetail.getDoctorStar()) <= vipItemInfo.getDocStarLimit()) {
                        txPriceNew.setText(selectedFunction.getTitle() + String.format(getContext().getString(R.string.im_vip_price), doctorDetail.getVipTxPrice()));
                        txPriceOld.setVisibility(View.VISIBLE);
                        txPriceOld.setText("原价:" + selectedFunction.getContent());
                        txDesView.setText("本次问诊享受");
                        txVipDesView.setVisibility(View.VISIBLE);
                        txVipDesView.setText("VIP专享价");
                    } else {
                        txPriceNew.setText(selectedFunction.getTitle() + selectedFunction.getContent());
                        txPriceOld.setVisibility(View.GONE);
                        txDesView.setText("查看VIP特权");
                        txVipDesView.setVisibility(View.GONE);
                    }
                } else if (doctorDetail.isHaveVipImFreePermission() && Integer.parseInt(doctorDetail.getDoctorStar()) <= vipItemInfo.getDocStarLimit()) {
                    txPriceNew.setText(selectedFunction.getTitle() + " " + "0元/次");
                    txPriceOld.setVisibility(View.VISIBLE);
                    txPriceOld.setText("原价:" + selectedFunction.getContent());
                    txDesView.setText("本次问诊享受");
                    txVipDesView.setVisibility(View.VISIBLE);
                    txVipDesView.setText("VIP免费疾病问医");
                } else if (Integer.parseInt(doctorDetail.getDoctorStar()) <= vipItemInfo.getDocStarLimit()) {
                    txPriceNew.setText(selectedFunction.getTitle() + String.format(getContext().getString(R.string.im_vip_price), doctorDetail.getVipTxPrice()));
                    txPriceOld.setVisibility(View.VISIBLE);
                    txPriceOld.setText("原价:" + selectedFunction.getContent());
                    txDesView.setText("本次问诊享受");
                    txVipDesView.setVisibility(View.VISIBLE);
                    txVipDesView.setText("VIP专享价");
                } else {
                    txPriceNew.setText(selectedFunction.getTitle() + selectedFunction.getContent());
                    txPriceOld.setVisibility(View.GONE);
                    txDesView.setText("查看VIP特权");
                    txVipDesView.setVisibility(View.GONE);
                }
            }
        } else {
            // For a non-VIP, the full price and an open-now prompt are shown. The hint formats the
            // VIP price as "0" when the doctor has free permission, and as the VIP text price
            // otherwise.
            txPriceNew.setText(selectedFunction.getTitle() + selectedFunction.getContent());
            txPriceOld.setVisibility(View.GONE);
            txDesView.setText("立即开通");
            if(doctorDetail.isHaveVipImFreePermission()){
                txVipDesView.setText(String.format(getContext().getString(R.string.vip_price), "0"));
            }else {
                txVipDesView.setText(String.format(getContext().getString(R.string.vip_price), doctorDetail.getVipTxPrice()));
            }
        }

    }

    /**
     * True only when the IM online state is 0 and the business state is 0 or 101.
     */
    private boolean isImServiceOpen() {
        return doctorDetail.getImOnlineState() == 0 && (doctorDetail.getImBusinessState() == 0 || doctorDetail.getImBusinessState() == 101);
    }

    private void renderRelatedInquiry() {
        relatedInquiryView.setData(doctorDetail);
    }

    /**
     * "More" is enabled when the total exceeds the comments delivered; for example, a total of 12
     * with 3 listed shows it. The header title carries the total count.
     */
    private void renderEvaluates() {
        CommentEntity commentEntity = doctorDetail.getCommentEntity();
        boolean hasMore = commentEntity.getCommentTotal() > commentEntity.getCommentInfoList().size();
        evaluateHeader.setMoreState(hasMore);
        evaluateHeader.setTitle(getString(R.string.gz_doctor_valuate_title, doctorDetail.getCommentEntity().getCommentTotal()));
        List<CommentInfo> infoList = commentEntity.getCommentInfoList();
        evaluateAdapter.changeItems(infoList);
    }

    /**
     * The grid position indexes schedulings directly, which relies on buildShiftDates producing
     * one grid entry per scheduling, in order.
     */
    private DoctorDetailDateAdapter.OnWeekItemClickListener weekClickListener = new DoctorDetailDateAdapter.OnWeekItemClickListener() {
        @Override
        public void onWeekItemClick(int position) {
            selectedIndex = position;
            dateAdapter.setLastPosition(selectedIndex);
            showSchedulingDay(schedulings.get(position));
        }
    };

    /**
     * Replaces the recycler's data with that day's time list.
     */
    private void showSchedulingDay(GZDoctor.Scheduling scheduling) {
        scheduleAdapter.setData(scheduling.getTimeList());
    }

    /**
     * When no day has slots, the schedule container is hidden and the empty text is shown.
     * Otherwise the first day with slots is preselected and its times are loaded.
     */
    private void renderSchedulingList() {
        buildShiftDates();
        dateAdapter.setData(shiftDates);
        dateAdapter.setIsShiftData(shiftFlags);
        dateAdapter.setLastPosition(selectedIndex);
        if (selectedIndex != -1) {
            scheduleRecycler.setVisibility(View.VISIBLE);
            scheduleEmptyView.setVisibility(View.GONE);
            showSchedulingDay(schedulings.get(selectedIndex));
            schedulingContainer.setVisibility(View.VISIBLE);
        } else {
            schedulingContainer.setVisibility(View.GONE);
            scheduleRecycler.setVisibility(View.GONE);
            scheduleEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every field is rebuilt from scratch so that a reload does not append to the previous week. A
     * day counts as bookable when its time list is non-empty.
     */
    private void buildShiftDates() {
        shiftDates = new ArrayList<>();
        shiftFlags = new ArrayList<>(7);
        selectedIndex = -1;
        for (int i = 0; i < schedulings.size(); i++) {
            if (schedulings.get(i).getTimeList().size() > 0) {
                shiftFlags.add(1);
                if (selectedIndex == -1) {
                    selectedIndex = i;
                }
            } else {
                shiftFlags.add(0);
            }
            ShiftDateInfo shiftDate = new ShiftDateInfo();
            // The date is given in seconds. Casting to long before multiplying by 1000 avoids int
            // overflow: 1,700,000,000 × 1000 would not fit in an int.
            long timeStamp = ((long) schedulings.get(i).getDate()) * 1000;
            String date = null;
            String week = null;
            // The first entry always gets the "today" label. The later days get their weekday from
            // the yyyyMMdd string.
            if (i == 0) {
                week = getString(R.string.adapter_registration_detail_week_list_today);
                date = DateUtils.millisecondToDayOfMonth(timeStamp);
            } else {
                date = DateUtils.millisecondToDayOfMonth(timeStamp);
                week = DateUtils.getWeeks(dateFormat.format(timeStamp));
            }
            shiftDate.setDate(date);
            shiftDate.setWeek(week);
            shiftDates.add(shiftDate);
        }
    }

    /**
     * Passing listView as the parent with attachToRoot false gives the header ListView layout
     * params. The header is added before initAdapters calls setAdapter, which platform versions
     * before 4.4 require.
     */
    private void initHeaderView() {
        listView = (ListView) findViewById(R.id.gz_video_doctor_detail_lv);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        View headView = layoutInflater.inflate(R.layout.layout_gz_video_doc_detail, listView, false);
        listView.addHeaderView(headView);
    }

    /**
     * These codes tell ClickWaitOpenRequester which function the user asked to have opened.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_MSG_INQUIRY = 3;
    public static final int TYPE_REGISTARTION = 4;


    /**
     * Removes the same three listeners that bindListeners added, so the managers stop calling into
     * this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        userManager.removeOnUserLoginStateListener(loginStateListener);
        videoDoctorManager.removeEvaluateResultListener(evaluateResultListener);
        userManager.removeOnUserInfoChangeListener(userInfoListener);
    }

    /**
     * The bottom bar acts on the first selected tile in functionViews. The phone tile has no case
     * here, because nothing in this class ever selects it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gz_doctor_detail_bottom_bar:
                for (DoctorDetailFunctionView functionView : functionViews) {
                    if (functionView.isFunctionSelect()) {
                        switch (functionView.getId()) {
                            case R.id.video_funcition:
                                startVideoInquiry();
                                break;
                            case R.id.msg_inquiry_funcition:
                                // A guest is sent to login instead of the inquiry state check,
                                // which needs a logged-in user.
                                if (userManager.isNeedLogin()) {
                                    ActivitySwitcher.triggerLogin(getContext(), -1);
                                } else {
                                    checkDoctorInquiryState();
                                }
                                break;
                            case R.id.registration_funcition:
                                DoctorHospitalInfo hospitalInfo = doctorDetail.getHospitalInfo();
                                // A single department goes straight to the expert lookup. With
                                // several, the user picks one in SelectDepartmentItemActivity, and
                                // onActivityResult completes the lookup.
                                if (hospitalInfo.getDepartmentInfos().size() == 1) {
                                    DoctorDepartmentInfo departmentInfo = hospitalInfo.getDepartmentInfos().get(0);
                                    getExpertDetail(getContext(), hospitalInfo.getHospitalId(), departmentInfo.getDepartmentId(), doctorDetail.getRegDoctorId());
                                } else {
                                    SelectDepartmentItemActivity.startActivityForResult(this, hospitalInfo, REQUEST_CODE_SELECT_DEPARTMENT);
                                }
                                break;
                        }
                        break;
                    }
                }
                break;
            case R.id.gz_doctor_video_detail_back:
                finish();
                break;
            case R.id.gz_doctor_video_detail_collection:
                toggleCollection();
                break;
            case R.id.gz_doctor_video_detail_share:
                shareDoctor();
                break;
            case R.id.gz_video_doc_detail_module_see_more:
                VideoDoctorEvaluateListUI.startActivity(getContext(), doctorDetail);
                break;
            case R.id.registration_funcition:
                // Tapping a tile that is already selected does nothing. For an unavailable tile,
                // checkFunctionAvailable sends a wait-open request and shows a toast instead of
                // selecting it.
                if (registrationFunction.isFunctionSelect()) break;
                if (checkFunctionAvailable(doctorDetail.getIsRegDoctor(), TYPE_REGISTARTION)) {
                    selectFunction(registrationFunction);
                }
                break;
            case R.id.msg_inquiry_funcition:
                if (msgInquiryFunction.isFunctionSelect()) break;
                if (checkFunctionAvailable(doctorDetail.getIsImInquiry(), TYPE_MSG_INQUIRY)) {
                    selectFunction(msgInquiryFunction);
                }
                break;
            case R.id.video_funcition:
                if (videoFunction.isFunctionSelect()) break;
                if (checkFunctionAvailable(doctorDetail.getIsVideoInquiry(), TYPE_VIDEO)) {
                    selectFunction(videoFunction);
                }
                break;
            // The phone tile never becomes selectable; every tap registers interest through
            // requestWaitOpen.
            case R.id.phone_funcition:
                requestWaitOpen(TYPE_PHONE);
                break;
            // The price half of the VIP bar goes straight to the inquiry state check, whatever the
            // quota or the doctor's star level.
            case R.id.inquiry_tx_vip_left:
                checkDoctorInquiryState();
                break;
            // Mirrors the checks in renderVipPrice. An exhausted quota or a doctor star above the
            // VIP limit opens the VIP member page, and anything else starts the inquiry. Example:
            // availability "2" with used 2 leaves 0, so the member page opens.
            case R.id.inquiry_tx_vip_right:
                if (vipInfo.isVip()) {
                    if(doctorDetail.isHaveVipImFreePermission() && !doctorDetail.isHaveVipImSpecialPermission()){
                        VipItemInfo vipItemInfo = vipInfo.getItemInfo(111);
                        String availability = vipItemInfo.getAvailability();
                        int used = vipItemInfo.getUsed();
                        if (!TextUtils.isEmpty(availability) && Integer.parseInt(availability) - used <= 0) {
                            String vipMemberUrl = HConfig.vipMemberUrl;
                            BrowserUI.startActivity(getContext(), vipMemberUrl, "");
                        } else {
                            if(Integer.valueOf(doctorDetail.getDoctorStar())<=vipItemInfo.getDocStarLimit()){
                                checkDoctorInquiryState();
                            }else {
                                String vipMemberUrl = HConfig.vipMemberUrl;
                                BrowserUI.startActivity(getContext(), vipMemberUrl, "");
                            }
                        }
                    }else if(doctorDetail.isHaveVipImSpecialPermission() ){
                        VipItemInfo vipItemInfo = vipInfo.getItemInfo(111);
                        if(Integer.parseInt(doctorDetail.getDoctorStar()) <= vipItemInfo.getDocStarLimit()){
                            checkDoctorInquiryState();
                        }else {  //医生星级超出VIP星级
                            String vipMemberUrl = HConfig.vipMemberUrl;
                            BrowserUI.startActivity(getContext(), vipMemberUrl, "");
                        }
                    }else {
                        checkDoctorInquiryState();
                    }
                } else {
                    String vipMemberUrl = HConfig.vipMemberUrl;
                    BrowserUI.startActivity(getContext(), vipMemberUrl, "");
                }
                break;
        }
    }

    /**
     * Parses the doctor uid as an int for the request. A state of 0 opens chat when the service is
     * open, or the offline dialog when it is not; any other state only shows a toast. Each path to
     * chat logs an analytics event marked online or offline.
     */
    private void checkDoctorInquiryState() {
        showIndeterminateProgressDialog();
        new CheckDoctorInquiryStateRequester(Integer.valueOf(doctorDetail.getDoctorUid()), new cn.velmeria.health.old.task.OnResultListener<Integer>() {
            @Override
            public void onResult(int resultCode, @CheckDoctorInquiryStateRequester.DocInquiryState Integer state) {
                dismissIndeterminateProgressDialog();
                if (resultCode == 0) {
                    if (state == 0) {
                        if(isImServiceOpen()){
                            openMsgInterview();
                            getManager(UMMobClickManager.class).onEvent("doctor_detail_msg", "医生详情图文 在线");
                        }else {
                            showInquiryTxDialog();
                            getManager(UMMobClickManager.class).onEvent("doctor_detail_msg", "医生详情图文 离线");
                        }
                    } else {
                        showToast(R.string.inquiry_doc_tx_doc_inquiry_stating);
                    }
                } else {
                    showToast(R.string.net_error);
                }
            }
        }).execute();
    }

    /**
     * The doctor id and uid are parsed to ints before being handed to MsgInterviewUI, together
     * with the inquiry type 3 and the mandatory inquiryFrom.
     */
    private void openMsgInterview() {
        Intent intent = new Intent(getContext(), MsgInterviewUI.class);
        intent.putExtra("key_doctor_id", Integer.parseInt(doctorDetail.getDocId()));
        intent.putExtra("key_doctor_uid", Integer.parseInt(doctorDetail.getDoctorUid()));
        intent.putExtra("key_doc_name", doctorDetail.getDocName());
        intent.putExtra("key_inquiry_type", 3);
        intent.putExtra("inquiry_from", inquiryFrom);
        startActivity(intent);
    }

    /**
     * The listener is attached after show(). Its submit button dismisses the dialog and opens chat
     * anyway, logging its own analytics event.
     */
    private void showInquiryTxDialog() {
        final InquiryTxDialog dialog = new InquiryTxDialog(getContext());
        dialog.show();
        dialog.setOnSubmitBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openMsgInterview();
                getManager(UMMobClickManager.class).onEvent("doctor_detail_msg", "医生详情图文按钮");
            }
        });
    }

    /**
     * Repeats the online-state check made when the tile was rendered. A guest is offered either
     * login or continuing without an account, and continuing proceeds to the network check.
     */
    private void startVideoInquiry() {
        int onlineState = doctorDetail.getOnlineState();
        if (onlineState != 3 && onlineState != 2) {
            showToast(getString(R.string.doctor_have_offline));
        } else {
            if (userManager.isNeedLogin()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.gz_doctor_detail_notice_title);
                builder.setMessage(R.string.gz_doctor_detail_notice_content);
                builder.setNegativeButton(R.string.gz_doctor_detail_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmVideoNetwork();
                    }
                });
                builder.setPositiveButton(R.string.gz_doctor_detail_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivitySwitcher.triggerLogin(getActivity(), -1);
                    }
                });
                builder.create().show();
            } else {
                confirmVideoNetwork();
            }
        }
    }

    /**
     * Requires the user manager to report ONLINE. On Wi-Fi the flow proceeds directly; on other
     * networks the user must confirm a data-usage dialog first.
     */
    private void confirmVideoNetwork() {
        if (userManager.getOnlineState() != OnlineState.ONLINE) {
            showToast(R.string.net_error);
        } else {
            if (CommonUtils.isWifi(getContext())) {
                confirmVideoReferral();
            } else {
                String title = getString(R.string.audio_not_wife_title);
                String tip = getString(R.string.audio_not_wife_tip);
                String cancel = getString(R.string.audio_not_wife_cancel);
                String contiune = getString(R.string.audio_not_wife_continue);
                CommonUtils.showSureDialog(getContext(), title, tip, contiune, cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmVideoReferral();
                    }
                });
            }
        }
    }

    /**
     * A referral-only doctor (getReferralOnly() == 1) shows a notice whose confirm button runs
     * quickInquiryFlow; any other doctor goes to submitVideoTask.
     */
    private void confirmVideoReferral() {
        if (doctorDetail.getReferralOnly() == 1) {
            CommonUtils.showSureDialog(getContext(), getString(R.string.docotr_referral_tip),
                    getString(R.string.ask_doctor_i_see), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quickInquiryFlow();
                        }
                    }, false);
        } else {
            submitVideoTask();
        }
    }

    /**
     * The flag is cleared in the callback before anything else, so any result allows a new
     * attempt. On success the returned inquiry code is parsed to an int for the waiting screen.
     * -10001 shows an update dialog that closes this screen, -2006 reports the doctor offline, and
     * other codes show a network error.
     */
    private void submitVideoTask() {
        if (addingVideoTask) {
            return;
        }
        addingVideoTask = true;
        showIndeterminateProgressDialog();
        new GzAddOrDeleteVideoTask(doctorDetail.getDocId(), 1
                , videoTaskId, "", "", inquiryFromSource, new cn.velmeria.health.old.task.OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String inquiryCode) {
                addingVideoTask = false;
                dismissIndeterminateProgressDialog();
                if (resultCode == 0) {
                    GZVideoDoctorWaitConnectUI.startActivity(getContext(), doctorDetail, Integer.parseInt(inquiryCode));
                } else if (resultCode == -10001) {
                    CommonUtils.showVersionUpdateDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else if (resultCode == -2006){
                    showToast(R.string.the_doctor_offline);
                } else {
                    showToast(R.string.net_error);
                }
            }
        }).execute();
    }

    /**
     * Gets a doctor for a quick inquiry and builds a minimal GZDoctorDetail from it for the
     * waiting screen. It then submits a video task for that doctor with this doctor's id as the
     * fourth argument. Every branch, including the nested request, dismisses the progress dialog.
     */
    private void quickInquiryFlow() {
        ((BaseActivity) getContext()).showIndeterminateProgressDialog();
        new GetInfoQuickInquiry(new cn.velmeria.health.old.task.OnResultListener<VideoDoctorInfo>() {

            @Override
            public void onResult(int resultCode, VideoDoctorInfo videoDoctorInfo) {
                if (resultCode == 0) {
                    final GZDoctorDetail doc = new GZDoctorDetail();
                    doc.setDocId(videoDoctorInfo.getId() + "");
                    doc.setHospital(videoDoctorInfo.getHospital());
                    doc.setDocName(videoDoctorInfo.getName());
                    doc.setJobTitle(videoDoctorInfo.getJob());
                    doc.setGoodDise(videoDoctorInfo.getGoodAt());
                    doc.setDocFace(videoDoctorInfo.getAvatarUrl());
                    doc.setOnlineState(videoDoctorInfo.getOnlineState());
                    doc.setInfoDesc(videoDoctorInfo.getIntrodution());
                    doc.setDepartment(videoDoctorInfo.getBelong());
                    doc.setArea(videoDoctorInfo.getArea());
                    doc.setNeedPatientInfo(videoDoctorInfo.getIsShowPatientInfo());
                    new GzAddOrDeleteVideoTask(videoDoctorInfo.getId() + "", 1,
                            -1, doctorDetail.getDocId(), "", inquiryFromSource, new cn.velmeria.health.old.task.OnResultListener<String>() {
                        @Override
                        public void onResult(int resultCode, String inquiryCode) {
                            ((BaseActivity) getContext()).dismissIndeterminateProgressDialog();
                            if (resultCode == 0) {
                                GZVideoDoctorWaitConnectUI.startActivity(getContext(), doc, Integer.parseInt(inquiryCode));
                            } else if (resultCode == -2006){
                                ((BaseActivity) getContext()).showToast(R.string.the_doctor_offline);
                            } else {
                                ((BaseActivity) getContext()).showToast(R.string.consulting_doctor_add_task_wrong);
                            }
                        }
                    }).execute();
                } else if (resultCode == -2006) {
                    ((BaseActivity) getContext()).dismissIndeterminateProgressDialog();
                    ((BaseActivity) getContext()).showToast(videoDoctorInfo.getMsg());
                } else {
                    ((BaseActivity) getContext()).dismissIndeterminateProgressDialog();
                    ((BaseActivity) getContext()).showToast(R.string.consulting_doctor_no_doctor);
                }
            }
        }).execute();
    }

    /**
     * Guests are sent to login. Otherwise the request uses the doctor uid, and collectState
     * chooses between delete and add; the matching listener updates that state when the result
     * arrives.
     */
    private void toggleCollection() {
        if (userManager.isNeedLogin()) {
            ActivitySwitcher.triggerLogin(getActivity(), -1);
        } else {
            showIndeterminateProgressDialog();
            String trueId = doctorDetail.getDoctorUid();
            if (collectState == 1) {
                collectionManager.deleteDoctorFromCollection(1, trueId, null, null, cancelCollectListener);
            } else {
                collectionManager.addDoctorToCollection(1, trueId, null, null, collectListener);
            }
        }
    }

    /**
     * collectState changes only on success, so a failed add leaves the icon and state as they
     * were. The progress dialog is dismissed in both cases.
     */
    private OnResultListener<Void> collectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int resultCode, Void aVoid) {
            if (resultCode == 0) {
                showToast(getString(R.string.collect_success));
                Drawable collectSuccess = getResources().getDrawable(R.drawable.ic_common_collect_success);
                collectionIcon.setImageDrawable(collectSuccess);
                collectState = 1;
            } else {
                showToast(getString(R.string.collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };

    /**
     * The outline icons follow the current action bar alpha, using the same 0.5 threshold as the
     * scroll listener, so the icons match whichever theme is visible.
     */
    private OnResultListener<Void> cancelCollectListener = new OnResultListener<Void>() {
        @Override
        public void onResult(int resultCode, Void aVoid) {
            if (resultCode == 0) {
                showToast(getString(R.string.cancle_collect_success));
                Drawable collectSuccess;
                Drawable shareIcon;
                if (actionBar.getAlpha() >= 0.5) {
                    collectSuccess = getResources().getDrawable(R.drawable.ic_common_collect_cancel_black);
                    shareIcon  = getResources().getDrawable(R.drawable.ic_app_share_icon);
                } else {
                    collectSuccess = getResources().getDrawable(R.drawable.ic_common_collect_cancel_white);
                    shareIcon  = getResources().getDrawable(R.drawable.ic_app_share_icon_wihte);
                }
                collectionIcon.setImageDrawable(collectSuccess);
                GZDoctorDetailUI.this.shareIcon.setImageDrawable(shareIcon);
                collectState = 0;
            } else {
                showToast(getString(R.string.cancle_collect_fail));
            }
            dismissIndeterminateProgressDialog();
        }
    };


    /**
     * A resource id of -1 is used when a face URL exists; otherwise the default avatar resource is
     * supplied. sendShare overrides the inherited content field for share types 1 and 5 before
     * delegating to the parent.
     */
    private void shareDoctor() {
        int resId;
        if (!TextUtils.isEmpty(getShareIconUrl())) {
            resId = -1;
        } else {
            resId = R.drawable.default_patient_avatar;
        }
        String contnetUrl = CommonUtils.replaceUrlParameter(getShareUrl());
        AppShareDialog shareDialog = new AppShareDialog(getActivity()) {
            @Override
            public void sendShare(AppShareInfo shareInfo) {
                switch (shareInfo.getType()) {
                    case 1:
                        content = getTitle();
                        break;
                    case 5:
                        content = " ";
                        break;
                }
                super.sendShare(shareInfo);
            }
        };
        shareDialog.setTitle(getShareTitle());
        shareDialog.setContent(getShareContent());
        shareDialog.setIconUrl(getShareIconUrl());
        shareDialog.setContentUrl(contnetUrl);
        shareDialog.setIconRec(resId);
        shareDialog.show();
    }

    /**
     * Returns true only for state 1. Any other value sends a wait-open request of the given type,
     * which shows a toast, and returns false so the caller does not select the tile.
     */
    private boolean checkFunctionAvailable(int functionState, int functionType) {
        if (functionState == 1) {
            return true;
        } else {
            requestWaitOpen(functionType);
            return false;
        }
    }

    /**
     * The chosen index defaults to 0 when the key is missing. It indexes the same department list
     * that was passed to the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_DEPARTMENT && resultCode == RESULT_OK) {
            int position = data.getIntExtra("key_position", 0);
            DoctorHospitalInfo hospitalInfo = doctorDetail.getHospitalInfo();
            DoctorDepartmentInfo departmentInfo = hospitalInfo.getDepartmentInfos().get(position);
            getExpertDetail(getContext(), hospitalInfo.getHospitalId(), departmentInfo.getDepartmentId(), doctorDetail.getRegDoctorId());
        }
    }

    /**
     * The toast is shown before the request and its result is ignored. When the doctor uid is ""
     * or "0", the target falls back to hospital id and doctor id joined by a space; for example
     * "12" and "345" give "12 345".
     */
    private void requestWaitOpen(int type) {
        showToast(getString(R.string.doctor_have_receive_wait_open));
        String targetId = doctorDetail.getDoctorUid();
        if (targetId.equals("") || targetId.equals("0")) {
            targetId = doctorDetail.getHospitalInfo().getHospitalId() + " " + doctorDetail.getDocId();
        }
        new ClickWaitOpenRequester(targetId, type, new cn.velmeria.health.old.task.OnResultListener<String>() {
            @Override
            public void onResult(int resultCode, String s) {

            }

        }).execute();
    }

    /**
     * selectTime is added only for a department whose isTime is 1. With no expert info the user is
     * sent to choose a doctor; otherwise the expert's online value 0, 1 or 2 picks one of the
     * three registration screens.
     */
    public void getExpertDetail(final Context context, String hospitalId, String departmentId, String expertId) {
        showIndeterminateProgressDialog();
        new GetExpertDetail(hospitalId, departmentId, expertId, new cn.velmeria.health.old.task.OnResultListener<ExpertDetail>() {

            @Override
            public void onResult(int result, ExpertDetail expertDetail) {
                dismissIndeterminateProgressDialog();
                if (result == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("key_hospital_info", expertDetail.getHospitalInfo());
                    intent.putExtra("key_department_info", expertDetail.getDeptInfo());
                    if (expertDetail.getDeptInfo().getIsTime() == 1) {
                        intent.putExtra("key_time_yes_timestamp", selectTime);
                    }
                    ExpertInfo expertInfo = expertDetail.getExpertInfo();
                    if (expertInfo == null) {
                        intent.setClass(context, SelectDoctorUI.class);
                    } else {
                        intent.putExtra("key_doctor_info", expertInfo);
                        switch (expertInfo.getOnLine()) {
                            case 0:
                                intent.setClass(context, RegistrationOfflineDoctorDetailUI.class);
                                break;
                            case 1:
                                intent.setClass(context, RegistrationQueueDoctorDetailUI.class);
                                break;
                            case 2:
                                intent.setClass(context, RegistrationNoQueueDoctorDetailUI.class);
                                break;
                        }
                    }
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }

        }).execute();
    }

    /**
     * 监听用户登录/注销
     */
    private OnUserLoginStateListener loginStateListener = new OnUserLoginStateListener() {
        // Clearing doctorDetail makes loadDoctorData fetch again rather than re-render the stored
        // detail, so data that can change with login, such as the collect state and VIP
        // permissions, is reloaded.
        @Override
        public void onUserLogin() {
            doctorDetail = null;
            loadDoctorData();
        }

        @Override
        public void onUserLogout() {

        }
    };

    /**
     * 监听评价结果
     */
    private OnEvaluateResultListener evaluateResultListener = new OnEvaluateResultListener() {
        // Only a successful evaluation (result 0) triggers a reload, which refreshes the comment
        // list and the score.
        @Override
        public void onEvaluateResultChange(int result, String msg) {
            if (result == 0) {
                doctorDetail = null;
                loadDoctorData();
            }
        }
    };

    /**
     * Opens the evaluation list positioned at the tapped comment's insert time.
     */
    private VideoDocEvaluateAdapter.OnEvaluateClickListener evaluateClickListener = new VideoDocEvaluateAdapter.OnEvaluateClickListener() {
        @Override
        public void onClick(CommentInfo info) {
            VideoDoctorEvaluateListUI.startActivity(getContext(), doctorDetail, info.getInsertDt());
        }
    };

    /**
     * Each share getter returns "" when no detail is loaded yet, so shareDoctor can build the
     * dialog before the first load finishes.
     */
    private String getShareTitle() {
        if (doctorDetail != null) {
            // Joins name, department and job title with hyphens after the recommend prefix, for
            // example "推荐： name-dept-title".
            return "推荐： " + doctorDetail.getDocName() + "-" + doctorDetail.getDepartment() + "-" + doctorDetail.getJobTitle();
        } else {
            return "";
        }
    }

    private String getShareContent() {
        if (doctorDetail != null) {
            return "擅长： " + doctorDetail.getGoodDise();
        } else {
            return "";
        }
    }

    private String getShareIconUrl() {
        if (doctorDetail != null) {
            return doctorDetail.getDocFace();
        } else {
            return "";
        }
    }

    private String getShareUrl() {
        if (doctorDetail != null) {
            return doctorDetail.getShareUrl();
        } else {
            return "";
        }
    }

    /**
     * Re-renders the VIP prices only when the doctor has VIP permission and a message price above
     * 0, the same doctor-side conditions under which selectFunction shows the VIP bar.
     */
    private OnUserInfoChangeListener.SimpleOnUserInfoChangeListener userInfoListener = new OnUserInfoChangeListener.SimpleOnUserInfoChangeListener(){
        @Override
        public void onUserVipInfoChange() {
            if((doctorDetail!=null && doctorDetail.isHaveVipPermission()) && (doctorDetail!=null && doctorDetail.getImPrice()>0)) {
                renderVipPrice();
            }
        }
    };
}
