/*
 * Shows one check appointment of an inquiry. startActivity packs the inquiry id, a CheckProject
 * and an offset into the intent; onCreate reads them, and loadCheckRecordDetail fetches the
 * CheckRecordDetail asynchronously. When the detail arrives, bindDetail fills the views, taking
 * the date, check name, position and purpose from the passed CheckProject and the rest from the
 * fetched detail. The offset picks which doctor remark and which CheckResult apply. The public
 * static helpers parse check date strings of the form yyyy-MM-dd plus a suffix and turn raw server
 * states into client states, labels and colors; they need no activity instance.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.CheckProject;
import cn.velmeria.health.entity.CheckRecordDetail;
import cn.velmeria.health.entity.CheckResult;
import cn.velmeria.health.manager.registration.GetCheckRecordDetail;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckRecordDetailUI extends BaseActivity implements View.OnClickListener {
    @FindViewById(R.id.check_record_detail_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.check_record_detail_patient_name_value)
    private TextView patientNameText;
    @FindViewById(R.id.check_record_detail_top_check_type)
    private TextView topCheckTypeText;
    @FindViewById(R.id.check_record_detail_top_patient_value)
    private TextView topPatientValueText;
    @FindViewById(R.id.check_record_detail_patient_sex_value)
    private TextView patientSexText;
    @FindViewById(R.id.check_record_detail_patient_age_value)
    private TextView patientAgeText;
    @FindViewById(R.id.check_record_detail_ymd)
    private TextView ymdText;
    @FindViewById(R.id.check_record_detail_week)
    private TextView weekText;
    @FindViewById(R.id.check_record_detail_hospital_name)
    private TextView hospitalNameText;
    @FindViewById(R.id.check_record_detail_hospital_addr)
    private TextView hospitalAddrText;
    @FindViewById(R.id.check_record_detail_check_project)
    private TextView checkProjectText;
    @FindViewById(R.id.check_record_result_prelimary)
    private TextView preliminaryResultText;
    @FindViewById(R.id.check_record_check_position)
    private TextView checkPositionText;
    @FindViewById(R.id.check_record_check_require)
    private TextView checkRequireText;
    @FindViewById(R.id.check_record_check_comment)
    private TextView checkCommentText;
    @FindViewById(R.id.check_record_check_doctor_ask_for)
    private TextView checkDoctorAskForText;
    @FindViewById(R.id.check_record_order_num)
    private TextView orderNumText;
    @FindViewById(R.id.check_record_order_ymd)
    private TextView orderYmdText;
    @FindViewById(R.id.check_record_query_check_result)
    private TextView queryResultBtn;

    @FindViewById(R.id.check_record_detail_container)
    private ScrollView detailContainer;
    @FindViewById(R.id.check_record_detal_bottom_bar)
    private LinearLayout checkBottomBar;

    /**
     * Filled from the intent in onCreate and passed to the detail request.
     */
    private String inquiryId;
    /**
     * Source of the check date, name, position and purpose; bindDetail and updateCheckState
     * dereference it, so the intent must carry it.
     */
    private CheckProject checkProject;
    /**
     * Set only after a successful load; onClick checks it for null before using it.
     */
    private CheckRecordDetail checkRecordDetail;

    /**
     * Holds one remark per check, split out of the detail's combined remark string; checkOffset
     * indexes into it.
     */
    private ArrayList<String> checkDocRemarks = new ArrayList<>();

    /**
     * Position of this check among the inquiry's checks. It defaults to 0 when the intent carries
     * none, and is clamped to the last element when indexing results.
     */
    private int checkOffset = 0;

    /**
     * These two share the values 0 and 1 with NOT_CHECKED and CHECKED below; none of the logic
     * here reads them.
     */
    public static final int CHECK_STATE_CREATED = 0;
    public static final int CHECK_STATE_PATIENT_VERIFIED = 1;

    /**
     * Raw server states 0–6, compared with the parsed state string in getClientCheckState.
     */
    public static final int CHECK_STATE_NOT_CHECKED = 0;//未确定
    public static final int CHECK_STATE_CHECKED = 1;//已确认
    public static final int CHECK_STATE_BUILD_CARD = 2;//正在建卡
    public static final int CHECK_STATE_SMS_1 = 3;//已发短信1
    public static final int CHECK_STATE_SMS_2 = 4;//已发短信2
    public static final int CHECK_STATE_FINISHED = 5;//检查结束
    public static final int CHECK_STATE_RESULT_UPLOADED = 6;//结果已发送

    /**
     * Client display states use 10–14, a range apart from the raw 0–6 states, so the two kinds
     * never share a value when passed around as ints.
     */
    public static final int CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT = 13;
    public static final int CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT = 12;
    public static final int CLIENT_CHECK_STATE_OUT_TIME = 11;
    public static final int CLIENT_CHECK_STATE_WAIT_CHECK = 10;
    public static final int CLIENT_CHECK_STATE_UNKNOWN = 14;

    public static final String EXTRA_INQUIRY_ID = "inquiry_id";
    public static final String EXTRA_CHECK_PROJECT = "check_project";
    public static final String EXTRA_CHECK_OFFSET = "check_offset";

    /**
     * The CheckProject goes in as an extra that onCreate reads back with getSerializableExtra and
     * a cast.
     */
    public static void startActivity(Context context, String inquiryId, CheckProject project, int offset) {
        Intent intent = new Intent(context, CheckRecordDetailUI.class);
        intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
        intent.putExtra(EXTRA_CHECK_PROJECT, project);
        intent.putExtra(EXTRA_CHECK_OFFSET, offset);
        context.startActivity(intent);
    }

    /**
     * Returns the first ten characters, the yyyy-MM-dd part, of a valid date string, or an empty
     * string otherwise.
     */
    public static String getYmd(String checkDt) {
        String checkDate = "";
        if (isCheckDateValid(checkDt))
            checkDate = checkDt.substring(0, 10);
        return checkDate;
    }

    public static String getWeek(String checkDt) {
        // Drops the separators at indexes 4 and 7, turning yyyy-MM-dd into yyyyMMdd for
        // DateUtils.getWeeks; an invalid string gives an empty result.
        return isCheckDateValid(checkDt) ? DateUtils.getWeeks(checkDt.substring(0, 4) + checkDt.substring(5, 7) + checkDt.substring(8, 10)) : "";
    }

    /**
     * A string is valid when it is at least 12 characters long, so at least two characters follow
     * the date part, and its first ten characters parse with the yyyy-MM-dd pattern. A parse
     * failure is printed and reported as false.
     */
    public static boolean isCheckDateValid(String checkDt) {
        boolean isValid = false;
        if (checkDt != null && checkDt.length() >= 12) {
            // Only the date part is parsed; the parameter is reassigned locally, and the caller's
            // string is untouched.
            checkDt = checkDt.substring(0, 10);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                sdf.parse(checkDt);
                isValid = true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isValid;
    }

    public static String getAmPm(String checkDt) {
        String amPm = "";
        if (CheckRecordDetailUI.isCheckDateValid(checkDt)) {
            // Everything from index 10 onward, so for a valid string the result has at least two
            // characters.
            amPm = checkDt.substring(10, checkDt.length());
        }
        return amPm;
    }

    public static String getWeekAm(String checkDt) {
        // Weekday text followed directly by the suffix from getAmPm; no separator is added here.
        return getWeek(checkDt) + getAmPm(checkDt);
    }


    public static String getCheckDayTip(Context context, String checkDate) {
        String checkDayTip = "";
        if (isCheckDateValid(checkDate)) {
            long checkDateLong = DateUtils.formatedateToLong(checkDate.substring(0, 10));
            long todayLong = DateUtils.getTimesmorning();
            // Both values are divided by 1000 before subtracting, and the difference is compared
            // with day lengths of 86400. For example, a difference of 259200 falls into the third
            // branch, and the tip is formatted with 259200 / 86400 = 3.
            long deltaDate = checkDateLong / 1000 - todayLong / 1000;
            if (deltaDate >= 0 && deltaDate < 24 * 60 * 60) {
                checkDayTip = context.getString(R.string.check_state_date_today);//今天
            } else if (deltaDate >= 24 * 60 * 60 && deltaDate < 2 * 24 * 60 * 60) {
                checkDayTip = context.getString(R.string.check_state_date_tomorrow);//明天
            } else if (deltaDate >= 0) {
                // Reached only for differences of two days or more, since smaller non-negative
                // ones matched above; integer division drops partial days. Negative differences
                // match no branch, so the tip stays empty.
                checkDayTip = context.getString(R.string.check_state_date_days_after, (int) (deltaDate / (24 * 60 * 60)));//n天后
            }
        }
        return checkDayTip;
    }

    public static void setCheckStateTextColor(Context context, int clientCheckState, TextView textView) {
        Resources resources = context.getResources();
        // Gray is the default, so any state not listed below, including the raw 0–6 codes, is
        // shown in gray.
        ColorStateList colorStateList = resources.getColorStateList(R.color.check_record_state_gray);
        switch (clientCheckState) {
            case CLIENT_CHECK_STATE_WAIT_CHECK:
            case CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT:
                colorStateList = resources.getColorStateList(R.color.check_record_state_blue);
                break;
            case CLIENT_CHECK_STATE_OUT_TIME:
            case CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT:
            case CLIENT_CHECK_STATE_UNKNOWN:
                colorStateList = resources.getColorStateList(R.color.check_record_state_gray);
                break;
        }
        if (colorStateList != null) {
            textView.setTextColor(colorStateList);
        }
    }

    public static int getClientCheckState(String strCheckState, String strResultCheckState, String checkDt, boolean hasAttachment) {
        // UNKNOWN is also the result for a null state or date, an invalid date, a state string
        // that fails to parse, and any state value no switch branch covers.
        int clientCheckState = CLIENT_CHECK_STATE_UNKNOWN;
        if (checkDt == null || strCheckState == null || !isCheckDateValid(checkDt)) {
            return clientCheckState;
        }
        //通告结果时，检查的结果为结果状态，若未通告结果，检查结果为预约检查状态
        if (!TextUtils.isEmpty(strResultCheckState)) {
            // Only a non-empty result state replaces the appointment state. An empty one keeps
            // the appointment state.
            strCheckState = strResultCheckState;
        }
        boolean checkOutOfDate = false;
        long checkDateLong = DateUtils.formatedateToLong(checkDt.substring(0, 10));
        long todayLong = DateUtils.getTimesmorning();
        long deltaDate = checkDateLong / 1000 - todayLong / 1000;
        // A check counts as out of date only when its day starts before today's start, so a check
        // dated today still counts as waiting.
        if (deltaDate < 0) {
            checkOutOfDate = true;
        }
        try {
            // A non-numeric string throws here, and the empty catch below leaves the result
            // UNKNOWN.
            int checkState = Integer.parseInt(strCheckState);
            // With no result state, appointment states 0–4 depend on the date and states 5–6 on
            // whether a result file exists. For example, state "3" with a check date before today
            // gives OUT_TIME (11); the same state dated today or later gives WAIT_CHECK (10).
            if (strResultCheckState == null || strResultCheckState.isEmpty()) {
                switch (checkState) {
                    case CHECK_STATE_NOT_CHECKED:
                    case CHECK_STATE_CHECKED:
                    case CHECK_STATE_BUILD_CARD:
                    case CHECK_STATE_SMS_1:
                    case CHECK_STATE_SMS_2:
                        if (checkOutOfDate) {
                            clientCheckState = CLIENT_CHECK_STATE_OUT_TIME;//已过时点
                        } else {
                            clientCheckState = CLIENT_CHECK_STATE_WAIT_CHECK;//待检查
                        }
                        break;
                    case CHECK_STATE_RESULT_UPLOADED:
                    case CHECK_STATE_FINISHED:
                        if (hasAttachment) {
                            clientCheckState = CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT;//检查完成，正在出结果
                        } else {
                            clientCheckState = CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT;//检查完成
                        }
                        break;
                }
            } else {
                // With a result state, only the values 0 (the date decides) and 1 (the attachment
                // decides) are mapped; any other result state stays UNKNOWN.
                switch (checkState) {
                    case CHECK_STATE_NOT_CHECKED:
                        if (checkOutOfDate) {
                            clientCheckState = CLIENT_CHECK_STATE_OUT_TIME;//已过时点
                        } else {
                            clientCheckState = CLIENT_CHECK_STATE_WAIT_CHECK;//待检查
                        }
                        break;
                    case CHECK_STATE_CHECKED:
                        if (hasAttachment) {
                            clientCheckState = CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT;//检查完成，正在出结果
                        } else {
                            clientCheckState = CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT;//检查完成
                        }
                        break;
                }
            }


        } catch (Exception e) {
        }
        return clientCheckState;
    }

    /**
     * Out-of-time and checked-without-attachment share the finished label; UNKNOWN and any other
     * value give an empty string.
     */
    public static String getCheckState(Context context, int clientCheckState, String checkDt) {
        String strCheckState = "";
        switch (clientCheckState) {
            case CLIENT_CHECK_STATE_OUT_TIME:
                strCheckState = context.getString(R.string.check_state_finished);
                break;
            case CLIENT_CHECK_STATE_WAIT_CHECK:
                String checkDayTip = getCheckDayTip(context, checkDt);
                // The day tip computed from checkDt fills the label's placeholder; if checkDt is
                // not valid, the tip is empty.
                strCheckState =  String.format(context.getString(R.string.check_state_wait_check), checkDayTip);
                break;
            case CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT:
                strCheckState = context.getString(R.string.check_state_finished);
                break;
            case CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT:
                strCheckState = context.getString(R.string.check_state_result_out);
                break;
        }
        return strCheckState;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_detail);
        Intent intent = getIntent();
        // Thrown before any extras are read.
        if (intent == null) {
            throw new RuntimeException("no inquiryId");
        }
        inquiryId = getIntent().getStringExtra(EXTRA_INQUIRY_ID);
        checkProject = (CheckProject) getIntent().getSerializableExtra(EXTRA_CHECK_PROJECT);
        checkOffset = getIntent().getIntExtra(EXTRA_CHECK_OFFSET, 0);
        // Views are injected before the click listener is set and the load starts, since both use
        // injected fields.
        ViewInjecter.inject(this);
        queryResultBtn.setOnClickListener(this);
        loadCheckRecordDetail();
    }

    private void loadCheckRecordDetail() {
        // The dialog is dismissed first thing in the callback, on both the failure path and the
        // success path.
        showIndeterminateProgressDialog();
        OnResultListener onResultListener = new OnResultListener() {
            @Override
            public void onResult(int result, Object o) {
                dismissIndeterminateProgressDialog();
                // Any non-zero result code or a null payload is treated as a network failure: a
                // toast is shown and the screen closes.
                if (result != 0 || o == null) {
                    showToast(R.string.net_nonet_tip);
                    finish();
                    return;
                }
                // The content and the bottom bar become visible only on success.
                detailContainer.setVisibility(View.VISIBLE);
                checkBottomBar.setVisibility(View.VISIBLE);
                // Stored in the field before bindDetail runs, because bindDetail reads the age
                // through this field; onClick also uses it later.
                checkRecordDetail = (CheckRecordDetail) o;
                String checkDocRemark = checkRecordDetail.getCheckDocRemark();
                if (checkDocRemark != null) {
                    // Remarks are joined with the literal separator @#%#, and the pieces are
                    // appended in order, so position n matches checkOffset n. This must run before
                    // bindDetail, which reads the list at checkOffset.
                    String[] docRemarks = checkDocRemark.split("@#%#");
                    for (String remark : docRemarks) {
                        checkDocRemarks.add(remark);
                    }
                }
                bindDetail((CheckRecordDetail) o);
                updateResultButton(checkRecordDetail);
            }
        };
        new GetCheckRecordDetail(onResultListener, inquiryId).execute();
    }


    private void bindDetail(CheckRecordDetail checkRecordDetail) {
        topPatientValueText.setText(checkRecordDetail.getPatientName());
        updateCheckState(checkRecordDetail);
        patientNameText.setText(checkRecordDetail.getPatientName());
        // Exactly "0" shows male; any other value shows female.
        if (checkRecordDetail.getPatientSex().equals("0")) {
            patientSexText.setText(getString(R.string.sex_male));
        } else {
            patientSexText.setText(getString(R.string.sex_female));
        }
        patientAgeText.setText(this.checkRecordDetail.getmPatientAge());
        //预约时间

        ymdText.setText(getYmd(checkProject.getCheckDt()));
        // The appointment date and weekday come from the CheckProject passed in the intent, not
        // from the fetched detail.
        weekText.setText(getWeekAm(checkProject.getCheckDt()));

        hospitalNameText.setText(checkRecordDetail.getHoslName());
        hospitalAddrText.setText(checkRecordDetail.getHoslAddr());
        checkProjectText.setText(checkProject.getCheckName());
        preliminaryResultText.setText(checkRecordDetail.getCheckFirstDiagnosis());
        checkPositionText.setText(checkProject.getCheckPosition());
        checkRequireText.setText(checkProject.getCheckPurpose());
        // The remark is set only when the list has a non-null entry at checkOffset; otherwise the
        // comment view keeps its layout text.
        if (checkDocRemarks != null && checkDocRemarks.size() > checkOffset && checkDocRemarks.get(checkOffset) != null){
            checkCommentText.setText(checkDocRemarks.get(checkOffset));
        }
        checkDoctorAskForText.setText(checkRecordDetail.getCheckDocName());
        //订单编号
        orderNumText.setText(checkRecordDetail.getInquiryId());
        //    检查时间
        if (checkRecordDetail.getInsertDt() == null) {
            orderYmdText.setText("");
        } else {
            // The insert time is read as seconds and scaled to milliseconds before formatting; a
            // null value clears the field instead.
            long msecond = Long.parseLong(checkRecordDetail.getInsertDt()) * 1000;
            String strTime = DateUtils.millisecondToStandardDate(msecond);
            orderYmdText.setText(strTime);
        }
    }

    private void updateResultButton(CheckRecordDetail checkRecordDetail) {
        // With no results at all, the button is disabled and shows the no-result text.
        if (checkRecordDetail == null || checkRecordDetail.getCheckResults() == null || checkRecordDetail.getCheckResults().size() == 0) {
            queryResultBtn.setEnabled(false);
            queryResultBtn.setText(R.string.no_check_record_result);
            return;
        }
        List<CheckResult> checkResultList = checkRecordDetail.getCheckResults();
        //用户没有超进最后一次检查次数
        int index = checkOffset >= checkResultList.size() ? checkResultList.size() - 1 : checkOffset;
        // An offset past the end of the list falls back to the last result: with 2 results and an
        // offset of 5, the index is 1. The button is enabled only when that result has a non-empty
        // file URL.
        if (TextUtils.isEmpty(checkResultList.get(index).getResultFileUrl())) {
            queryResultBtn.setEnabled(false);
            queryResultBtn.setText(R.string.no_check_record_result);
        } else {
            queryResultBtn.setEnabled(true);
            queryResultBtn.setText(R.string.check_record_view_check_result);
        }
    }

    /**
     * Uses the same clamped result as updateResultButton, taking its state and whether it has a
     * file URL. It combines these with the detail's appointment state and the project's date to
     * set the label text and color.
     */
    private void updateCheckState(CheckRecordDetail checkRecordDetail) {
        if (checkRecordDetail != null) {
            String strCheckState = checkRecordDetail.getCheckState();
            String strResultCheckState = null;
            boolean hasAttachment = false;
            List<CheckResult> checkResultList = checkRecordDetail.getCheckResults();
            if (checkResultList != null && !checkResultList.isEmpty()) {
                CheckResult checkResult = checkResultList.get(checkOffset >= checkResultList.size() ? checkResultList.size() - 1 : checkOffset);
                if (checkResult != null) {
                    strResultCheckState = checkResult.getCheckState();
                    if (checkResult.getResultFileUrl() != null && !checkResult.getResultFileUrl().isEmpty()) {
                        hasAttachment = true;
                    }
                }
            }
            String checkDt = checkProject.getCheckDt();
            int clientCheckState = getClientCheckState(strCheckState, strResultCheckState, checkDt, hasAttachment);
            topCheckTypeText.setText(getCheckState(this, clientCheckState, checkDt));
            setCheckStateTextColor(this, clientCheckState, topCheckTypeText);
        }
    }

    /**
     * Rebuilds a yyyy-MM-dd birth date as yyyyMMdd for DateUtils.getAge; null input or input
     * shorter than ten characters gives an empty string.
     */
    private String getAgeText(String patientBirth) {
        String strPatientAge = "";
        if (patientBirth != null && patientBirth.length() >= 10) {
            String birthDate = patientBirth.substring(0, 4) + patientBirth.substring(5, 7) + patientBirth.substring(8, 10);
            strPatientAge += DateUtils.getAge(this, birthDate);
        }
        return strPatientAge;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_record_query_check_result:
                // Opens the result screen for the same clamped result that the button state was
                // computed from.
                if (checkRecordDetail != null && checkRecordDetail.getCheckResults() != null) {
                    List<CheckResult> checkResultList = checkRecordDetail.getCheckResults();
                    int index = checkOffset >= checkResultList.size() ? checkResultList.size() - 1 : checkOffset;
                    CheckRecordResultUI.startActivity(this, checkRecordDetail.getInquiryId(), checkResultList.get(index));
                }
                break;
        }
    }
}
