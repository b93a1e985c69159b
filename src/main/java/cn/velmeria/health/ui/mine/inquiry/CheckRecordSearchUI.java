/*
 * Lets the user pick a family member, a hospital and one of that hospital's check types, then
 * fetch a report and return a result. There are two paths. For a check record, the typed check
 * number is looked up. For the examination report type, an SMS code is requested and verified
 * before the examination list is fetched. The fields selectedPatient and selectedHospital are
 * shared state: pickers, listeners and onActivityResult set them, and every request reads them. A
 * record that has been fetched is stored in the local check_report table, after which the activity
 * sets RESULT_OK and finishes. The SMS timer and family listeners are registered in onCreate and
 * removed in onDestroy.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.CheckInfo;
import cn.velmeria.health.entity.CheckRecordHospital;
import cn.velmeria.health.entity.ExaminationInfo;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.SendSmsAuthCodeManager;
import cn.velmeria.health.manager.database.DatabaseManager;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.registration.CheckExaminationVerifyCodeRequest;
import cn.velmeria.health.manager.registration.GetCheckRecordHospital;
import cn.velmeria.health.manager.registration.GetCheckRecordInfo;
import cn.velmeria.health.manager.registration.GetExaminationInfoRequest;
import cn.velmeria.health.manager.registration.GetExaminationVerifyCodeRequest;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.registration.RegistrationCreateFamilyArchiveUI;
import cn.velmeria.health.ui.home.report.ExaminationDetailActivity;
import cn.velmeria.health.ui.mine.familyrelationship.ArchiveListUI;
import cn.velmeria.health.ui.old.dialog.CommonPickerDialog;
import cn.velmeria.health.ui.old.dialog.HospitalPickerDialog;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckRecordSearchUI extends BaseActivity {
    private static final int MAX_RECORD_COUNT = 9;
    /**
     * Intent extra keys written by startActivityForResult and read back in initData.
     */
    private static final String HOSPITAL_ID_EXTRA = "hospital_id";
    private static final String INQUIRY_FROM_EXTRA = "inquiry_from";

    @FindViewById(R.id.check_record_list_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_check_record_patient_name)
    private TextView patientNameText;
    @FindViewById(R.id.activity_check_record_search_hospital_name)
    private TextView hospitalNameText;
    @FindViewById(R.id.activity_check_record_search_id)
    private EditText idEdit;
    @FindViewById(R.id.activity_check_record_search_id_clear)
    private ImageView idClearButton;
    @FindViewById(R.id.select_check_type)
    private TextView checkTypeText;
    @FindViewById(R.id.get_verify_code_btn)
    private TextView getVerifyCodeButton;
    @FindViewById(R.id.verify_code_input)
    private TextView verifyCodeInput;
    @FindViewById(R.id.verify_code_contain)
    private LinearLayout verifyCodeLayout;
    @FindViewById(R.id.check_number_contain)
    private LinearLayout checkNumberLayout;
    @FindViewById(R.id.activity_check_record_search_hospital)
    private LinearLayout hospitalLayout;

    /**
     * Stays null until the hospital list has loaded, so pickHospital ignores taps that come
     * earlier.
     */
    private HospitalPickerDialog hospitalPicker;
    private List<CheckRecordHospital> hospitalList;

    /**
     * Null means no patient is chosen; validateInput and onSendVerifyCode refuse to go on while it
     * is null.
     */
    private PatientInfo selectedPatient;
    /**
     * Set either by the hospital picker or by matching the preset hospitalId after loading; its
     * check type string feeds the type picker.
     */
    private CheckRecordHospital selectedHospital;

    /**
     * Optional hospital to preselect, taken from the launch intent.
     */
    private String hospitalId;
    /**
     * Passed unchanged to InspectReportUI when a check record is found.
     */
    private InquiryFrom inquiryFrom;

    @HApplication.Manager
    private FamilyManager familyManager;
    @HApplication.Manager
    private DatabaseManager databaseManager;
    @HApplication.Manager
    private SendSmsAuthCodeManager smsAuthCodeManager;


    /**
     * Launch helper. The caller gets RESULT_OK in its onActivityResult once a fetched record has
     * been saved and this screen has finished.
     */
    public static void startActivityForResult(Activity act, String hospitalId, InquiryFrom inquiryFrom, int requestCode) {
        Intent intent = new Intent(act, CheckRecordSearchUI.class);
        intent.putExtra(HOSPITAL_ID_EXTRA, hospitalId);
        intent.putExtra(INQUIRY_FROM_EXTRA, inquiryFrom);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_search);
        // Views must be injected before initData and loadHospitals, because both touch the
        // injected fields right away.
        ViewInjecter.inject(this);

        initData();
        loadHospitals();
        // Registered here and unregistered in onDestroy, so the timer and family callbacks only
        // reach this activity while it is alive.
        smsAuthCodeManager.addOnSendSmsAuthCodeStateChangeListener(smsAuthCodeStateListener);
        familyManager.addOnFamilyMemberChangeListener(familyMemberListener);
    }


    private void initData() {
        hospitalId = getIntent().getStringExtra(HOSPITAL_ID_EXTRA);
        inquiryFrom = getIntent().getParcelableExtra(INQUIRY_FROM_EXTRA);
        // Turning a missing extra into an empty string makes the TextUtils.isEmpty check in
        // handleHospitals skip the preselect loop.
        if (hospitalId == null)
            hospitalId = "";

        // The focus listener reads this tag to recognise the check number field.
        idEdit.setTag(1);
        idEdit.setOnFocusChangeListener(focusChangeListener);
        // The clear button shows while the field has text. For example, typing one character shows
        // it, and deleting that character hides it again.
        idEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() != 0) {
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });

        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int id) {
                // The right text action submits the search and back closes the screen. Any other
                // id returns false, which reports the click as not handled.
                if (id == HActionBar.FUNCTION_RIGHT_TEXT) {
                    submitSearch();
                }else if (id == HActionBar.FUNCTION_BACK) {
                    finish();
                }else return false;

                return true;
            }
        });
    }

    private void loadHospitals() {
        // The dialog opened here is dismissed at the start of handleHospitals, whatever the
        // result.
        showIndeterminateProgressDialog();
        // The default member is read before the request so setupHospitalPicker can show its name
        // once the hospitals arrive.
        selectedPatient = familyManager.getDefaultFamilyMember();
        new GetCheckRecordHospital(new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleHospitals(resultCode, (List<CheckRecordHospital>)result);
            }

            public void handleHospitals(int resultCode,List<CheckRecordHospital> checkRecordHospitalList){

                dismissIndeterminateProgressDialog();
                if (resultCode == 0) {
                    hospitalList = checkRecordHospitalList;
                    setupHospitalPicker();
                    // When a preset id matches a loaded hospital, the screen is put in the same
                    // state as a manual pick: the type is reset to the placeholder and both input
                    // rows are hidden. The return stops at the first match; if no hospital
                    // matches, nothing is preselected.
                    if (!TextUtils.isEmpty(hospitalId)){
                        for (CheckRecordHospital hospital:hospitalList) {
                            if (hospital.getId().equals(hospitalId)){
                                hospitalNameText.setTextColor(Color.parseColor("#000000"));
                                hospitalNameText.setText(hospital.getName());
                                checkTypeText.setText(R.string.chose);
                                checkTypeText.setTextColor(Color.parseColor("#808080"));
                                checkNumberLayout.setVisibility(View.GONE);
                                verifyCodeLayout.setVisibility(View.GONE);
                                selectedHospital = hospital;
                                return;
                            }
                        }
                    }
                } else {
                    // Code -102 shows the no-hospital message and any other failure shows a
                    // generic one. Either way the screen closes, since no search can run without a
                    // hospital list.
                    if (resultCode == -102) {
                        showToast(R.string.check_record_search_no_hospital);
                    } else {
                        showToast(R.string.loading_failed);
                    }
                    finish();
                }
            }
        }).execute();
    }

    /**
     * Besides building the picker, this shows the default patient's name if one was found.
     */
    private void setupHospitalPicker() {
        if (selectedPatient != null) {
            patientNameText.setText(selectedPatient.getName());
            patientNameText.setTextColor(Color.parseColor("#000000"));
        }
        hospitalPicker = new HospitalPickerDialog(getContext());

        // Choosing a hospital resets the check type, because the type options come from the chosen
        // hospital and an earlier choice may not apply to it.
        hospitalPicker.setHospitalData(hospitalList, new HospitalPickerDialog.OnFinishClick() {
            @Override
            public void onFinish(String text, CheckRecordHospital hospital) {
                hospitalNameText.setTextColor(Color.parseColor("#000000"));
                hospitalNameText.setText(text);
                checkTypeText.setText(R.string.chose);
                checkTypeText.setTextColor(Color.parseColor("#808080"));
                checkNumberLayout.setVisibility(View.GONE);
                verifyCodeLayout.setVisibility(View.GONE);
                selectedHospital = hospital;
            }
        });
    }

    @OnClick(R.id.activity_check_record_search_hospital)
    private void pickHospital(View v) {
        if (hospitalPicker != null) {
            hospitalPicker.show();
        }
    }

    @OnClick(R.id.activity_check_record_search_patient)
    private void pickPatient(View v) {
        // With a patient already known, the archive list opens at once. Otherwise the family
        // members are fetched first.
        if (selectedPatient != null) {
            openArchiveList();
        } else {
            loadPatientFromNet();
        }
    }


    private void loadPatientFromNet() {
        showIndeterminateProgressDialog();
        familyManager.getFamilyMemberFromNet(new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                handlePatients(resultCode, (List<PatientInfo>) result);
            }

            public void handlePatients(int resultCode,List<PatientInfo> patients){

                dismissIndeterminateProgressDialog();

                if (resultCode == 0) {
                    // The first member marked default becomes the selection. If none is marked,
                    // the selection stays null but the archive list still opens. An empty list
                    // sends the user to create an archive instead.
                    if (patients.size() > 0) {
                        for (PatientInfo info : patients) {
                            if (info.getIsDefault() == 1) {
                                selectedPatient = info;
                                patientNameText.setText(selectedPatient.getName());
                                patientNameText.setTextColor(Color.parseColor("#000000"));
                                break;
                            }
                        }
                        openArchiveList();
                    } else {
                        RegistrationCreateFamilyArchiveUI.startActivity(getActivity(), 2);
                    }

                } else {
                    showToast(R.string.request_failed);
                }

            }
        });
    }

    /**
     * Request code 103 is matched in onActivityResult. The current patient id is passed as a
     * string when there is one.
     */
    private void openArchiveList() {
        Intent intent = new Intent();
        intent.putExtra("extra_ui_type", 2);
        if (selectedPatient != null) {
            intent.putExtra("extra_patient_id", String.valueOf(selectedPatient.getId()));
        }
        intent.setClass(getContext(), ArchiveListUI.class);
        startActivityForResult(intent, 103);
    }

    /**
     * Checks run in order: network, then input. The shown type text picks the path; the
     * examination report type goes to code verification, and any other type goes to the check
     * number lookup.
     */
    private void submitSearch() {
        if (!NetworkManager.hasNet()) {
            showToast(R.string.net_nonet_tip);
            return;
        }
        if (validateInput()){
            if (checkTypeText.getText().toString().equals(getString(R.string.report_examination_report))){
                verifyExamination();
            }else {
                queryCheckRecord();
            }
        }
    }

    /**
     * Sends the check number, hospital id and the patient's id card and name. On success the
     * record is shown and then saved, and the save is what finishes this activity.
     */
    private void queryCheckRecord() {
        showIndeterminateProgressDialog();
        new GetCheckRecordInfo(new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleCheckRecord(resultCode, (CheckInfo) result);
            }

            public void handleCheckRecord(int resultCode, CheckInfo checkInfo) {

                dismissIndeterminateProgressDialog();
                if (resultCode == 0) {

                    // The returned info is stamped with the hospital id and entered number, which
                    // are the same values saveCheckRecord later uses for its duplicate check.
                    checkInfo.setHospitalId(selectedHospital.getId());
                    checkInfo.setCheckNo(idEdit.getText().toString());
                    InspectReportUI.startActivity(getContext(), checkInfo,inquiryFrom);
                    saveCheckRecord(checkInfo);
                } else {
                    showToast(R.string.check_record_search_faile);
                }

            }
        }, idEdit.getText().toString(), selectedHospital.getId(), selectedPatient.getIdCard(),
                selectedPatient.getName()).execute();
    }

    /**
     * Runs only after verifyExamination succeeds, which leaves its progress dialog open, so the
     * dialog is dismissed here. The hospital id string is converted to an Integer for the request.
     */
    private void queryExaminationInfo() {
        new GetExaminationInfoRequest(new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleExaminations(resultCode, (List<ExaminationInfo>) result);
            }

            public void handleExaminations(int resultCode,List<ExaminationInfo> infos){

                dismissIndeterminateProgressDialog();
                if (resultCode == 0) {
                    // With two or more results, all are saved and no detail screen opens; the
                    // activity then finishes. With exactly one result, the detail opens and that
                    // one is saved. With zero results, only a message is shown.
                    if (infos.size() > 1) {
                        saveExaminationRecords(infos);
                    } else if (infos.size() == 1) {
                        ExaminationDetailActivity.startActivity(getContext(), infos.get(0), selectedHospital.getId());
                        saveExaminationRecord(infos.get(0));
                    } else {
                        showToast(R.string.report_have_not_this_report);
                    }
                } else {
                    showToast(R.string.check_record_search_faile);
                }
            }
        }, selectedPatient.getId(), Integer.valueOf(selectedHospital.getId())).execute();
    }

    /**
     * The first failed check shows its message and returns false. For example, with a patient, a
     * hospital and the examination type chosen but an empty code, the result is
     * register_verify_code_hint. The check number is only required for non-examination types.
     */
    private boolean validateInput() {
        if (selectedPatient == null) {
            showToast(R.string.check_record_search_no_patient);
            return false;
        }
        if (selectedHospital == null) {
            showToast(R.string.check_record_search_hospital_hint);
            return false;
        }
        // The placeholder text still showing means no type has been picked.
        if (checkTypeText.getText().toString().equals(getString(R.string.chose))){
            showToast(R.string.check_record_please_select_type);
            return false;
        }
        if (checkTypeText.getText().toString().equals(getString(R.string.report_examination_report))){
            if (verifyCodeInput.getText().toString().equals("")){
                showToast(R.string.register_verify_code_hint);
                return false;
            }
        }else {
            if (idEdit.getText().toString().equals("")) {
                showToast(R.string.check_record_search_id_hint);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 103 is used; the patient parcel it returns replaces
        // the current selection.
        if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                selectedPatient = data.getParcelableExtra("key_patient_info");
                patientNameText.setText(selectedPatient.getName());
                patientNameText.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    @OnClick(R.id.activity_check_record_search_id_clear)
    private void clearId(View view) {
        idEdit.setText("");
    }

    /**
     * Shows the clear button only while the check number field has focus and holds text. When
     * focus is lost, the button is hidden even if text remains.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Tag 1 marks the check number input
            if (((Integer)view.getTag()) == 1){
                if (hasFocus &&(idEdit.getText().length() != 0)){
                    idClearButton.setVisibility(View.VISIBLE);
                }else {
                    idClearButton.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * For change types 1 and 2, the given member becomes the selection. For type 3, with no
     * default member left, the selection is cleared and the grey prompt is shown. If instead the
     * changed member was the one selected, the selection falls back to the current default.
     */
    private FamilyManager.OnFamilyMemberChangeListener familyMemberListener = new FamilyManager.OnFamilyMemberChangeListener() {
        @Override
        public void onFamilyMemberInfoChange(int type, PatientInfo patientInfo) {
            if (type == 2 || type == 1) {
                selectedPatient = patientInfo;
                patientNameText.setText(selectedPatient.getName());
                patientNameText.setTextColor(Color.parseColor("#000000"));
            }
            if (type == 3) {
                PatientInfo defPatientInfo = HApplication.getInstance().getManager(FamilyManager.class).getDefaultFamilyMember();
                if (defPatientInfo == null) {
                    selectedPatient = null;
                    patientNameText.setText(R.string.custom_view_appointment_patient_link);
                    patientNameText.setTextColor(Color.parseColor("#808080"));
                } else if (selectedPatient != null && selectedPatient.getId() == patientInfo.getId()) {
                    selectedPatient = defPatientInfo;
                    patientNameText.setText(selectedPatient.getName());
                    patientNameText.setTextColor(Color.parseColor("#000000"));
                }
            }
        }

        // The remaining callbacks need no handling on this screen.
        @Override
        public void onFamilyMemberListChange(List<PatientInfo> patientInfoList) {

        }

        @Override
        public void onFamilyMemberDefaultChange(PatientInfo patientInfo) {

        }

        @Override
        public void onFamilyMemberStateChange(PatientInfo patientInfo) {

        }
    };

    /**
     * On the database thread, the insert is skipped and 0 returned when a row with this hospital
     * and check number already exists. Otherwise the row is stored with the record's type and its
     * JSON, and the insert result is returned as an int. The UI step sets RESULT_OK and finishes
     * whatever that result was.
     */
    private void saveCheckRecord(final CheckInfo checkInfo) {
        databaseManager.submitDBTask(new DatabaseManager.DBTask() {
            @Override
            public Object runOnDBThread(SQLiteDatabase db) {
                return insertCheckRecord(db);
            }

            @Override
            public void runOnUIThread(Object result) {
                onInsertFinished((Integer) result);
            }

            public Integer insertCheckRecord(SQLiteDatabase db) {
                if (isExistReport(db, selectedHospital.getId(), idEdit.getText().toString())) {
                    return 0;
                }

                ContentValues values = new ContentValues();
                values.put("hospital_id", selectedHospital.getId());
                values.put("check_no", idEdit.getText().toString());
                values.put("type", checkInfo.getType());
                values.put("content", JsonHelper.toJSONObject(checkInfo).toString());
                return (int) db.insert("check_report", null, values);
            }

            public void onInsertFinished(Integer result) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Returns true when at least one row matches the hospital and check number. The cursor is
     * closed in finally, even if reading it throws.
     */
    public boolean isExistReport(SQLiteDatabase db, String hospitalId, String checkNo) {
        Cursor cursor = db.rawQuery("select * from check_report where hospital_id = ? and check_no =?",
                new String[]{hospitalId, checkNo});
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /**
     * Each examination is stored under its info id as check_no, with type fixed at 3. An info id
     * already present for this hospital is skipped. Insert results are ignored and 0 is always
     * returned.
     */
    private void saveExaminationRecords(final List<ExaminationInfo> examinationInfos) {
        databaseManager.submitDBTask(new DatabaseManager.DBTask() {
            @Override
            public Object runOnDBThread(SQLiteDatabase db) {
                return insertExaminationRecords(db);
            }

            @Override
            public void runOnUIThread(Object result) {
                onInsertFinished((Integer) result);
            }

            public Integer insertExaminationRecords(SQLiteDatabase db) {
                for (ExaminationInfo info : examinationInfos) {
                    if (isExistReport(db, selectedHospital.getId(), info.getInfoId())) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("hospital_id", selectedHospital.getId());
                    values.put("check_no", info.getInfoId());
                    values.put("type", 3);
                    values.put("content", JsonHelper.toJSONObject(info).toString());
                    db.insert("check_report", null, values);
                }

                return 0;
            }

            public void onInsertFinished(Integer result) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * This is the single-item form of saveExaminationRecords, with the same duplicate check and
     * type 3. It finishes with RESULT_OK after the database step.
     */
    private void saveExaminationRecord(final ExaminationInfo examinationInfo) {
        databaseManager.submitDBTask(new DatabaseManager.DBTask() {
            @Override
            public Object runOnDBThread(SQLiteDatabase db) {
                return insertExaminationRecord(db);
            }

            @Override
            public void runOnUIThread(Object result) {
                onInsertFinished((Integer) result);
            }

            public Integer insertExaminationRecord(SQLiteDatabase db) {
                if (isExistReport(db, selectedHospital.getId(), examinationInfo.getInfoId())) {
                    return 0;
                }

                ContentValues values = new ContentValues();
                values.put("hospital_id", selectedHospital.getId());
                values.put("check_no", examinationInfo.getInfoId());
                values.put("type", 3);
                values.put("content", JsonHelper.toJSONObject(examinationInfo).toString());
                return (int) db.insert("check_report", null, values);
            }

            public void onInsertFinished(Integer result) {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * A hospital must be chosen first. Its check types come from one comma-separated string; for
     * example, "A,B" gives the two options A and B. Picking an option sets the label and switches
     * the input rows.
     */
    @OnClick(R.id.select_check_type)
    public void onSelectTypeClick(View view) {
        if (selectedHospital == null) {
            showToast(R.string.check_record_search_hospital_hint);
            return;
        }
        CommonPickerDialog checkTypePicker = new CommonPickerDialog(getContext());
        String[] checkTypeString = selectedHospital.getCheckTypeString().split(",");
        ArrayList<String> dataList = new ArrayList<>();
        Collections.addAll(dataList, checkTypeString);
        checkTypePicker.setData(dataList);
        checkTypePicker.setOnCompleteListener(new CommonPickerDialog.onCompleteListener() {
            @Override
            public void onComplete(String result) {
                checkTypeText.setText(result);
                checkTypeText.setTextColor(Color.parseColor("#000000"));
                updateCheckTypeUi(result);
            }
        });
        checkTypePicker.show();
    }

    /**
     * Requires a patient. While the request runs, the button is disabled with an in-progress
     * label. On success the SMS timer starts and the button stays disabled. On failure it is
     * enabled again, with -102 and -986 mapped to their own messages.
     */
    @OnClick(R.id.get_verify_code_btn)
    public void onSendVerifyCode(View view){
        if (selectedPatient == null) {
            showToast(R.string.check_record_search_no_patient);
            return;
        }
        getVerifyCodeButton.setText(R.string.report_is_get_verify_code);
        setVerifyCodeEnabled(false);
        new GetExaminationVerifyCodeRequest(new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleVerifyCodeSent(resultCode, (String) result);
            }

            public void handleVerifyCodeSent(int resultCode, String message) {

                boolean enableBtn;

                if (resultCode == 0) {
                    enableBtn = false;
                    smsAuthCodeManager.startTime();
                } else {
                    enableBtn = true;
                    if (resultCode == -102) {
                        showToast(R.string.report_have_not_this_report);
                    }else if (resultCode == -986) {
                        showToast(R.string.report_have_not_this_phone);
                    } else {
                        showToast(R.string.net_error);
                    }
                }
                setVerifyCodeEnabled(enableBtn);
            }
        }, selectedPatient.getId(), Integer.valueOf(selectedHospital.getId())).execute();
    }

    /**
     * Each timer tick writes the remaining period into the button label. A state change enables
     * the button once sending has ended.
     */
    private SendSmsAuthCodeManager.OnSendSmsAuthCodeStateChangeListener smsAuthCodeStateListener = new SendSmsAuthCodeManager.OnSendSmsAuthCodeStateChangeListener() {
        @Override
        public void onSendSmsAuthCodeTimeChange(int period) {
            String prompt = getString(R.string.report_time_count, period);
            getVerifyCodeButton.setText(prompt);
        }

        @Override
        public void onSendSmsAuthCodeStateChange(boolean isSending) {
            setVerifyCodeEnabled(!isSending);
        }
    };

    /**
     * The examination type swaps the number row for the code row. The button is enabled only when
     * no timer is running, so switching types back and forth cannot cut a countdown short.
     */
    private void updateCheckTypeUi(String type) {
        if (type.equals(getString(R.string.report_examination_report))) {
            checkNumberLayout.setVisibility(View.GONE);
            verifyCodeLayout.setVisibility(View.VISIBLE);
            setVerifyCodeEnabled(!smsAuthCodeManager.isTimerRunning());
        } else {
            checkNumberLayout.setVisibility(View.VISIBLE);
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On success the flow goes straight into queryExaminationInfo with the progress dialog still
     * open. Each failure dismisses the dialog and shows a message for -995, -996 or -986, or a
     * network error otherwise.
     */
    private void verifyExamination(){
        showIndeterminateProgressDialog();
        new CheckExaminationVerifyCodeRequest(new OnResultListener() {
            @Override
            public void onResult(int resultCode, Object result) {
                handleVerifyResult(resultCode, (String) result);
            }

            public void handleVerifyResult(int resultCode, String s) {
                if (resultCode == 0) {
                    queryExaminationInfo();
                } else if (resultCode == -995) {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.report_verify_code_time_out);
                } else if (resultCode == -996) {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.report_verify_code_error);
                }else if (resultCode == -986) {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.report_have_not_this_phone);
                } else {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.net_error);
                }
            }
        }, selectedPatient.getId(), Integer.valueOf(selectedHospital.getId()), verifyCodeInput.getText().toString()).execute();
    }
    
    /**
     * Enabling also puts back the default label, which replaces any countdown text. Disabling only
     * greys the colour, so a label set just before, such as the in-progress text, stays.
     */
    private void setVerifyCodeEnabled(boolean enable) {
        getVerifyCodeButton.setEnabled(enable);
        if (enable) {
            getVerifyCodeButton.setTextColor(getResources().getColor(R.color.common_green_normal));
            getVerifyCodeButton.setText(R.string.user_get_auth_code);
        } else {
            getVerifyCodeButton.setTextColor(Color.parseColor("#b3b3b3"));
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers keep the listeners registered in onCreate. Removing them stops later
        // callbacks from updating views of a destroyed activity.
        smsAuthCodeManager.removeOnSendSmsAuthCodeStateChangeListener(smsAuthCodeStateListener);
        familyManager.removeOnFamilyMemberChangeListener(familyMemberListener);
    }

}
