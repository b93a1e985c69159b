/*
 * Shows the detail of one check booking. startActivity packs an inquiry id, a CheckProject and an
 * offset into the intent, and onCreate reads them back, sets up the views and starts a
 * GetCheckRecordDetail request with a callback that holds this activity. bindDetail fills the
 * views from the fetched CheckRecordDetail plus the CheckProject from the intent. bindCheckState
 * maps the server's record and result state codes through getClientCheckState into one of five
 * display states (10 to 14), which set the status text and colour. checkOffset picks which entry
 * of the detail's result list applies, clamped to the last entry; the static date and state
 * helpers need no instance.
 */
package cn.velmeria.health.ui.inquiry;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.CheckProject;
import cn.velmeria.health.entity.CheckRecordDetail;
import cn.velmeria.health.entity.CheckResult;
import cn.velmeria.health.manager.registration.GetCheckRecordDetail;
import cn.velmeria.health.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 检查详情
 */

public class CheckRecordDetailUI extends BaseActivity implements View.OnClickListener {
    /**
     * Server-side state codes. Several share a value (CREATED and NOT_CHECKED are 0, CHECKED and
     * PATIENT_VERIFIED are 1), so a switch can list only one name per value. The meaning of 1
     * depends on whether the record's state or the result's state is being read.
     */
    public static final int CHECK_STATE_CREATED = 0;
    public static final int CHECK_STATE_NOT_CHECKED = 0;// 未检
    public static final int CHECK_STATE_CHECKED = 1;// 已检
    public static final int CHECK_STATE_BUILD_CARD = 2;// 已建卡
    public static final int CHECK_STATE_SMS_1 = 3;// 短信 已发送
    public static final int CHECK_STATE_SMS_2 = 4;// 短信 未回复
    public static final int CHECK_STATE_FINISHED = 5;// 链接失效 已就诊
    public static final int CHECK_STATE_RESULT_UPLOADED = 6;// 结果已上传
    public static final int CHECK_STATE_PATIENT_VERIFIED = 1; // 患者已验证

    /**
     * Display states computed by getClientCheckState. They start at 10 so they never collide with
     * the server codes 0 to 6, and the trailing numbers list which server codes map to each.
     */
    public static final int CLIENT_CHECK_STATE_WAIT_CHECK = 10; // 待检查，未过期 0,1,2,3,4
    public static final int CLIENT_CHECK_STATE_OUT_TIME = 11; // 已过期 0,1,2,3,4
    public static final int CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT = 12; // 查看结果, 5，6 有attachment
    public static final int CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT = 13; // 已完成 5,6 无attachment
    public static final int CLIENT_CHECK_STATE_UNKNOWN = 14; // 不予显示 未知，其他
    /**
     * Intent extra keys written by startActivity and read back in onCreate.
     */
    public static final String EXTRA_INQUIRY_ID = "inquiry_id";
    public static final String EXTRA_CHECK_PROJECT = "check_project";
    public static final String EXTRA_CHECK_OFFSET = "check_offset";
    private String inquiryId;
    private CheckProject checkProject;

    private HActionBar actionBar;

    private TextView topPatientView;
    private TextView topCheckTypeView;
    private TextView patientNameView;
    private TextView patientSexView;
    private TextView patientAgeView;
    private TextView ymdView;
    private TextView weekView;
    private TextView hospitalNameView;
    private TextView hospitalAddrView;
    private TextView checkProjectView;
    private TextView preliminaryResultView;
    private TextView checkPositionView;
    private TextView checkRequireView;
    private TextView checkCommentView;
    /**
     * Package-private, so classes in this package can assign it. onClick reads it and does nothing
     * while it is null.
     */
    CheckRecordDetail checkRecordDetail;
    /**
     * Per-result notes indexed by checkOffset. bindDetail shows an entry only when the list has a
     * non-null item at that index, so an empty list leaves the note view unchanged.
     */
    ArrayList<String> checkComments = new ArrayList<>();
    private TextView doctorAskForView;
    private TextView orderNumView;
    private TextView orderYmdView;
    private TextView queryCheckResultView;
    /**
     * Index into the detail's result list and into checkComments, and 0 when the extra is absent.
     * Each lookup into the result list clamps it to the last index when it is too large.
     */
    private int checkOffset = 0;

    /**
     * The CheckProject is read back in onCreate with getSerializableExtra, so it has to travel as
     * a Serializable extra.
     */
    public static void startActivity(Context context, String inquiryId, CheckProject checkProject, int checkOffset) {
        Intent intent = new Intent(context, CheckRecordDetailUI.class);
        intent.putExtra(EXTRA_INQUIRY_ID, inquiryId);
        intent.putExtra(EXTRA_CHECK_PROJECT, checkProject);
        intent.putExtra(EXTRA_CHECK_OFFSET, checkOffset);
        context.startActivity(intent);
    }

    /**
     * Returns the yyyy-MM-dd prefix of the check date string, or an empty string when
     * isCheckDateValid rejects it.
     */
    public static String getYmd(String checkDt) {
        if (isCheckDateValid(checkDt))
            return checkDt.substring(0, 10);
        return "";
    }

    public static String getWeek(String checkDt) {
        if (isCheckDateValid(checkDt)) {
            // Drops the dashes by joining characters 0-3, 5-6 and 8-9 into the yyyyMMdd form
            // passed to DateUtils.getWeeks.
            String ymd = checkDt.substring(0, 4) + checkDt.substring(5, 7) + checkDt.substring(8, 10);
            return DateUtils.getWeeks(ymd);
        }
        return "";
    }

    public static boolean isCheckDateValid(String checkDt) {
        // At least 12 characters are required: 10 for the date and at least two more for the
        // suffix that getAmPm returns, so a bare yyyy-MM-dd string is rejected.
        if (checkDt == null || checkDt.length() < 12) {
            return false;
        }

        String sub = checkDt.substring(0, 10);
        // Only the first 10 characters are parsed, and a ParseException there marks the whole
        // string invalid.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            format.parse(sub);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getAmPm(String checkDt) {
        // Everything from index 10 to the end is the time-of-day suffix. Passing the validity
        // check guarantees it has at least two characters.
        if (isCheckDateValid(checkDt))
            return checkDt.substring(10, checkDt.length());
        return "";
    }

    public static String getWeekAm(String checkDt) {
        // Joins the weekday and the time-of-day suffix. Both parts are empty for an invalid date,
        // which gives an empty string.
        return getWeek(checkDt) + getAmPm(checkDt);
    }

    public static String getCheckDayTip(Context context, String checkDt) {
        String result = "";
        if (isCheckDateValid(checkDt)) {
            // Both values are cut to whole seconds before subtracting, so pass is the difference
            // in seconds between the check date's value and the getTimesmorning value.
            long checkMillis = DateUtils.formatedateToLong(checkDt.substring(0, 10));
            long nowMillis = DateUtils.getTimesmorning();
            long pass = checkMillis / 1000 - nowMillis / 1000;
            // Bands of 86400 seconds: a negative value gives no tip, [0, 86400) gives today, and
            // [86400, 172800) gives tomorrow. Anything later gives a day count by integer
            // division, e.g. pass = 300000 gives 300000 / 86400 = 3 days.
            if (pass < 0) {
                result = "";
            } else if (pass >= 0 && pass < 24 * 3600) {// 今天
                result = context.getString(R.string.check_state_date_today);
            } else if (pass >= 24 * 3600 && pass < 2 * 24 * 3600) {// 明天
                result = context.getString(R.string.check_state_date_tomorrow);
            } else {
                int dayPass = (int) (pass / (24 * 3600));
                result = context.getString(R.string.check_state_date_days_after, dayPass);
            }
        }
        return result;
    }

    public static void setCheckStateTextColor(Context context, int clientCheckState, TextView checkStateView) {
        Resources resources = context.getResources();
        // 待检查（未检查）/已检查（有attachment/无attachment）/已过期
        ColorStateList checkedDefaultColor = resources.getColorStateList(R.color.check_record_state_gray);
        ColorStateList checkedHasAttachment = checkedDefaultColor;
        switch (clientCheckState) {
            // WAIT_CHECK has no break, so it falls through to the blue assignment of the next
            // case.
            case CLIENT_CHECK_STATE_WAIT_CHECK:
                // colors for unchecked
            case CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT:
                // colors for check with attachment
                checkedHasAttachment = resources.getColorStateList(R.color.check_record_state_blue);
                break;
            // These cases and default all break without touching the colour, which leaves the gray
            // list.
            case CLIENT_CHECK_STATE_OUT_TIME:
                // colors for out of date
            case CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT:
                // colors for check without attachment
            case CLIENT_CHECK_STATE_UNKNOWN:
                // colors for unknown state
            default:
                break;
        }
        if (checkedHasAttachment != null) {
            checkStateView.setTextColor(checkedHasAttachment);
        }
    }

    /**
     * checkState is the record's state and checkRecordCheckState is the result's state; when the
     * result's state is non-empty it overrides the record's. A null or invalid checkDt, a null
     * checkState, or a non-numeric state all yield UNKNOWN.
     */
    public static int getClientCheckState(String checkState, String checkRecordCheckState, String checkDt, boolean hasResultFile) {
        // Proceeds only with a non-null record state and a check date that passes
        // isCheckDateValid. The record state is required even when a result state will override
        // it.
        if (!(checkDt == null || checkState == null || !isCheckDateValid(checkDt))) {
            String state = checkState;
            if (!TextUtils.isEmpty(checkRecordCheckState)) {
                state = checkRecordCheckState;
            }

            boolean outOfDate = false;
            // outOfDate is true when the check date lies before the getTimesmorning value, using
            // the same seconds arithmetic as getCheckDayTip.
            long checkMillis = DateUtils.formatedateToLong(checkDt.substring(0, 10));
            long nowMillis = DateUtils.getTimesmorning();
            long pass = checkMillis / 1000 - nowMillis / 1000;
            if (pass < 0) {
                // 检查日期已过
                outOfDate = true;
            }

            try {
                // A non-numeric state throws NumberFormatException. The empty catch below swallows
                // it, so the method falls through to UNKNOWN.
                int stateCode = Integer.parseInt(state);
                // Without a result state the record code is mapped: 0 to 4 become WAIT_CHECK or
                // OUT_TIME depending on the date, 5 and 6 become a completed state split by
                // hasResultFile, and anything else becomes UNKNOWN. For example, record state "3"
                // with a past date gives OUT_TIME.
                if (checkRecordCheckState == null || checkRecordCheckState.isEmpty()) {
                    switch (stateCode) {
                        case CHECK_STATE_NOT_CHECKED:
                        case CHECK_STATE_PATIENT_VERIFIED:
                        case CHECK_STATE_BUILD_CARD:
                        case CHECK_STATE_SMS_1:
                        case CHECK_STATE_SMS_2:
                            return outOfDate ? CLIENT_CHECK_STATE_OUT_TIME : CLIENT_CHECK_STATE_WAIT_CHECK;

                        case CHECK_STATE_FINISHED:
                        case CHECK_STATE_RESULT_UPLOADED:
                            return hasResultFile ?
                                    CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT : CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT;

                        default:
                            return CLIENT_CHECK_STATE_UNKNOWN;
                    }
                } else {// 在checkRecord中已给出检查状态，按照该检查状态来正常使用
                    // With a result state only two codes are recognised: 0 (not checked, split by
                    // date) and 1 (checked, split by hasResultFile). For example, result state "1"
                    // with a file gives CHECKED_HAS_ATTACHMENT even when the date has passed.
                    switch (stateCode) {
                        case CHECK_STATE_NOT_CHECKED:
                            // 未检查
                            if (outOfDate)
                                // 检查已过期，显示已过期
                                return CLIENT_CHECK_STATE_OUT_TIME;
                            // 检查未过期，正常使用checkRecord状态
                            return CLIENT_CHECK_STATE_WAIT_CHECK;
                        case CHECK_STATE_CHECKED:
                            // 已检查
                            return hasResultFile ?
                                    CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT : CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT;
                        default:
                            return CLIENT_CHECK_STATE_UNKNOWN;
                    }
                }
            } catch (Exception e) {
            }
        }
        return CLIENT_CHECK_STATE_UNKNOWN;
    }

    public static String getCheckState(Context context, int clientCheckState, String checkDt) {
        String result = "";
        // OUT_TIME and CHECKED_NO_ATTACHMENT share one string resource. UNKNOWN and any other
        // value give an empty string.
        switch (clientCheckState) {
            case CLIENT_CHECK_STATE_WAIT_CHECK:
                String tip = getCheckDayTip(context, checkDt);
                // The wait-check template receives the day tip, which is itself empty when the
                // date is past or invalid.
                result = String.format(context.getString(R.string.check_state_wait_check), tip);
                break;
            case CLIENT_CHECK_STATE_OUT_TIME:
                result = context.getString(R.string.check_state_finished);
                break;
            case CLIENT_CHECK_STATE_CHECKED_HAS_ATTACHMENT:
                result = context.getString(R.string.check_state_result_out);
                break;
            case CLIENT_CHECK_STATE_CHECKED_NO_ATTACHMENT:
                result = context.getString(R.string.check_state_finished);
                break;
            case CLIENT_CHECK_STATE_UNKNOWN:
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_detail);

        // A missing intent aborts with an exception. An intent without the extras leaves inquiryId
        // and checkProject null and checkOffset at 0.
        if (getIntent() != null) {
            inquiryId = getIntent().getStringExtra(EXTRA_INQUIRY_ID);
            checkProject = (CheckProject) getIntent().getSerializableExtra(EXTRA_CHECK_PROJECT);
            checkOffset = getIntent().getIntExtra(EXTRA_CHECK_OFFSET, 0);
        } else {
            throw new RuntimeException("no inquiryId");
        }
        // Views are looked up before the request starts, so every view field is assigned before
        // the detail can arrive.
        initViews();
        requestDetail();
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.check_record_detail_actionbar);
        topPatientView = (TextView) findViewById(R.id.check_record_detail_top_patient_value);
        topCheckTypeView = (TextView) findViewById(R.id.check_record_detail_top_check_type);
        patientNameView = (TextView) findViewById(R.id.check_record_detail_patient_name_value);
        patientSexView = (TextView) findViewById(R.id.check_record_detail_patient_sex_value);
        patientAgeView = (TextView) findViewById(R.id.check_record_detail_patient_age_value);
        ymdView = (TextView) findViewById(R.id.check_record_detail_ymd);
        weekView = (TextView) findViewById(R.id.check_record_detail_week);
        hospitalNameView = (TextView) findViewById(R.id.check_record_detail_hospital_name);
        hospitalAddrView = (TextView) findViewById(R.id.check_record_detail_hospital_addr);
        checkProjectView = (TextView) findViewById(R.id.check_record_detail_check_project);
        preliminaryResultView = (TextView) findViewById(R.id.check_record_result_prelimary);
        checkPositionView = (TextView) findViewById(R.id.check_record_check_position);
        checkRequireView = (TextView) findViewById(R.id.check_record_check_require);
        checkCommentView = (TextView) findViewById(R.id.check_record_check_comment);
        doctorAskForView = (TextView) findViewById(R.id.check_record_check_doctor_ask_for);
        orderNumView = (TextView) findViewById(R.id.check_record_order_num);
        orderYmdView = (TextView) findViewById(R.id.check_record_order_ymd);
        queryCheckResultView = (TextView) findViewById(R.id.check_record_query_check_result);
        queryCheckResultView.setOnClickListener(this);
    }

    private void requestDetail() {
        showIndeterminateProgressDialog(R.string.refresh_refreshing);
        // 请求检查详情
        new GetCheckRecordDetail(new CheckRecordDetailCallback(this), inquiryId).execute();
    }

    /**
     * Fills the views from two sources. Patient, hospital, diagnosis, doctor and order data come
     * from the fetched detail, while the appointment date, project name, position and purpose come
     * from the CheckProject passed in the intent.
     */
    void bindDetail(CheckRecordDetail checkRecordDetail) {
        topPatientView.setText(checkRecordDetail.getPatientName());
        bindCheckState(checkRecordDetail);

        patientNameView.setText(checkRecordDetail.getPatientName());
        // Sex code "0" means male, and any other value is shown as female.
        if (checkRecordDetail.getPatientSex().equals("0")) {
            patientSexView.setText(getString(R.string.sex_male));
        } else {
            patientSexView.setText(getString(R.string.sex_female));
        }
        // getAgeText gives an empty string for a missing or short birthday, which blanks the age
        // view.
        patientAgeView.setText(getAgeText(checkRecordDetail.getPatientBirthday()));

        // 预约日期
        ymdView.setText(getYmd(checkProject.getCheckDt()));
        weekView.setText(getWeekAm(checkProject.getCheckDt()));

        hospitalNameView.setText(checkRecordDetail.getHoslName());
        hospitalAddrView.setText(checkRecordDetail.getHoslAddr());
        // 检查项目
        checkProjectView.setText(checkProject.getCheckName());
        // 初步结果
        preliminaryResultView.setText(checkRecordDetail.getCheckFirstDiagnosis());
        // 检查方位
        checkPositionView.setText(checkProject.getCheckPosition());
        // 检查目的
        checkRequireView.setText(checkProject.getCheckPurpose());
        // 注意事项
        if (checkComments != null && checkComments.size() > checkOffset && checkComments.get(checkOffset) != null) {
            checkCommentView.setText(checkComments.get(checkOffset));
        }

        doctorAskForView.setText(checkRecordDetail.getCheckDocName());

        orderNumView.setText(checkRecordDetail.getInquiryId());
        // InsertDt is in seconds, and multiplying by 1000 gives the milliseconds the formatter
        // takes. A null value blanks the field instead.
        if (checkRecordDetail.getInsertDt() == null) {
            orderYmdView.setText("");
        } else {
            long createdAt = Long.parseLong(checkRecordDetail.getInsertDt()) * 1000;
            orderYmdView.setText(DateUtils.millisecondToStandardDate(createdAt));
        }
    }

    /**
     * Enables the result button only when the selected result has a non-empty file URL. A null
     * detail or an empty list disables it and shows the no-result text.
     */
    void bindResultButton(CheckRecordDetail checkRecordDetail) {
        if (checkRecordDetail != null && checkRecordDetail.getCheckResults() != null && checkRecordDetail.getCheckResults().size() != 0) {
            List<CheckResult> checkResults = checkRecordDetail.getCheckResults();
            int offset = checkOffset;
            // An offset past the end falls back to the last result. With three results and
            // checkOffset 5, the index becomes 2.
            if (checkOffset >= checkResults.size()) {
                offset = checkResults.size() - 1;
            }
            CheckResult checkResult = checkResults.get(offset);
            if (TextUtils.isEmpty(checkResult.getResultFileUrl())) {
                queryCheckResultView.setEnabled(false);
                queryCheckResultView.setText(R.string.no_check_record_result);
            } else {
                queryCheckResultView.setEnabled(true);
                queryCheckResultView.setText(R.string.check_record_view_check_result);
            }
        } else {
            queryCheckResultView.setEnabled(false);
            queryCheckResultView.setText(R.string.no_check_record_result);
        }
    }

    /**
     * Works out the header's status label and colour. The record state, the selected result's
     * state and whether that result has a file URL feed getClientCheckState, and its output drives
     * both getCheckState and setCheckStateTextColor.
     */
    private void bindCheckState(CheckRecordDetail checkRecord) {
        if (checkRecord != null) {
            String checkRecordCheckState = checkRecord.getCheckState();
            String checkResultCheckState = null;
            boolean checkHasResultFile = false;// 检查结果文件是否存在

            List<CheckResult> checkResults = checkRecord.getCheckResults();
            if (checkResults != null && !checkResults.isEmpty()) {
                int offset = checkOffset;
                if (checkOffset >= checkResults.size()) {
                    offset = checkResults.size() - 1;
                }
                CheckResult checkResult = checkResults.get(offset);
                if (checkResult != null) {
                    checkResultCheckState = checkResult.getCheckState();
                    // 检查结果文件url存在，则先认为上传的文件存在
                    if (checkResult.getResultFileUrl() != null && !checkResult.getResultFileUrl().isEmpty()) {
                        checkHasResultFile = true;
                    }
                }// else unexpected
            }

            // The date comes from the CheckProject, not from the fetched detail, so validity and
            // expiry follow the intent's data.
            String checkDt = checkProject.getCheckDt();

            int clientCheckState = getClientCheckState(checkRecordCheckState, checkResultCheckState, checkDt, checkHasResultFile);
            topCheckTypeView.setText(getCheckState(this, clientCheckState, checkDt));
            setCheckStateTextColor(this, clientCheckState, topCheckTypeView);
        }
    }

    /**
     * Needs at least 10 characters in yyyy-MM-dd order, and strips the dashes into yyyyMMdd for
     * DateUtils.getAge. Shorter or null input gives an empty string.
     */
    private String getAgeText(String birthDate) {
        String result = "";
        if (birthDate != null && birthDate.length() >= 10) {
            String ymd = birthDate.substring(0, 4) + birthDate.substring(5, 7) + birthDate.substring(8, 10);
            result += DateUtils.getAge(this, ymd);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Opens the result screen for the result at the clamped offset. Nothing happens until
        // checkRecordDetail is assigned with a non-null result list.
        switch (v.getId()) {
            case R.id.check_record_query_check_result:
                if (checkRecordDetail != null && checkRecordDetail.getCheckResults() != null) {
                    List<CheckResult> checkResults = checkRecordDetail.getCheckResults();
                    int offset = checkOffset;
                    if (checkOffset >= checkResults.size()) {
                        offset = checkResults.size() - 1;
                    }
                    CheckRecordResultUI.startActivity(this, checkRecordDetail.getInquiryId(), checkResults.get(offset));
                }
                break;

            default:
                break;
        }
    }

}
