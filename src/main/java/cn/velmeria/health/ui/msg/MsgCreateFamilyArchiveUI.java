/*
 * Collects a name, a gender and a birthday to create a new family archive, posts them to the
 * server, and returns the created patient to the caller. The birthday fields are shared state:
 * initDefaultBirthday seeds them, the date picker callbacks rewrite them, and submitArchive and
 * showBirthdayPicker read them. The network path runs in order: add the archive, then refresh
 * family members, then build a PatientInfo and finish with RESULT_OK. Both the hardware back key
 * and the action bar back go through confirmExit, which asks before discarding any entered input.
 */
package cn.velmeria.health.ui.msg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.manager.family.ConvenientAddArchiveRequester;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.old.dialog.GenderDialog;
import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 创建新档案
 */
public class MsgCreateFamilyArchiveUI extends BaseActivity implements View.OnClickListener{
    @FindViewById(R.id.msg_create_archive_HActionBar)
    private HActionBar actionBar;
    @FindViewById(R.id.msg_create_archive_name)
    private EditText nameInput;
    @FindViewById(R.id.msg_create_archive_sex)
    private TextView sexView;
    @FindViewById(R.id.msg_create_archive_age)
    private TextView ageView;
    /**
     * birthdayCode holds yyyyMMdd digits and birthdayDisplay holds yyyy/MM/dd, and every writer
     * sets both together; for example, 5 March 1990 gives "19900305" and "1990/03/05".
     */
    private String birthdayCode,birthdayDisplay;
    /**
     * These 1980/1/1 seeds are replaced in showBirthdayPicker whenever birthdayCode has 8
     * characters, which it does after initDefaultBirthday for any four-digit year.
     */
    private int birthYear = 1980,birthMonth = 1,birthDay = 1;
    /**
     * Set to true by the picker's save button and never reset here; the cancel callback reads it
     * to decide whether to keep the picked date or to clear it.
     */
    private boolean datePickerConfirmed = false;
    @HApplication.Manager
    private FamilyManager familyManager;

    /**
     * Plain start, so any result this screen sets is not delivered to the caller.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, MsgCreateFamilyArchiveUI.class);
        context.startActivity(intent);
    }

    /**
     * The caller gets the created PatientInfo under "key_patient_info" with RESULT_OK; leaving by
     * the exit dialog or by an empty form sets no result.
     */
    public static void startActivityResult(Activity activity,int requestCode){
        Intent intent = new Intent(activity, MsgCreateFamilyArchiveUI.class);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_create_family_archives);
        // Injection must come before setupListeners, because the view fields stay null until then.
        // initDefaultBirthday must run before any picker opens, because showBirthdayPicker calls
        // length() on birthdayCode.
        ViewInjecter.inject(this);
        initDefaultBirthday();
        setupListeners();
    }

    private void setupListeners(){
        ageView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int function) {
                switch (function){
                    // Function 8 goes through the exit check and returns false. Every other
                    // function returns true.
                    case HActionBar.FUNCTION_BACK:
                        confirmExit();
                        return false;
                    default:
                        return true;
                }
            }
        });
    }

    /**
     * Bound by ViewInjecter to the submit button in the layout.
     */
    @OnClick(R.id.activity_add_visiting_person_submit_btn)
    private void saveUserInfo(View view) {
        submitArchive();
    }

    /**
     * Checks run in order, and only the first failing one shows its toast before returning. The
     * name length is counted after trimming and must be 2 to 10 characters inclusive, so a
     * one-character name or an 11-character name is rejected.
     */
    private void submitArchive(){
        final String name = nameInput.getText().toString().trim();
        final String sexString = sexView.getText().toString().trim();
        // Only whether this is empty is checked. The date actually sent comes from
        // birthdayDisplay, not from this label text.
        final String ageString = ageView.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            showToast(getString(R.string.activity_add_visiting_person_null_name_tip));
        } else if(name.length() < 2 || name.length() > 10){
            showToast(getString(R.string.activity_add_visiting_person_illegal_name_tip));
        } else if(TextUtils.isEmpty(sexString)){
            showToast(R.string.family_relationship_user_info_toast_sex);
        } else if(TextUtils.isEmpty(ageString)){
            showToast(R.string.family_relationship_user_info_toast_age);
        } else {
            // 1 only when the label equals the localized female string; any other non-empty text
            // maps to 0.
            final int sex = sexString.equals(getString(R.string.sex_female)) ? 1 : 0;
            showIndeterminateProgressDialog();
            // The display form is sent with dashes, so "1990/03/05" goes out as "1990-03-05".
            new ConvenientAddArchiveRequester(name, sex, birthdayDisplay.replace("/", "-"), new OnResultListener<ConvenientAddArchiveRequester.ResultInfo>() {
                @Override
                public void onResult(int code, final ConvenientAddArchiveRequester.ResultInfo result) {
                    if(code == 0){
                        // On success the member list is refetched before finishing. This callback
                        // reads neither its code nor the list; it builds the result from the form
                        // values and the new id.
                        familyManager.getFamilyMemberFromNet(new OnResultListener<List<PatientInfo>>() {
                            @Override
                            public void onResult(int code, List<PatientInfo> members) {
                                dismissIndeterminateProgressDialog();
                                // The age is derived from the yyyyMMdd code, while the label uses
                                // the slash form.
                                int age = DateUtils.getAge(MsgCreateFamilyArchiveUI.this, birthdayCode);
                                PatientInfo patientInfo = new PatientInfo();
                                patientInfo.setAge(age);
                                patientInfo.setBirthday(birthdayCode);
                                patientInfo.setSex(sex);
                                patientInfo.setName(name);
                                patientInfo.setId(result.getId());

                                showToast(R.string.msg_create_archive_save_success);
                                Intent intent = new Intent();
                                // This key must match the one the starting activity reads.
                                intent.putExtra("key_patient_info",patientInfo);
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }
                        });
                    } else {
                        // The progress dialog is dismissed on this path too, so the form stays
                        // usable for a retry.
                        dismissIndeterminateProgressDialog();
                        showToast(R.string.family_relationship_quick_add_user_info_failed);
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onClick(View view) {
        // Receives clicks only from the two views registered in setupListeners.
        switch (view.getId()){
            case R.id.msg_create_archive_age:
                showBirthdayPicker();
                break;
            case R.id.msg_create_archive_sex:
                showGenderDialog();
                break;
        }
    }

    private void showGenderDialog(){
        GenderDialog genderDialog = new GenderDialog(getContext());
        genderDialog.setOnCompleteChosenListener(new GenderDialog.OnCompleteChosenListener() {
            @Override
            public void onCompleteChosen(String sex) {
                // The chosen text is later compared against the female string in submitArchive.
                sexView.setText(sex);
            }
        });
        genderDialog.show();
    }

    private void showBirthdayPicker(){
        String dateCode = birthdayCode;
        // Reopens the picker on the last stored date; "19900305" splits into 1990, 3 and 5, and
        // Integer.valueOf drops the leading zeros.
        if (dateCode.length() == 8) {
            birthYear = Integer.valueOf(dateCode.substring(0, 4));
            birthMonth = Integer.valueOf(dateCode.substring(4, 6));
            birthDay = Integer.valueOf(dateCode.substring(6));
        }
        final HealthDatePickerDialog datePickerDialog = new HealthDatePickerDialog(getContext());
        datePickerDialog.setDatePickerCancleBtnClickListener(new HealthDatePickerDialog.DatePickerCancleBtnClickListener() {
            @Override
            public void cancleButtonClicked(String s) {
                // If save was never pressed, this restores today's default and clears the label,
                // so submit then stops at the age check.
                if (s == null || "".equals(s) || !datePickerConfirmed) {
                    initDefaultBirthday();
                    ageView.setText("");
                    return;
                }
                // Expects three numeric parts separated by "/"; any other shape makes parseInt or
                // the array index throw.
                String[] strings = s.split("/");
                birthYear = Integer.parseInt(strings[0]);
                birthMonth = Integer.parseInt(strings[1]);
                birthDay = Integer.parseInt(strings[2]);
                birthdayDisplay = String.format(Locale.getDefault(),"%04d/%02d/%02d", birthYear, birthMonth, birthDay);
                birthdayCode = String.format(Locale.getDefault(), "%04d%02d%02d", birthYear, birthMonth, birthDay);
                String ageString = DateUtils.getAgeFromBirthday(getContext(), birthdayDisplay);
                ageView.setText(birthdayDisplay + " " + ageString);
            }
        }, birthdayDisplay);
        datePickerDialog.setDatePickerSaveBtnClickListener(new HealthDatePickerDialog.DatePickerSaveBtnClickListener() {
            @Override
            public void saveButtonClicked() {
                datePickerConfirmed = true;
                // The change listener already writes the label on each scroll. This covers saving
                // without scrolling, where the label would otherwise stay empty while
                // birthdayDisplay holds the default.
                if (TextUtils.isEmpty(ageView.getText().toString().trim())) {
                    String ageString = DateUtils.getAgeFromBirthday(getContext(), birthdayDisplay);
                    ageView.setText(birthdayDisplay + " " + ageString);
                }
            }
        });
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The allowed range is 1 January 1900 through the current day.
        datePicker.setStartDate(new DatePickerDate(1900, 1, 1));
        datePicker.setEndDate(new DatePickerDate(Calendar.getInstance()));
        datePicker.setCurrentDate(new DatePickerDate(birthYear, birthMonth, birthDay));
        datePicker.setOnDatePickerChangeListener(new DatePicker.OnDatePickerChangeListener() {
            @Override
            public void onDatePickerChange(DatePickerDate date) {
                // Changes made while the dialog is not showing are ignored, so the shared fields
                // and the label follow only changes in the visible dialog.
                if (!datePickerDialog.isShowing()) {
                    return;
                }
                birthYear = date.getYear();
                birthMonth = date.getMonth();
                birthDay = date.getDay();
                birthdayDisplay = String.format(Locale.getDefault(),"%04d/%02d/%02d", birthYear, birthMonth, birthDay);
                birthdayCode = String.format(Locale.getDefault(), "%04d%02d%02d", birthYear, birthMonth, birthDay);
                String ageString = DateUtils.getAgeFromBirthday(getContext(), birthdayDisplay);
                ageView.setText(birthdayDisplay + " " + ageString);
            }
        });
        datePickerDialog.show();
    }

    /**
     * The screen closes at once only when all three fields are empty. Once the picker has written
     * the age label, the exit dialog appears even if the name and gender are blank.
     */
    private void confirmExit(){
        String name = nameInput.getText().toString().trim();
        String sex = sexView.getText().toString().trim();
        String age = ageView.getText().toString().trim();
        if(TextUtils.isEmpty(name) && TextUtils.isEmpty(sex) && TextUtils.isEmpty(age)){
            finish();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setTitle(R.string.interview_tip);
        exitDialogBuilder.setMessage(R.string.activity_add_visiting_person_dialog_message);
        exitDialogBuilder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Finishes without setResult, so a caller that used startActivityForResult
                // receives RESULT_CANCELED.
                MsgCreateFamilyArchiveUI.this.finish();
            }
        });
        exitDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        exitDialogBuilder.create().show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes the screen only through the finish
        // calls in confirmExit.
        confirmExit();
    }

    private void initDefaultBirthday() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. The month and day are zero-padded, so month
        // 3 becomes "03", which keeps birthdayCode at 8 characters for a four-digit year.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String monthStr = month < 10 ? "0" + month : String.valueOf(month);
        String dayStr = day < 10 ? "0" + day : String.valueOf(day);
        birthdayCode = year + monthStr + dayStr;
        birthdayDisplay = year + "/" + monthStr + "/" + dayStr;
    }
}
