/*
 * Builds and sends a patient's consultation request to a doctor, or to the general service when no
 * doctor id arrives. The static startActivity helpers pack intent extras. onCreate injects views,
 * sets up the image grid, reads the extras, wires listeners, fills the title, hint and any
 * prefilled inquiry, and finally restores saved state. On submit, the input is checked and local
 * images are re-encoded one by one into temp files. The request is then sent, and the screen
 * either opens the payment screen or inserts a local message and opens the chat detail. Fields
 * shared across these steps hold the chosen patient, the attached report (three sources, with a
 * fixed priority) and the pay type.
 */
package cn.velmeria.health.ui.msg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.entity.CheckInfo;
import cn.velmeria.health.entity.CheckRecordInfoNew;
import cn.velmeria.health.entity.ExaminationInfo;
import cn.velmeria.health.entity.InspectInfo;
import cn.velmeria.health.entity.ReportInfo;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.inquiry.InquiryCountInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.inquiry.TxImgInquiryInfo;
import cn.velmeria.health.entity.inquiry.TxInquiryInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.UMMobClickManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.vip.VipInfo;
import cn.velmeria.health.manager.account.vip.VipItemInfo;
import cn.velmeria.health.manager.executor.AsyncResult;
import cn.velmeria.health.manager.executor.MyAsyncTask;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.family.SimpleFamilyMemberChanger;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.msg.InquiryInfo;
import cn.velmeria.health.manager.msg.MsgManager;
import cn.velmeria.health.manager.msg.MsgNotificationManager;
import cn.velmeria.health.manager.msg.MsgPayload;
import cn.velmeria.health.manager.msg.MsgReportInfo;
import cn.velmeria.health.manager.request.GetDayInquiryCountRequest;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.ImageAdapter;
import cn.velmeria.health.ui.common.album.AlbumSelectUI;
import cn.velmeria.health.ui.common.camera.CameraUI;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.home.doctor.TxImgInquiryPayUI;
import cn.velmeria.health.ui.home.report.ReportHistoryActivity;
import cn.velmeria.health.ui.mine.familyrelationship.ArchiveListUI;
import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.KeyboardPopHelper;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.ImageLoadListener;
import cn.velmeria.health.view.imageloader.ImageLoadOptions;
import cn.velmeria.health.view.imageloader.ImageLoadSize;
import cn.velmeria.health.view.imageloader.ImageLoader;
import cn.velmeria.health.view.imageloader.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MsgInterviewUI extends BaseActivity {
    public static final String TAG = "MsgInterviewUI";
    /**
     * Bundle keys written by onSaveInstanceState and read back by restoreState: local image paths
     * and the selected patient.
     */
    private static final String BUNDLE_KEY_LIST_IMAGE = "bundle_key_list_image";
    private static final String BUNDLE_KEY_PATIENT_INFO = "bundle_key_patient_info";

    /**
     * Read by initIntentData with a default of 0; a resulting doctorId of 0 switches the screen to
     * the general-inquiry layout with hospital and department inputs.
     */
    public static final String KEY_DOCTOR_ID = "key_doctor_id";
    public static final String KEY_DOCTOR_UID = "key_doctor_uid";
    public static final String KEY_TX_IMG_INQUIRY_INFO = "key_tx_img_inquiry_info";
    public static final String KEY_REPORT_CHECK_INFO = "key_report_check_info";
    /**
     * Carries a plain source name used as the analytics label, while INQUIRY_FROM below carries a
     * Parcelable InquiryFrom that is forwarded with the submitted inquiry.
     */
    public static final String KEY_INQUIRY_FROM = "key_inquiry_from";
    public static final String INQUIRY_FROM = "inquiry_from";
    public static final String KEY_INQUIRY_TYPE = "key_inquiry_type";
    public static final String KEY_INQUIRY_OTHER_DOC = "key_inquiry_other_doc";
    /**
     * Optional title for TYPE_PRECISE_INQUIRY; when absent, the doctor name from the prefilled
     * inquiry is used instead.
     */
    public static final String KEY_DOC_NAME = "key_doc_name";
    public static final String KEY_INQUIRY_FROM_CODE = "key_inquiry_from_code";

    /**
     * The upper bound is enforced by truncating in the content text watcher; the lower bound is
     * checked in validateInput against the trimmed text.
     */
    private static final int MAX_INPUT_LENGTH = 300;
    private static final int MIN_INPUT_LENGTH = 5;
    /**
     * The grid has four columns, and initRecyclerView gives it a fixed height of three
     * quarter-screen rows. MAX_IMAGE_COUNT is passed to the adapter and bounds how many photos the
     * album picker may return.
     */
    private static final int GRID_SPAN_COUNT = 4;
    private static final int MAX_IMAGE_COUNT = 9;

    /**
     * Request codes matched in onActivityResult; the patient archive and create-archive screens
     * share the literal code 103 instead.
     */
    private static final int REQUEST_CODE_CAMERA = 777;
    private static final int REQUEST_CODE_ALBUM_SELECT = 888;

    // 我的报告
    public static final int REQUEST_CODE_CHOICE_REPORT = 1;

    /**
     * Values of the KEY_INQUIRY_TYPE extra, which defaults to 0. initTitleAndHint branches on
     * them, and any value outside 1 to 4 takes the same branch as TYPE_TX_IMG_INQUIRY.
     */
    public static final int TYPE_TX_IMG_INQUIRY = 0;
    public static final int TYPE_REGISTRATION_INQUIRY = 1;
    public static final int TYPE_REPORT_EXPLAIN = 2;
    public static final int TYPE_PRECISE_INQUIRY = 3;
    public static final int TYPE_REPORT_INSPECT_AND_CHECK = 4;

    /**
     * Dark text for a chosen patient name, light grey for the "please choose" placeholder.
     */
    private static final int TEXT_COLOR_NORMAL = Color.parseColor("#333333");
    private static final int TEXT_COLOR_HINT = Color.parseColor("#c4c7cc");

    /**
     * View fields are filled by ViewInjecter.inject in onCreate; every init method relies on them,
     * so injection must stay first.
     */
    @FindViewById(R.id.msg_interview_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.et_input_content)
    private EditText contentInput;
    @FindViewById(R.id.tv_patient_name)
    private TextView patientNameView;
    @FindViewById(R.id.patient_container)
    private LinearLayout patientContainer;
    @FindViewById(R.id.report_container)
    private LinearLayout reportContainer;
    @FindViewById(R.id.tv_report_name)
    private TextView reportNameView;
    @FindViewById(R.id.photo_fl)
    private FrameLayout photoContainer;
    @FindViewById(R.id.recycler_view)
    private RecyclerView recyclerView;
    @FindViewById(R.id.tv_tip)
    private TextView tipView;
    @FindViewById(R.id.vip_tip)
    private TextView vipTipView;
    @FindViewById(R.id.registration_hospital_department)
    private LinearLayout registrationContainer;
    @FindViewById(R.id.input_hospital)
    private EditText hospitalInput;
    @FindViewById(R.id.clear_hospital)
    private ImageView clearHospitalButton;
    @FindViewById(R.id.input_department)
    private EditText departmentInput;
    @FindViewById(R.id.clear_department)
    private ImageView clearDepartmentButton;
    @FindViewById(R.id.interView_registration_time)
    private TextView registrationTimeView;
    @FindViewById(R.id.scroll_view)
    private ScrollView scrollView;

    /**
     * Managers used without null checks throughout; submitWebInquiry and sendLocalInquiryMessage
     * reach message sending through different MsgManager references (a local getManager lookup
     * versus this field).
     */
    @HApplication.Manager
    private FamilyManager familyManager;
    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private MsgManager msgManager;
    @HApplication.Manager
    private HomeDataManager homeDataManager;

    /**
     * The patient the inquiry is for; null means none chosen, and validateInput then refuses to
     * submit. It starts as the default family member and may be replaced by initTitleAndHint, the
     * prefill, the family listener, the archive-list result or restoreState.
     */
    private PatientInfo patientInfo;

    /**
     * Holds both local images (imagePath set) and server images from a prefilled inquiry (only
     * imgUrl set); the two kinds are told apart by which field is non-empty.
     */
    private ImageAdapter imageAdapter;

    /**
     * Report attached from a CheckInfo extra or decoded from a prefilled message payload; it has
     * the lowest priority in submitInquiry and is cleared when the user picks or clears a report.
     */
    private MsgReportInfo msgReportInfo;
    /**
     * selectedImagePaths is rebuilt on each submit; localImageFiles grows by one per compressed
     * image, and its size is the index of the next path compressImages works on.
     */
    private List<String> selectedImagePaths = new ArrayList<>();
    private List<File> localImageFiles = new ArrayList<>();

    /**
     * A doctorId of 0 means a general inquiry; it also picks the quit message and the flag passed
     * to the payment screen.
     */
    private int doctorId;
    private int doctorUid;
    /**
     * VIP state captured once in initIntentData; updateVipTip and the tip click handler read this
     * snapshot.
     */
    private VipInfo vipInfo;
    private String inquiryFromName;
    private InquiryFrom inquiryFrom;
    /**
     * Existing inquiry used to prefill the form; after a successful submit it is replaced by the
     * server's response, which sendLocalInquiryMessage then reads.
     */
    private TxImgInquiryInfo txImgInquiryInfo;
    /**
     * Set only after the server accepts a submission, so sendLocalInquiryMessage can build its
     * payload from what was sent.
     */
    private InquiryInfo inquiryInfo;
    private int inquiryType;
    private long otherDocId;
    /**
     * Report chosen on the report history screen; it takes priority over examinationInfo and
     * msgReportInfo in both submitInquiry and openReportHistory.
     */
    private ReportInfo reportInfo;
    /**
     * Identity-card value taken from a CheckInfo report; TYPE_REPORT_INSPECT_AND_CHECK uses it to
     * find the matching family member.
     */
    private String patientIdCard = "";
    private ExaminationInfo examinationInfo;
    private String hospitalId;
    /**
     * Sent as the inquiry's type. It starts at 1, and every branch run after a successful
     * daily-count response sets it to 2, so it stays 1 only when that request is not made or
     * fails.
     */
    private int inquiryPayType = 1;
    /**
     * Server image names carried over from a prefilled inquiry; null when there is no prefill. The
     * adapter's delete callback removes entries, and submitInquiry resends the rest by server
     * path.
     */
    private List<String> patientConditionImages;


    /**
     * Keeps the selection in step with family-member changes made elsewhere. Type 3 for the
     * selected member resets it to the placeholder; type 1 or 2 makes the changed member the
     * selection, whatever was chosen before.
     */
    private FamilyManager.OnFamilyMemberChangeListener familyMemberChangeListener = new SimpleFamilyMemberChanger() {
        @Override
        public void onFamilyMemberInfoChange(final int type, PatientInfo memberInfo) {
            // The null check on patientInfo comes first, so a change event arriving while no
            // patient is chosen does not dereference a null selection.
            if (type == 3 && patientInfo != null && patientInfo.getId() == memberInfo.getId()) {
                patientInfo = null;
                setPatientNameText(TEXT_COLOR_HINT, getString(R.string.interview_please_choose));
            }

            if (type == 2 || type == 1) {
                patientInfo = memberInfo;
                setPatientNameText(TEXT_COLOR_NORMAL, patientInfo.getName());
            }
        }
    };

    /**
     * Puts in no doctor id or prefill, so the screen opens as a general inquiry (doctorId 0) with
     * the type fixed to TYPE_TX_IMG_INQUIRY.
     */
    public static void startActivity(Context context, InquiryFrom inquiryFrom) {
        Intent intent = new Intent(context, MsgInterviewUI.class);
        intent.putExtra("inquiry_from", inquiryFrom);
        intent.putExtra(KEY_INQUIRY_TYPE, TYPE_TX_IMG_INQUIRY);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String inquiryFromName, int inquiryType) {
        Intent intent = new Intent(context, MsgInterviewUI.class);
        intent.putExtra(KEY_INQUIRY_FROM, inquiryFromName);
        intent.putExtra(KEY_INQUIRY_TYPE, inquiryType);
        context.startActivity(intent);
    }

    /**
     * The CheckInfo is turned into msgReportInfo and patientIdCard by applyCheckReport during
     * initIntentData.
     */
    public static void startActivity(Context context, String inquiryFromName, int inquiryType, CheckInfo checkInfo) {
        Intent intent = new Intent(context, MsgInterviewUI.class);
        intent.putExtra(KEY_INQUIRY_FROM, inquiryFromName);
        intent.putExtra(KEY_INQUIRY_TYPE, inquiryType);
        intent.putExtra(KEY_REPORT_CHECK_INFO, checkInfo);
        context.startActivity(intent);
    }

    /**
     * Uses literal keys that initIntentData reads with the same literals. A non-null examination
     * labels the report as type 3, and submitInquiry sends it together with hospitalId.
     */
    public static void startActivity(Context context, String inquiryFromName, int inquiryType, ExaminationInfo examinationInfo,
                                     String hospitalId) {
        Intent intent = new Intent(context, MsgInterviewUI.class);
        intent.putExtra(KEY_INQUIRY_FROM, inquiryFromName);
        intent.putExtra(KEY_INQUIRY_TYPE, inquiryType);
        intent.putExtra("key_examination_info", examinationInfo);
        intent.putExtra("key_hospital_id", hospitalId);
        context.startActivity(intent);
    }

    /**
     * Opens with a prefilled inquiry, whose doctor ids replace the KEY_DOCTOR_ID and
     * KEY_DOCTOR_UID extras.
     */
    public static void startActivity(Context context, String inquiryFromName, TxImgInquiryInfo txImgInquiryInfo, int inquiryType) {
        Intent intent = new Intent(context, MsgInterviewUI.class);
        intent.putExtra(KEY_INQUIRY_FROM, inquiryFromName);
        intent.putExtra(KEY_INQUIRY_TYPE, inquiryType);
        intent.putExtra(KEY_TX_IMG_INQUIRY_INFO, txImgInquiryInfo);
        context.startActivity(intent);
    }

    /**
     * The prefill may be null; initIntentData and initTitleAndHint both check it before use.
     */
    public static void startActivity(Context context, @Nullable TxImgInquiryInfo txImgInquiryInfo, int inquiryType,
                                     InquiryFrom inquiryFrom) {
        Intent intent = new Intent(context, MsgInterviewUI.class);
        intent.putExtra(KEY_TX_IMG_INQUIRY_INFO, txImgInquiryInfo);
        intent.putExtra(KEY_INQUIRY_TYPE, inquiryType);
        intent.putExtra(INQUIRY_FROM, inquiryFrom);
        context.startActivity(intent);
    }

    /**
     * Order matters. Views are injected first, and the grid and adapter exist before initListeners
     * sets the adapter callback. initIntentData sets examinationInfo, msgReportInfo and
     * patientIdCard before initTitleAndHint reads them. restoreState runs last, so a saved patient
     * wins over the defaults and saved image paths are appended after any prefilled URL images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_interview);
        ViewInjecter.inject(MsgInterviewUI.this);
        initRecyclerView();
        initIntentData();
        initListeners();
        initTitleAndHint();
        restoreState(savedInstanceState);
    }

    private void initIntentData() {
        // Both ids default to 0 when absent; otherDocId defaults to -1.
        doctorId = getIntent().getIntExtra(KEY_DOCTOR_ID, 0);
        doctorUid = getIntent().getIntExtra(KEY_DOCTOR_UID, 0);
        txImgInquiryInfo = (TxImgInquiryInfo) getIntent().getSerializableExtra(KEY_TX_IMG_INQUIRY_INFO);
        otherDocId = getIntent().getLongExtra(KEY_INQUIRY_OTHER_DOC, -1);

        // The prefill's ids are parsed with Integer.parseInt, so a non-numeric id throws
        // NumberFormatException and onCreate fails.
        if (txImgInquiryInfo != null) {
            doctorId = Integer.parseInt(txImgInquiryInfo.getDocId());
            doctorUid = Integer.parseInt(txImgInquiryInfo.getDocUserId());
        }

        CheckInfo checkInfo = (CheckInfo) getIntent().getSerializableExtra(KEY_REPORT_CHECK_INFO);
        if (checkInfo != null) {
            applyCheckReport(checkInfo);
        }

        String fromCode = getIntent().getStringExtra(KEY_INQUIRY_FROM);
        InquiryFrom extraInquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM);
        // A missing source name becomes "", which the analytics call below turns into "normal".
        inquiryFromName = fromCode == null ? "" : fromCode;

        // inquiryFrom is only assigned when the Parcelable extra is present; otherwise it stays
        // null and is sent as null.
        if (extraInquiryFrom != null) {
            inquiryFrom = extraInquiryFrom;
        }
        inquiryType = getIntent().getIntExtra(KEY_INQUIRY_TYPE, 0);
        examinationInfo = (ExaminationInfo) getIntent().getSerializableExtra("key_examination_info");
        // Only sets the label here; the examination itself is attached at submit time.
        if (examinationInfo != null) {
            setReportTypeText(3);
        }
        hospitalId = getIntent().getStringExtra("key_hospital_id");

        // Default selection; initTitleAndHint, the prefill or restoreState may replace it
        // afterwards.
        patientInfo = familyManager.getDefaultFamilyMember();
        vipInfo = userManager.getPesUserInfo().getVipInfo();

        //发帖入口统计
        UMMobClickManager umMobClickManager = getManager(UMMobClickManager.class);
        umMobClickManager.onEvent("msg_inquiry", TextUtils.isEmpty(inquiryFromName) ? "normal" : inquiryFromName);
        // General inquiry: the daily free-count request starts at once, hospital and department
        // inputs replace the report and photo sections, and the keyboard helper keeps the content
        // field in view above the keyboard inside the scroll view.
        if (doctorId == 0) {
            requestDayInquiryCount();
            reportContainer.setVisibility(View.GONE);
            registrationContainer.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
            registrationTimeView.setVisibility(View.VISIBLE);

            KeyboardPopHelper.instance(MsgInterviewUI.this)
                    .bindEditText(contentInput)
                    .bindRootView(scrollView)
                    .setMonitorFocusSizeChanged(true)
                    .setBottomMargin(10)
                    .setOffset(-70)
                    .monitor();
        } else {
            vipTipView.setVisibility(View.GONE);
            reportContainer.setVisibility(View.VISIBLE);
            registrationContainer.setVisibility(View.GONE);
            photoContainer.setVisibility(View.VISIBLE);
            registrationTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * A positive price shows the tip and computes its text. With price 0 the tip is hidden and the
     * pay type becomes 2; for example, price 0 gives no banner and inquiryPayType 2.
     */
    private void updateInquiryCount(InquiryCountInfo info) {
        if (info.getInfo().getPrice() > 0) {
            vipTipView.setVisibility(View.VISIBLE);
            updateVipTip(info);
        } else {
            vipTipView.setVisibility(View.GONE);
            inquiryPayType = 2;
        }
    }

    /**
     * VIP users see the privilege text if VIP item 301 has no availability value or still has some
     * left. For example, availability "5" with 3 used leaves 2, so the text shows; "3" with 3 used
     * hides the tip. Non-VIP users see the remaining free count, or a prompt to join VIP when none
     * remain. availability must parse as an integer.
     */
    private void updateVipTip(InquiryCountInfo info) {
        int total = info.getInfo().getTotal();
        int remain = info.getInfo().getRemain();
        if (vipInfo.isVip()) {
            VipItemInfo itemInfo = vipInfo.getItemInfo(301);
            int used = itemInfo != null ? itemInfo.getUsed() : 0;
            String availability = itemInfo != null ? itemInfo.getAvailability() : null;
            if (TextUtils.isEmpty(availability) || Integer.parseInt(availability) - used > 0) {
                vipTipView.setText("您正在使用VIP会员特权免费咨询");
                vipTipView.setBackgroundColor(Color.parseColor("#E2B66F"));
            } else {
                vipTipView.setVisibility(View.GONE);
            }
            inquiryPayType = 2;
        } else {
            // For example, remain 2 produces the white text followed by a red "2" and the VIP
            // suffix, via setFreeInquiryText.
            if (remain > 0) {
                setFreeInquiryText(vipTipView, "" + remain, getContext(), R.color.red);
                vipTipView.setBackgroundColor(Color.parseColor("#FFA033"));
            } else {
                vipTipView.setText("立即开通VIP会员，即可免费咨询");
                vipTipView.setBackgroundColor(Color.parseColor("#FFA033"));
            }
            inquiryPayType = 2;
        }
    }

    /**
     * Type 1 reads the report from InspectInfo and type 2 from CheckRecordInfo; any other type
     * drops the report and the identity card. The label is set before the switch, so it reflects
     * the type even when the report is dropped. Report times go through Long.parseLong and must be
     * numeric.
     */
    @SuppressLint("SwitchIntDef")
    private void applyCheckReport(CheckInfo checkInfo) {
        int reportType = checkInfo.getType();

        setReportTypeText(reportType);

        msgReportInfo = new MsgReportInfo();
        msgReportInfo.setReportType(reportType);
        msgReportInfo.setReportId(checkInfo.getCheckNo());
        switch (reportType) {
            case 1:
                msgReportInfo.setReportId(checkInfo.getCheckNo());
                msgReportInfo.setReportUrl(checkInfo.getInspectInfo().getReportUrl());
                msgReportInfo.setReportHospitalName(checkInfo.getInspectInfo().getHospitalName());
                msgReportInfo.setReportHospitalImage(checkInfo.getInspectInfo().getHospitalUrl());
                msgReportInfo.setReportPatientName(checkInfo.getInspectInfo().getName());
                msgReportInfo.setReportPatientGender(checkInfo.getInspectInfo().getSexInt());
                msgReportInfo.setReportInsertTime(Long.parseLong(checkInfo.getInspectInfo().getReportTime()));

                patientIdCard = checkInfo.getInspectInfo().getIdCard();
                break;
            case 2:
                msgReportInfo.setReportId(checkInfo.getCheckNo());
                msgReportInfo.setReportUrl(checkInfo.getCheckRecordInfo().getReportUrl());
                msgReportInfo.setReportHospitalName(checkInfo.getCheckRecordInfo().getHospitalName());
                msgReportInfo.setReportHospitalImage(checkInfo.getCheckRecordInfo().getHospitalUrl());
                msgReportInfo.setReportPatientName(checkInfo.getCheckRecordInfo().getName());
                msgReportInfo.setReportPatientGender(checkInfo.getCheckRecordInfo().getSexInt());
                msgReportInfo.setReportInsertTime(Long.parseLong(checkInfo.getCheckRecordInfo().getReportTime()));

                patientIdCard = checkInfo.getCheckRecordInfo().getIdCard();
                break;
            default:
                msgReportInfo = null;
                patientIdCard = "";
                break;
        }
    }

    /**
     * Rebuilds the attached report from an earlier message's content: each short payload key feeds
     * the setter beside it. A missing type key reads as 0, which clears the label, yet a
     * MsgReportInfo is still created and can be attached on submit.
     */
    private void applyReportPayload(String msgContent) {
        MsgPayload payload = new MsgPayload(msgContent);
        int reportType = payload.getInt("rt", 0);

        setReportTypeText(reportType);

        msgReportInfo = new MsgReportInfo();
        msgReportInfo.setReportId(payload.getString("rpid"));
        msgReportInfo.setReportUrl(payload.getString("rpurl"));
        msgReportInfo.setReportType(reportType);
        msgReportInfo.setReportHospitalName(payload.getString("rh"));
        msgReportInfo.setReportHospitalImage(payload.getString("rhi"));
        msgReportInfo.setReportPatientName(payload.getString("rpn"));
        msgReportInfo.setReportPatientGender(payload.getInt("rpg"));
        msgReportInfo.setReportInsertTime(payload.getLong("rit"));
    }

    /**
     * Title and hint follow inquiryType, and some types also choose the patient. Type 2 matches
     * the family member by examinationInfo's patient id and relies on examinationInfo being set.
     * Type 4 matches by identity card only when a report was attached. The patient name shown
     * afterwards comes from the prefill, or else from refreshPatientName, which shows any match
     * found here.
     */
    private void initTitleAndHint() {
        String hint = getString(R.string.interview_upload_picture_hint);
        SpannableString sp = new SpannableString(hint);
        // Colours the last four characters of the upload hint red; the hint string must be at
        // least four characters long, or setSpan throws.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), hint.length() - 4, hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (inquiryType == TYPE_REGISTRATION_INQUIRY) {
            actionBar.setTitleText(R.string.integral_detail_get_inquiry_registration);
            contentInput.setHint(R.string.interview_patient_input_hint_tx_registration);
        } else if (inquiryType == TYPE_REPORT_EXPLAIN) {
            actionBar.setTitleText(R.string.integral_detail_get_report_explain);
            resetContainerTopMargin();
            contentInput.setHint(R.string.interview_patient_input_hint_report_explain);
            List<PatientInfo> patientInfoList = familyManager.getFamilyMember();
            if (patientInfoList != null) {
                for (PatientInfo info : patientInfoList) {
                    if (info.getId() == examinationInfo.getPatientId()) {
                        patientInfo = info;
                        break;
                    }
                }
            }
        } else if (inquiryType == TYPE_REPORT_INSPECT_AND_CHECK) {
            actionBar.setTitleText(R.string.integral_detail_get_report_explain);
            resetContainerTopMargin();
            contentInput.setHint(R.string.interview_patient_input_hint_report_explain);
            if (msgReportInfo != null) {
                List<PatientInfo> patientInfoList = familyManager.getFamilyMember();
                if (patientInfoList != null) {
                    for (PatientInfo info : patientInfoList) {
                        if (info.getIdCard().equals(patientIdCard)) {
                            patientInfo = info;
                            break;
                        }
                    }
                }
            }
        } else if (inquiryType == TYPE_PRECISE_INQUIRY) {
            String docName = getIntent().getStringExtra(KEY_DOC_NAME);
            if (docName == null && txImgInquiryInfo != null) {
                docName = txImgInquiryInfo.getDocName();
            }
            actionBar.setTitleText(docName);
            resetContainerTopMargin();
            contentInput.setHint(R.string.interview_patient_input_hint_tx_img);
        } else {
            if (txImgInquiryInfo != null) {
                actionBar.setTitleText(txImgInquiryInfo.getDocName());
                resetContainerTopMargin();
                contentInput.setHint(R.string.interview_patient_input_hint_tx_img);
            } else {
                // Without a prefill, the title comes from app content 301 when non-empty,
                // otherwise from the default string.
                String content = homeDataManager.getAppContent(301);
                if (TextUtils.isEmpty(content)) {
                    actionBar.setTitleText(R.string.integral_detail_get_inquiry_tx_img);
                } else {
                    actionBar.setTitleText(content);
                }
                contentInput.setHint(R.string.interview_patient_input_hint_tx_registration);
            }
        }
        tipView.setText(sp);
        if (txImgInquiryInfo != null) {
            fillFromTxImgInquiry();
        } else {
            refreshPatientName();
        }
    }

    /**
     * Splits a condition written in submitInquiry's general format, "<hospital
     * label>A\n<department label>B\nbody", into ["<hospital label>A", "<department label>B",
     * "body"]. The labels are stripped, so the hospital field gets "A", but only when the inquiry
     * allows it. Other conditions go whole into the content field.
     */
    private void fillFromTxImgInquiry() {
        applyReportPayload(txImgInquiryInfo.getMsgContent());
        setPatientNameText(TEXT_COLOR_NORMAL, txImgInquiryInfo.getPatientName());
        String patientCondition = txImgInquiryInfo.getPatientCondition();
        String hospital = getString(R.string.msg_hospital);
        String department = getString(R.string.msg_department);
        if (patientCondition.startsWith(hospital) && patientCondition.contains(department)) {
            String[] infos = patientCondition.split("\\n");
            if (txImgInquiryInfo.isShowHospitalAndDepartment()) {
                hospitalInput.setText(infos[0].substring(hospital.length(), infos[0].length()));
                departmentInput.setText(infos[1].substring(department.length(), infos[1].length()));
            } else {
                hospitalInput.setText("");
                departmentInput.setText("");
            }
            contentInput.setText(infos[2]);
        } else {
            contentInput.setText(patientCondition);
        }

        // Each server image name becomes a URL-only grid item with an empty local path.
        // collectSelectedImages therefore skips it, and the delete callback later maps its URL
        // back to the name. The list is iterated without a null check.
        patientConditionImages = txImgInquiryInfo.getPatientConditionImg();
        for (String s : patientConditionImages) {
            String url = HConfig.getMsgImageUrl(s, userManager.getUid(), 1, false);
            ImageAdapter.ImageItem imageItem = new ImageAdapter.ImageItem();
            imageItem.setAddPictureItem(false);
            imageItem.setImagePath("");
            imageItem.setImgUrl(url);
            imageAdapter.addItem(imageItem);
        }

        // The patient is set after the name text, so the prefill's patient name stays displayed
        // while the selection becomes the family member with the parsed id.
        int famId = Integer.parseInt(txImgInquiryInfo.getPatientId());
        patientInfo = familyManager.getFamilyMemberById(famId);
    }

    /**
     * Removes the patient row's top margin for the titled variants; the cast requires the row's
     * parent to be a LinearLayout.
     */
    private void resetContainerTopMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) patientContainer.getLayoutParams();
        lp.topMargin = 0;
        patientContainer.setLayoutParams(lp);
    }

    private void refreshPatientName() {
        if (patientInfo != null) {
            setPatientNameText(TEXT_COLOR_NORMAL, patientInfo.getName());
        } else {
            setPatientNameText(TEXT_COLOR_HINT, getString(R.string.interview_please_choose));
        }
    }

    /**
     * Cells are a quarter of the screen width; for a 1080px screen quarterWidth is 270 and the
     * grid is 810 tall. The tip is positioned inside post because its height is 0 until layout. A
     * 50px tip gets top margin (270 - 50) / 2 = 110 and left margin 270px plus 6dp, which places
     * it beside the first cell.
     */
    private void initRecyclerView() {
        final int quarterWidth = ScreenUtils.getScreenWidth(getContext()) / 4;
        tipView.post(new Runnable() {
            @Override
            public void run() {
                int tipHeight = tipView.getHeight();
                int delta = (quarterWidth - tipHeight) / 2;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tipView.getLayoutParams();
                lp.leftMargin = quarterWidth + dipToPx(6);
                lp.topMargin = delta;
                tipView.setLayoutParams(lp);
            }
        });
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)recyclerView.getLayoutParams();
        layoutParams.height = quarterWidth * 3;
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setHasFixedSize(true);
        imageAdapter = new ImageAdapter(getContext(), MAX_IMAGE_COUNT);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), GRID_SPAN_COUNT));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Registers the family listener that onDestroy removes, then connects the action bar, inputs,
     * patient and report rows, and image grid to their handlers.
     */
    private void initListeners() {
        familyManager.addOnFamilyMemberChangeListener(familyMemberChangeListener);

        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int viewId) {
                // Back asks for confirmation and the right text submits; the two handled ids
                // return false and any other returns true, with HActionBar deciding what that
                // value means.
                if (HActionBar.FUNCTION_BACK == viewId) {
                    showQuitDialog();
                    return false;
                } else if (HActionBar.FUNCTION_RIGHT_TEXT == viewId) {
                    submitInquiry();
                    return false;
                }

                return true;
            }
        });

        vipTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-VIP users are sent to the VIP page; for VIP users a tap does nothing.
                if (!vipInfo.isVip()) {
                    String url = HConfig.vipMemberUrl;
                    BrowserUI.startActivity(getContext(), url, "");
                }
            }
        });

        contentInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 320 characters keeps the first 300 and moves the cursor to the end. The
                // setText call fires this watcher again, but the length is then 300, so it does
                // not loop.
                if (s.length() > MAX_INPUT_LENGTH) {
                    showToast(R.string.interview_input_less_than_300_words);
                    contentInput.setText(contentInput.getText().toString().substring(0, MAX_INPUT_LENGTH));
                    contentInput.setSelection(MAX_INPUT_LENGTH);
                }
            }
        });

        // Consuming Enter keeps the three inputs single-line. This matters because submitInquiry
        // joins hospital, department and body with "\n", and fillFromTxImgInquiry splits on it.
        contentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        hospitalInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        departmentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        patientNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a patient chosen, the archive list opens at once; otherwise the family list
                // is fetched from the network first, so a default member can be chosen or an
                // archive created.
                if (patientInfo != null) {
                    openArchiveList();
                } else {
                    fetchFamilyMembersAndPick();
                }
            }
        });

        hospitalInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only for non-blank text, so a field holding only spaces
                // shows none.
                if (TextUtils.isEmpty(hospitalInput.getText().toString().trim())) {
                    clearHospitalButton.setVisibility(View.GONE);
                } else {
                    clearHospitalButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearHospitalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hospitalInput.setText("");
            }
        });

        departmentInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(departmentInput.getText().toString().trim())) {
                    clearDepartmentButton.setVisibility(View.GONE);
                } else {
                    clearDepartmentButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearDepartmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                departmentInput.setText("");
            }
        });


        reportNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportHistory();
            }
        });
        // optionClick opens the photo-source dialog, and the tip hides as soon as an image is
        // added. It comes back 500ms after the grid empties.
        imageAdapter.setCallback(new ImageAdapter.Callback() {
            @Override
            public void optionClick() {
                showAvatarDialog();
            }

            @Override
            public void added(ImageAdapter.ImageItem item) {
                tipView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void empty() {
                tipView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }

            @Override
            public void delete(int index, ImageAdapter.ImageItem imageItem) {
                // Items with a URL come from the prefilled inquiry. Their names are matched by
                // rebuilding each URL exactly as fillFromTxImgInquiry did, and the loop runs over
                // a copy so removing from patientConditionImages does not break it. Local items
                // need no bookkeeping, since the adapter is reread on submit.
                String url = imageItem.getImgUrl();
                //认为是question 中的
                if (!TextUtils.isEmpty(url)) {
                    int uid = userManager.getUid();
                    List<String> objects = new ArrayList<>(patientConditionImages);
                    for (String s : objects) {
                        String string = HConfig.getMsgImageUrl(s, uid, 1, false);
                        if (string.equals(url)) {
                            patientConditionImages.remove(s);
                        }
                    }
                }
            }
        });
    }

    /**
     * On success with members, the first member marked default (isDefault 1) becomes the selection
     * before the archive list opens. With no members, the create-archive screen opens under
     * request 103, so its result is handled like an archive pick. On failure, only a toast shows.
     */
    private void fetchFamilyMembersAndPick() {
        showIndeterminateProgressDialog();
        familyManager.getFamilyMemberFromNet(new OnResultListener<List<PatientInfo>>() {
            @Override
            public void onResult(int retCode, List<PatientInfo> familyMemberInfoList) {
                dismissIndeterminateProgressDialog();
                if (retCode == 0) {
                    if (familyMemberInfoList.size() > 0) {
                        for (PatientInfo info : familyMemberInfoList) {
                            if (info.getIsDefault() == 1) {
                                patientInfo = info;
                                setPatientNameText(TEXT_COLOR_NORMAL, patientInfo.getName());
                                break;
                            }
                        }
                        openArchiveList();
                    } else {
                        Intent intent = new Intent(getActivity(), MsgCreateFamilyArchiveUI.class);
                        startActivityForResult(intent, 103);
                    }
                } else {
                    showToast(R.string.request_failed);
                }
            }
        });
    }

    /**
     * The colour shows whether a real patient (normal) or the placeholder (hint) is displayed.
     */
    private void setPatientNameText(int textColor, String patientName) {
        patientNameView.setText(patientName);
        patientNameView.setTextColor(textColor);
    }

    /**
     * Passes the current patient id as a string so the list knows the selection; the pick comes
     * back under request 103 as "key_patient_info".
     */
    private void openArchiveList() {
        Intent intent = new Intent();
        intent.putExtra("extra_ui_type", 3);
        if (patientInfo != null) {
            intent.putExtra("extra_patient_id", String.valueOf(patientInfo.getId()));
        }
        intent.setClass(getContext(), ArchiveListUI.class);
        startActivityForResult(intent, 103);
    }

    /**
     * Opens the history with the id of the report that submit would attach, using the same
     * priority: picked report, then examination, then message report, else "". Types 1 and 2 use
     * the check number and type 3 the examination id.
     */
    private void openReportHistory() {
        String reportId = "";

        if (reportInfo != null) {
            switch (reportInfo.getType()) {
                case 1:
                    reportId = reportInfo.getCheckInfo().getCheckNo();
                    break;
                case 2:
                    reportId = reportInfo.getCheckInfo().getCheckNo();
                    break;
                case 3:
                    reportId = reportInfo.getExaminationInfo().getInfoId();
                    break;
            }
        } else if (examinationInfo != null) {
            reportId = examinationInfo.getInfoId();
        } else if (msgReportInfo != null) {
            reportId = msgReportInfo.getReportId();
        }
        ReportHistoryActivity.startActivityForResult(getActivity(), "", reportId, REQUEST_CODE_CHOICE_REPORT);
    }


    /**
     * Validation runs before the double-click guard, so invalid input shows its toast even on fast
     * taps. The progress dialog stays up through compression and the network call and is dismissed
     * in submitWebInquiry's callback or on compression failure.
     */
    private void submitInquiry() {
        if (!validateInput()) {
            return;
        }
        if (isFastDoubleClick()) {
            return;
        }

        localImageFiles.clear();
        collectSelectedImages();
        showIndeterminateProgressDialog();
        compressImages(new cn.velmeria.health.util.OnResultListener<List<File>>() {
            @Override
            public void onResult(int retCode, List<File> retData) {
                if (retCode == 0) {
                    // This local InquiryInfo hides the field of the same name; the field is only
                    // set once the server accepts the request.
                    InquiryInfo inquiryInfo = new InquiryInfo();
                    inquiryInfo.setDocId(doctorId);
                    inquiryInfo.setDocUid(doctorUid);
                    inquiryInfo.setInquiryType(inquiryPayType);
                    inquiryInfo.setPatientInfo(patientInfo);
                    //普通问诊
                    String inputText = hospitalInput.getText().toString().trim();
                    String hospitalLine = TextUtils.isEmpty(inputText) ? getString(R.string.msg_hospital) + "\n"
                            : getString(R.string.msg_hospital) + inputText + "\n";
                    inputText = departmentInput.getText().toString().trim();
                    String departmentLine = TextUtils.isEmpty(inputText) ? getString(R.string.msg_department) + "\n"
                            : getString(R.string.msg_department) + inputText + "\n";
                    String msgContent;
                    // A general inquiry prefixes both label lines even when empty. For example, a
                    // blank hospital, department "B" and body "text" give "<hospital
                    // label>\n<department label>B\ntext". With a doctor chosen, only the trimmed
                    // body is sent.
                    if (doctorId == 0){
                        msgContent = hospitalLine + departmentLine + contentInput.getText().toString().trim();
                    }else {
                        msgContent = contentInput.getText().toString().trim();
                    }
                    inquiryInfo.setContent(msgContent);

                    // Report priority is the picked report, then the examination with hospitalId,
                    // then msgReportInfo. With none of them, an empty MsgReportInfo is still
                    // attached.
                    MsgReportInfo reportInfo = new MsgReportInfo();
                    if (MsgInterviewUI.this.reportInfo != null) {
                        reportInfo = convertReportInfo(MsgInterviewUI.this.reportInfo);
                    } else if (examinationInfo != null) {
                        reportInfo.setReportType(3);
                        reportInfo.setReportHospitalID(hospitalId);
                        reportInfo.setReportId(examinationInfo.getInfoId());
                        reportInfo.setReportUrl(examinationInfo.getReportUrl());
                        reportInfo.setReportHospitalName(examinationInfo.getHospitalName());
                        reportInfo.setReportHospitalImage(examinationInfo.getHospitalImage());
                        reportInfo.setReportInsertTime(examinationInfo.getReportTime());
                        reportInfo.setReportPatientName(examinationInfo.getName());
                        reportInfo.setReportPatientGender(examinationInfo.getGender());
                    } else if (msgReportInfo != null) {
                        reportInfo = msgReportInfo;
                    }
                    inquiryInfo.setMsgReportInfo(reportInfo);

                    inquiryInfo.setInquiryFrom(inquiryFrom);

                    // Server images already uploaded go first, by server path; then each freshly
                    // compressed file follows with an empty server path and its local file.
                    List<InquiryInfo.InquiryImgFile> imgFileList = new ArrayList<>();
                    if (patientConditionImages != null) {
                        for (String img : patientConditionImages) {
                            InquiryInfo.InquiryImgFile inquiryImgFile = new InquiryInfo.InquiryImgFile();
                            inquiryImgFile.setServerPath(img);
                            imgFileList.add(inquiryImgFile);
                        }
                    }
                    for (File file : retData) {
                        InquiryInfo.InquiryImgFile inquiryImgFile = new InquiryInfo.InquiryImgFile();
                        inquiryImgFile.setServerPath("");
                        inquiryImgFile.setLocalPath(file);
                        imgFileList.add(inquiryImgFile);
                    }
                    inquiryInfo.setFileList(imgFileList);
                    submitWebInquiry(inquiryInfo);
                } else {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.interview_ask_failed);
                }
            }
        });
    }

    /**
     * Types 1 and 2 read their details from the check record and type 3 from the examination, and
     * all three copy the hospital id. Any other type yields an object with only its type set.
     * Times for types 1 and 2 are parsed with Long.parseLong.
     */
    private MsgReportInfo convertReportInfo(ReportInfo mReportInfo) {
        MsgReportInfo msgReportInfo = new MsgReportInfo();
        msgReportInfo.setReportType(mReportInfo.getType());
        switch (mReportInfo.getType()) {
            case 1: {
                CheckInfo checkInfo = mReportInfo.getCheckInfo();
                InspectInfo inspectInfo = checkInfo.getInspectInfo();
                msgReportInfo.setReportHospitalID(mReportInfo.getHospitalId());
                msgReportInfo.setReportId(checkInfo.getCheckNo());
                msgReportInfo.setReportUrl(inspectInfo.getReportUrl());
                msgReportInfo.setReportHospitalName(inspectInfo.getHospitalName());
                msgReportInfo.setReportHospitalImage(inspectInfo.getHospitalUrl());
                msgReportInfo.setReportInsertTime(Long.parseLong(inspectInfo.getReportTime()));
                msgReportInfo.setReportPatientName(inspectInfo.getName());
                msgReportInfo.setReportPatientGender(inspectInfo.getSexInt());
                break;
            }
            case 2: {
                CheckInfo checkInfo = mReportInfo.getCheckInfo();
                CheckRecordInfoNew checkRecordInfo = checkInfo.getCheckRecordInfo();
                msgReportInfo.setReportHospitalID(mReportInfo.getHospitalId());
                msgReportInfo.setReportId(checkInfo.getCheckNo());
                msgReportInfo.setReportUrl(checkRecordInfo.getReportUrl());
                msgReportInfo.setReportHospitalName(checkRecordInfo.getHospitalName());
                msgReportInfo.setReportHospitalImage(checkRecordInfo.getHospitalUrl());
                msgReportInfo.setReportInsertTime(Long.parseLong(checkRecordInfo.getReportTime()));
                msgReportInfo.setReportPatientName(checkRecordInfo.getName());
                msgReportInfo.setReportPatientGender(checkRecordInfo.getSexInt());
                break;
            }
            case 3: {
                ExaminationInfo examinationInfo = mReportInfo.getExaminationInfo();
                msgReportInfo.setReportHospitalID(mReportInfo.getHospitalId());
                msgReportInfo.setReportId(examinationInfo.getInfoId());
                msgReportInfo.setReportUrl(examinationInfo.getReportUrl());
                msgReportInfo.setReportHospitalName(examinationInfo.getHospitalName());
                msgReportInfo.setReportHospitalImage(examinationInfo.getHospitalImage());
                msgReportInfo.setReportInsertTime(examinationInfo.getReportTime());
                msgReportInfo.setReportPatientName(examinationInfo.getName());
                msgReportInfo.setReportPatientGender(examinationInfo.getGender());
                break;
            }
        }

        return msgReportInfo;
    }

    /**
     * Location is added before sending. On success, a non-empty non-zero price such as "15" goes
     * to payment (flag 1 for a general inquiry, -1 otherwise) and closes this screen. A price of
     * "0.00" or an empty price instead inserts the local message.
     */
    private void submitWebInquiry(final InquiryInfo inquiryInfo) {
        fillUserLocation(inquiryInfo);
        MsgManager msgManager = getManager(MsgManager.class);
        msgManager.startWebInquiry(inquiryInfo, new OnResultListener<TxInquiryInfo>() {
            @Override
            public void onResult(int retCode, TxInquiryInfo info) {
                dismissIndeterminateProgressDialog();
                if (retCode == 0 && info != null) {
                    TxImgInquiryInfo carryInquiryInfo = info.getInfo();
                    // When the response has no inner inquiry, the callback stops here with the
                    // dialog already dismissed and the form left as it was.
                    if (carryInquiryInfo == null) {
                        return;
                    }
                    String docPrice = carryInquiryInfo.getInquiryPrice();
                    // Both fields are set before sendLocalInquiryMessage, which reads them.
                    txImgInquiryInfo = carryInquiryInfo;
                    MsgInterviewUI.this.inquiryInfo = inquiryInfo;
                    if (!TextUtils.isEmpty(docPrice) && Float.parseFloat(docPrice) != 0) {
                        TxImgInquiryPayUI.startActivity(getActivity(), inquiryFrom, TAG, carryInquiryInfo,
                                doctorId == 0 ? 1 : -1);
                        finish();
                    } else {
                        sendLocalInquiryMessage();
                    }
                } else if (retCode == -2012) {
                    showInquiryErrorDialog(info.getMessage());
                } else {
                    showToast(R.string.request_failed);
                }
            }
        });
    }

    /**
     * Location fields are set only when a location is known; otherwise they stay at InquiryInfo's
     * defaults.
     */
    private void fillUserLocation(InquiryInfo inquiryInfo) {
        GaoDeLocationManager manager = HApplication.getInstance().getManager(GaoDeLocationManager.class);
        UserLocationInfo userLocationInfo = manager.getUserLocationInfo();
        if (userLocationInfo != null) {
            inquiryInfo.setLatitude(userLocationInfo.getLatitude());
            inquiryInfo.setLongitude(userLocationInfo.getLongitude());
            inquiryInfo.setAdCode(userLocationInfo.getAdCode());
        }
    }

    /**
     * Turns off in-app notifications and inserts a local message for the new inquiry, using the
     * server's insert time, id and type and the server's image list. After a one-second delay it
     * opens the chat detail for that inquiry id and closes this screen.
     */
    private void sendLocalInquiryMessage() {
        MsgNotificationManager notificationManager = getManager(MsgNotificationManager.class);
        notificationManager.setShouldShowInnerNotification(false);
        MsgPayload msgPayload = msgManager.getMsgPayload(inquiryInfo, txImgInquiryInfo.getPatientConditionImg());
        msgManager.buildFalseMsg(txImgInquiryInfo.getInsertDt(), Long.parseLong(txImgInquiryInfo.getInquiryId()),
                txImgInquiryInfo.getInquiryType(), msgPayload);
        HHandlerProxy.postDelayed(new Runnable() {
            @Override
            public void run() {
                MsgDetailUI.startActivity(getContext(), Long.parseLong(txImgInquiryInfo.getInquiryId()));
                finish();
            }
        }, 1000);
    }

    /**
     * Saved local image paths are added back as grid items, and a saved patient overrides whatever
     * onCreate chose earlier.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        List<String> imagePaths = savedInstanceState.getStringArrayList(BUNDLE_KEY_LIST_IMAGE);
        if (imagePaths != null) {
            for (String imagePath : imagePaths) {
                ImageAdapter.ImageItem mImg = new ImageAdapter.ImageItem();
                mImg.setAddPictureItem(false);
                mImg.setImagePath(imagePath);
                imageAdapter.addItem(mImg);
            }
        }
        PatientInfo patientInfo = savedInstanceState.getParcelable(BUNDLE_KEY_PATIENT_INFO);
        if (patientInfo != null) {
            this.patientInfo = patientInfo;
            setPatientNameText(TEXT_COLOR_NORMAL, this.patientInfo.getName());
        }
    }

    /**
     * Only the patient and the trimmed content length are checked; for example, "  abcd " trims to
     * 4 characters and fails. Hospital and department may be blank.
     */
    private boolean validateInput() {
        if (patientInfo == null) {
            showToast(R.string.interview_please_choose_patient_info);
            return false;
        }
        if (contentInput.getText().toString().trim().length() < MIN_INPUT_LENGTH) {
            showToast(R.string.interview_input_greater_than_five_words);
            return false;
        }

        return true;
    }

    private void showFrequentOperationDialog() {
        if (isActivityFinished()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.interview_tip);
        builder.setMessage(R.string.interview_your_operation_is_frequent_please_try_again_later);
        builder.setPositiveButton(R.string.interview_i_know,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The camera item opens the capture screen under REQUEST_CODE_CAMERA. The album item opens
     * only when there is room and asks for the remaining count; with 6 pictures already added it
     * requests 3.
     */
    private void showAvatarDialog() {
        AvatarDialog dialog = new AvatarDialog(MsgInterviewUI.this, R.style.avatardialogtheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnAvatarDialogCameraItemClickListener(new AvatarDialog.OnAvatarDialogCameraItemClickListener() {
            @Override
            public void onAvatarDialogCameraItemClicked() {
                //打开拍照页面
                CameraUI.startActivity(getActivity(), 1, REQUEST_CODE_CAMERA);
            }
        });
        dialog.setPhonePhotoDialogClickListener(new AvatarDialog.OnPhonePhotoDialogClickListener() {
            @Override
            public void OnPhonePhotoDialogClickListener() {
                if (MAX_IMAGE_COUNT - imageAdapter.getPictureCount() > 0) {
                    AlbumSelectUI.startActivity(getActivity(), MAX_IMAGE_COUNT - imageAdapter.getPictureCount(),
                            REQUEST_CODE_ALBUM_SELECT);
                }
            }
        });
        dialog.show();
        dialog.setTip("");
        dialog.showPhonePhotoItem();
    }

    /**
     * Only items with a non-empty local path whose file still exists are sent; URL-only items and
     * files deleted from disk are left out silently.
     */
    private void collectSelectedImages() {
        selectedImagePaths.clear();

        for (ImageAdapter.ImageItem ciItem : imageAdapter.getData()) {
            if (!TextUtils.isEmpty(ciItem.getImagePath()) && new File(ciItem.getImagePath()).exists()) {
                selectedImagePaths.add(ciItem.getImagePath());
            }
        }
    }

    /**
     * Compresses one image per call and recurses from the UI-thread callback. For three paths, the
     * calls handle index 0, 1 and 2, and the fourth finds sizes 3 == 3 and reports success. With
     * no paths it succeeds at once with an empty list. Any load or save failure clears the list
     * and reports -1, so a retry starts from index 0.
     */
    private void compressImages(final cn.velmeria.health.util.OnResultListener<List<File>> callback) {
        if (localImageFiles.size() == selectedImagePaths.size()) {
            callback.onResult(0, localImageFiles);
            return;
        }

        String srcPath = selectedImagePaths.get(localImageFiles.size());
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoadOptions.Builder builder = new ImageLoadOptions.Builder(srcPath);
        // Decodes to fit inside 2000 by 2000 with caches off, so every submit re-reads the source
        // file.
        builder.setImageLoadSize(new ImageLoadSize(2000, 2000, ImageScaleType.CENTER_INSIDE));
        builder.setMemoryCacheEnable(false);
        builder.setDiskCacheEnable(false);
        imageLoader.loadImage(builder.build(), new ImageLoadListener.SimpleImageLoadListener() {
            @Override
            public void onLoadFailed(String imgUrl) {
                localImageFiles.clear();
                callback.onResult(-1, null);
            }

            @Override
            public void onLoadSuccessful(final ImageLoadListener.BitmapSource source, final Bitmap returnedBitmap) {
                new MyAsyncTask<String>() {
                    @Override
                    protected void runOnBackground(AsyncResult<String> asyncResult) {
                        // Each result goes to the temp directory named by the current millisecond,
                        // saved at quality 90; a failed save yields null and fails the whole
                        // batch.
                        String file = HApplication.getInstance().getManager(SdManager.class).getTempPath() + System.currentTimeMillis();
                        if (BitmapUtils.saveImage(returnedBitmap, file, 90)) {
                            asyncResult.setData(file);
                        } else {
                            asyncResult.setData(null);
                        }
                    }

                    @Override
                    protected void runOnUIThread(AsyncResult<String> asyncResult) {
                        if (asyncResult.getData() != null) {
                            localImageFiles.add(new File(asyncResult.getData()));
                            compressImages(callback);
                        } else {
                            localImageFiles.clear();
                            callback.onResult(-1, null);
                        }
                    }
                }.execute();
            }
        });
    }

    /**
     * Both back paths lead here; only the confirm button finishes the activity, and the message
     * differs for general and doctor inquiries.
     */
    private void showQuitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getString(R.string.dialog_tip));
        dialog.setMessage(getString(doctorId == 0 ? R.string.quit_tips : R.string.interview_quit_tips));
        dialog.setNegativeButton(getString(R.string.activity_modify_visiting_person_dialog_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.setPositiveButton(getString(R.string.activity_modify_visiting_person_dialog_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        dialog.create();
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Items shown from a URL have no local path and are not saved; fillFromTxImgInquiry adds them again.
        List<ImageAdapter.ImageItem> dataSource = imageAdapter.getData();
        // The patient is saved as a Parcelable beside the paths, and restoreState reads both keys.
        ArrayList<String> imagePaths = new ArrayList<>();
        for (ImageAdapter.ImageItem ciItem : dataSource) {
            if (!TextUtils.isEmpty(ciItem.getImagePath())) {
                imagePaths.add(ciItem.getImagePath());
            }
        }
        outState.putStringArrayList(BUNDLE_KEY_LIST_IMAGE, imagePaths);
        outState.putParcelable(BUNDLE_KEY_PATIENT_INFO, patientInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * super is not called, so back never closes the screen directly; it always goes through the
     * quit dialog.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in initListeners so the family manager stops calling into
        // this activity after it is destroyed.
        familyManager.removeOnFamilyMemberChangeListener(familyMemberChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // The camera returns one path under "extra_path", which is added as a local grid item.
            String mImage = data.getStringExtra("extra_path");
            ImageAdapter.ImageItem mImg = new ImageAdapter.ImageItem();
            mImg.setImagePath(mImage);
            mImg.setAddPictureItem(false);
            imageAdapter.addItem(mImg);
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            // A null patient in the result leaves the current selection unchanged.
            PatientInfo mPatientInfo = data.getParcelableExtra("key_patient_info");
            if (mPatientInfo != null) {
                patientInfo = mPatientInfo;
                setPatientNameText(TEXT_COLOR_NORMAL, this.patientInfo.getName());
            }
        } else if (requestCode == REQUEST_CODE_ALBUM_SELECT && resultCode == RESULT_OK) {
            // The album returns its picks under "key_img_select"; each becomes a local grid item.
            List<String> paths = data.getStringArrayListExtra("key_img_select");
            for (String path : paths) {
                ImageAdapter.ImageItem item = new ImageAdapter.ImageItem();
                item.setAddPictureItem(false);
                item.setImagePath(path);
                imageAdapter.addItem(item);
            }
        } else if (requestCode == REQUEST_CODE_CHOICE_REPORT) {
            if (resultCode == RESULT_OK) {
                reportInfo = (ReportInfo) data.getSerializableExtra("data");
                msgReportInfo = null;
                examinationInfo = null;
                setReportTypeText(reportInfo.getType());
            } else if (resultCode == ReportHistoryActivity.RESULT_CLEAR) {
                reportInfo = null;
                msgReportInfo = null;
                examinationInfo = null;
                setReportTypeText(0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 0 clears the label and 1 to 3 set the report type text; any other value leaves the current
     * label unchanged.
     */
    private void setReportTypeText(@ReportInfo.ReportType int type) {
        switch (type) {
            case 0:
                reportNameView.setText("");
                break;
            case 1:
                reportNameView.setText(R.string.report_type_inspect);
                break;
            case 2:
                reportNameView.setText(R.string.report_type_check);
                break;
            case 3:
                reportNameView.setText(R.string.report_type_examination);
                break;
            default:
                break;
        }
    }

    /**
     * Copies each argument into a new MsgReportInfo without checks; empty or null values are
     * stored as given.
     */
    public MsgReportInfo rbuildMsgReportInfo(@ReportInfo.ReportType int reportType, String hospitalId,
                                             String reportId, String reportUrl, String hospitalName,
                                             String hospitalImage, long reportInsertTime,
                                             String reportPatientName, int reportPatientGender) {
        MsgReportInfo msgReportInfo = new MsgReportInfo();
        msgReportInfo.setReportType(reportType);
        msgReportInfo.setReportHospitalID(hospitalId);
        msgReportInfo.setReportId(reportId);
        msgReportInfo.setReportUrl(reportUrl);
        msgReportInfo.setReportHospitalName(hospitalName);
        msgReportInfo.setReportHospitalImage(hospitalImage);
        msgReportInfo.setReportInsertTime(reportInsertTime);
        msgReportInfo.setReportPatientName(reportPatientName);
        msgReportInfo.setReportPatientGender(reportPatientGender);
        return msgReportInfo;
    }

    /**
     * On success the tip and pay type are updated, and -2012 shows the server's message with exit
     * options. Any other failure only removes the progress dialog, leaving the tip's default
     * visibility and pay type 1.
     */
    private void requestDayInquiryCount() {
        showIndeterminateProgressDialog();
        new GetDayInquiryCountRequest(new OnResultListener<InquiryCountInfo>() {
            @Override
            public void onResult(int retCode, InquiryCountInfo inquiryCountInfo) {
                dismissIndeterminateProgressDialog();
                if (retCode == 0) {
                    updateInquiryCount(inquiryCountInfo);
                } else if (retCode == -2012) {
                    showInquiryErrorDialog(inquiryCountInfo.getMessage());
                }

            }
        }).execute();
    }

    /**
     * 显示服务器返回的msg错误信息dialog
     *
     * @param msg msg
     */
    private void showInquiryErrorDialog(String msg) {
        // Both buttons close this screen; the positive one first opens the doctor list.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_tip)
                .setMessage(msg)
                .setPositiveButton(R.string.quick_inquiry_precise, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GZDoctorListUI.startActivity(getContext());
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * The text is built from three pieces: the white prefix, the given text coloured with colorId,
     * then the suffix. setText must come before the two append calls, or the prefix would be lost.
     */
    private void setFreeInquiryText(TextView textView, String text, Context context, int colorId) {
        textView.setText("您可以免费咨询");
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        SpannableString redString = new SpannableString(text);
        redString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(redString);
        textView.append("次，请开通VIP会员享受更多特权");
    }
}
