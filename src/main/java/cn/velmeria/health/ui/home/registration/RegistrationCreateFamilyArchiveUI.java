/*
 * Collects a new family-archive member in one of two forms, then validates it and sends it to
 * FamilyManager.createSimpleFamilyArchive. The child form is a member without an ID card plus a
 * guardian contact; the adult form is a member with an ID card. Both need an address. A checkbox
 * view switches the forms and sets nonageMode, which decides which fields submit reads and which
 * ID field warns on focus loss. Birthday state is shared by initBirthdayToday, the date-picker
 * callbacks and submit. On success the created PatientInfo goes back through setResult under
 * "key_patient_info". Back navigation asks for confirmation when any tracked field has text.
 */
package cn.velmeria.health.ui.home.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.ui.old.dialog.GenderDialog;
import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.ChildrenNoIdCardView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 挂号创建家庭档案
 */
public class RegistrationCreateFamilyArchiveUI extends BaseActivity implements View.OnClickListener {

    @FindViewById(R.id.Registration_create_archive_contacts_idcard)
    private EditText contactIdCardEdit;
    @FindViewById(R.id.Registration_create_archive_contacts_tel)
    private EditText contactPhoneEdit;
    @FindViewById(R.id.Registration_create_archive_adult_name)
    private EditText adultNameEdit;
    @FindViewById(R.id.Registration_create_archive_adult_idcard)
    private EditText adultIdCardEdit;
    @FindViewById(R.id.Registration_create_archive_adult_tel)
    private EditText adultPhoneEdit;
    @FindViewById(R.id.activity_nonage_checked)
    private ChildrenNoIdCardView childNoIdCardView;
    @FindViewById(R.id.registration_create_archive_form_nonage)
    private LinearLayout nonageForm;
    @FindViewById(R.id.Registration_create_archive_form_adult)
    private LinearLayout adultForm;
    @FindViewById(R.id.family_relationship_save_user_info)
    private TextView saveUserInfoButton;
    @FindViewById(R.id.family_relationship_user_info_area)
    private EditText userInfoAreaEdit;
    @FindViewById(R.id.family_relationship_area_detail_container)
    private LinearLayout areaDetailContainer;
    @FindViewById(R.id.family_relationship_user_info_detail_address)
    private EditText detailAddressEdit;
    /**
     * Filled only by the address picker's completion callback and null until it runs; passed to
     * createSimpleFamilyArchive as they are.
     */
    private String province;
    private String city;
    private String district;

    public static final String KEY_INTENT_FROM = "intent_from";
    public static final int FROM_OTHER = 2;

    /**
     * Supplies the default family member for prefilling the guardian fields and performs the
     * archive creation on submit.
     */
    @HApplication.Manager
    private FamilyManager familyManager;

    @FindViewById(R.id.Registration_create_archive_HActionBar)
    private HActionBar actionBar;
    @FindViewById(R.id.Registration_create_archive_name)
    private EditText nameEdit;
    @FindViewById(R.id.Registration_create_archive_sex)
    private TextView sexText;
    @FindViewById(R.id.Registration_create_archive_age)
    private TextView ageText;
    @FindViewById(R.id.Registration_create_archive_contacts_name)
    private EditText contactNameEdit;

    /**
     * birthdayDigits and birthdayText always describe the same date. onCreate sets them to today,
     * so a child birthday defaults to today until the picker changes it.
     */
    private String birthdayDigits;  //年月日格式为yyyyMMdd格式
    private String birthdayText;  //年月日格式为yyyy/MM/dd格式
    /**
     * The 1980/1/1 defaults are replaced from birthdayDigits each time the picker opens, so they
     * only matter if birthdayDigits is not 8 characters long.
     */
    private int birthYear = 1980;  //出生年
    private int birthMonth = 1;  //出生月
    private int birthDay = 1;  //出生日
    /**
     * Set true by the picker's save button and never reset. It decides whether cancelling keeps
     * the chosen date or resets to today.
     */
    private boolean birthdayConfirmed = false;

    /**
     * Mirrors the checkbox view's checked state.
     */
    private boolean nonageMode = false;  //true为未成年模式，false为成年模式

    /**
     * Holds only the member, sex, age and contact views, not the address fields. Text typed only
     * into the address fields therefore lets back exit without asking.
     */
    private List<TextView> inputViews = new ArrayList<>(); //返回时检查是否已有输入的控件

    /**
     * Callers get RESULT_OK with the "key_patient_info" extra after a successful submit.
     */
    public static void startActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, RegistrationCreateFamilyArchiveUI.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Not started for a result here, so the setResult in submit reaches no caller.
     */
    public static void startActivity(Context context, int from) {
        Intent intent = new Intent();
        intent.putExtra(KEY_INTENT_FROM, from);
        intent.setClass(context, RegistrationCreateFamilyArchiveUI.class);
        context.startActivity(intent);
    }

    /**
     * Adds a filter that drops an insertion equal to a single space, returning "". Returning null
     * keeps any other input unchanged, so longer text containing spaces is not filtered.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        // setFilters replaces the whole array, so existing filters are copied first to keep them
        // working alongside the new one.
        InputFilter[] filters = editText.getFilters();
        List<InputFilter> mList = new ArrayList<>();
        mList.addAll(Arrays.asList(filters));
        mList.add(filter);
        editText.setFilters(mList.toArray(new InputFilter[mList.size()]));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewInjecter.inject must run before the calls below, because each of them dereferences
        // the injected view fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_create_family_archives);
        ViewInjecter.inject(this);

        initChildHint();
        bindListeners();
        collectInputViews();
        disableSpaceInput();
    }

    /**
     * Sets the checkbox tip text and resets the birthday to today.
     */
    private void initChildHint() {
        childNoIdCardView.setCheckTipText(getString(R.string.custom_view_registration_child_info_idCard_hint));
        initBirthdayToday();
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. For month 3, day 5 the padding gives "03" and
     * "05", so birthdayDigits ends "0305" and birthdayText ends "/03/05". It also runs when the
     * picker is cancelled before any save.
     */
    private void initBirthdayToday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String monthString;
        String dayString;
        if (month < 10) {
            monthString = "0" + month;
        } else {
            monthString = String.valueOf(month);
        }
        if (day < 10) {
            dayString = "0" + day;
        } else {
            dayString = String.valueOf(day);
        }

        birthdayDigits = year + monthString + dayString;
        birthdayText = year + "/" + monthString + "/" + dayString;
    }

    private void collectInputViews() {
        // Cleared first so that a repeated call does not add duplicates.
        inputViews.clear();
        inputViews.add(nameEdit);
        inputViews.add(sexText);
        inputViews.add(ageText);
        inputViews.add(contactNameEdit);
        inputViews.add(contactIdCardEdit);
        inputViews.add(contactPhoneEdit);
        inputViews.add(adultNameEdit);
        inputViews.add(adultIdCardEdit);
        inputViews.add(adultPhoneEdit);
    }

    /**
     * Only name, ID and phone fields are covered; the address fields accept spaces.
     */
    private void disableSpaceInput() {
        setEditTextInhibitInputSpace(nameEdit);
        setEditTextInhibitInputSpace(contactNameEdit);
        setEditTextInhibitInputSpace(contactIdCardEdit);
        setEditTextInhibitInputSpace(contactPhoneEdit);
        setEditTextInhibitInputSpace(adultNameEdit);
        setEditTextInhibitInputSpace(adultIdCardEdit);
        setEditTextInhibitInputSpace(adultPhoneEdit);
    }

    private void bindListeners() {
        ageText.setOnClickListener(this);
        sexText.setOnClickListener(this);
        // The boolean goes back to HActionBar. Only action 8 goes to handleBackAction and returns
        // false.
        actionBar.setOnActionBarClickListener(action -> {
            if (action == 8) {
                handleBackAction();
                return false;
            }
            return true;
        });

        userInfoAreaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new picker is built on each tap. On completion it reveals the detail-address
                // row, stores the three parts, and shows them joined without separators, e.g. "A",
                // "B", "C" shows "ABC".
                AddressPickerDialog addressPickerDialog = new AddressPickerDialog(getContext());
                addressPickerDialog.setOnCompleteBtnClickListerer(new AddressPickerDialog.OnCompleteBtnClickListerer() {
                    @Override
                    public void onCompleteBtnClick(String provinceTemp, String cityTemp, String districtTemp) {
                        areaDetailContainer.setVisibility(View.VISIBLE);
                        province = provinceTemp;
                        city = cityTemp;
                        district = districtTemp;
                        String area = provinceTemp + cityTemp + districtTemp;
                        userInfoAreaEdit.setText(area);
                    }
                });
                addressPickerDialog.show();
            }
        });

        // Checking prefills the guardian fields from the default member each time, overwriting
        // what was typed. Unchecking only swaps visibility, so the child fields keep their text
        // and still count for the back check.
        childNoIdCardView.setOnCheckedChangeListener((coffButton, isChecked) -> {
            if (isChecked) {
                adultForm.setVisibility(View.GONE);
                nonageForm.setVisibility(View.VISIBLE);
                fillDefaultMember();
                nonageMode = true;
            } else {
                nonageForm.setVisibility(View.GONE);
                adultForm.setVisibility(View.VISIBLE);
                nonageMode = false;
            }
        });

        saveUserInfoButton.setOnClickListener(view -> submit());

        // Runs when focus leaves the field and only for the child form. It warns with a toast but
        // does not block; submit checks again. Because of short-circuit evaluation, a 17-character
        // value toasts without calling isIdCard.
        contactIdCardEdit.setOnFocusChangeListener((view, hasFocus) -> {
            String contractIdCard = contactIdCardEdit.getText().toString();
            if (nonageMode && !hasFocus) {
                if (TextUtils.isEmpty(contractIdCard) || (contractIdCard.length() == 15)
                        || contractIdCard.length() < 18 ||
                        (!IdCardUtil.isIdCard(contractIdCard))) {
                    showToast(R.string.please_enter_true_id_card);
                }
            }
        });

        // Same warning as above, for the adult ID field and only in adult mode.
        adultIdCardEdit.setOnFocusChangeListener((view, hasFocus) -> {
            String adultIdCard = adultIdCardEdit.getText().toString();
            if (!nonageMode && !hasFocus) {
                if (TextUtils.isEmpty(adultIdCard) || (adultIdCard.length() == 15)
                        || adultIdCard.length() < 18 ||
                        (!IdCardUtil.isIdCard(adultIdCard))) {
                    showToast(R.string.please_enter_true_id_card);
                }
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns, so one tap yields at
     * most one message. Each mode reads only its own fields; the other mode's fields stay "".
     */
    private void submit() {
        String name = "";
        int age;
        int gender;
        String contactName = "";
        String contactIdCard = "";
        String contactPhone = "";
        String adultIdCard = "";
        String adultPhone = "";
        String birthday = birthdayText;
        if (nonageMode) {
            name = nameEdit.getText().toString().trim();
            String sex = sexText.getText().toString().trim();
            String ageString = ageText.getText().toString().trim();
            contactName = contactNameEdit.getText().toString().trim();
            // Lowercase x is uppercased before validation and sending, e.g. an ID ending "123x" is
            // sent ending "123X".
            contactIdCard = contactIdCardEdit.getText().toString().trim().replaceAll("x", "X");
            contactPhone = contactPhoneEdit.getText().toString().trim();

            // Age comes from birthdayDigits, not from the age text; the age text check below only
            // confirms that a date was shown.
            age = DateUtils.getAge(this, birthdayDigits);

            if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 10) {
                showToast(getString(R.string.activity_add_visiting_person_illegal_name_tip));
                return;
            }
            if (TextUtils.isEmpty(sex)) {
                showToast(R.string.family_relationship_user_info_toast_sex);
                return;
            }
            if (TextUtils.isEmpty(ageString)) {
                showToast(R.string.family_relationship_user_info_toast_age);
                return;
            }

            // Ages up to 14 pass; for example, a computed age of 15 is rejected here.
            if (age > 14) {
                showToast(R.string.custom_view_registration_child_info_age_tip);
                return;
            }

            // The sex text is whatever the gender dialog wrote. It maps to 1 only when it equals
            // the female string, otherwise to 0.
            gender = sex.equals(getString(R.string.sex_female)) ? 1 : 0;

            if (TextUtils.isEmpty(contactName) || contactName.length() < 2 || contactName.length() > 10) {
                showToast(getString(R.string.custom_view_registration_child_info_null_contacts_name_tip));
                return;
            }
            if (TextUtils.isEmpty(contactIdCard) || contactIdCard.length() != 18 || (!IdCardUtil.isIdCard(contactIdCard))) {
                showToast(R.string.please_enter_true_id_card);
                return;
            }
            // Only the length of 11 and a leading '1' are checked.
            if (TextUtils.isEmpty(contactPhone) || contactPhone.length() != 11 || contactPhone.charAt(0) != '1') {
                showToast(getString(R.string.custom_view_registration_contact_info_phone_hint));
                return;
            }
        } else {
            name = adultNameEdit.getText().toString().trim();
            adultIdCard = adultIdCardEdit.getText().toString().trim();
            adultPhone = adultPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name) || name.length() < 2 || name.length() > 10) {
                showToast(getString(R.string.activity_add_visiting_person_illegal_name_tip));
                return;
            }
            // Any length below 18 is rejected before isIdCard runs. Values of 18 or more
            // characters reach isIdCard.
            if (TextUtils.isEmpty(adultIdCard) || adultIdCard.length() == 15 || adultIdCard.length() < 18 ||
                    (!IdCardUtil.isIdCard(adultIdCard))) {
                showToast(R.string.please_enter_true_id_card);
                return;
            }
            if (TextUtils.isEmpty(adultPhone) || adultPhone.length() != 11 || adultPhone.charAt(0) != '1') {
                showToast(getString(R.string.custom_view_registration_contact_info_phone_hint));
                return;
            }

            // Gender, age and birthday are all derived from the ID. Characters 6–9, 10–11 and
            // 12–13 are year, month and day, so "19900215" at those positions gives "1990-02-15".
            gender = IdCardUtil.getGender(adultIdCard);
            age = IdCardUtil.getAge(adultIdCard);
            // substring cannot throw here, because the check above rejects any ID shorter than 18
            // characters.
            birthday = adultIdCard.substring(6, 10) + "-" + adultIdCard.substring(10, 12) + "-" + adultIdCard.substring(12, 14);
        }
        // The address checks run after the mode-specific checks, for both modes.
        String area = userInfoAreaEdit.getText().toString().trim();
        String detailAddress = detailAddressEdit.getText().toString().trim();

        if (TextUtils.isEmpty(area)) {
            showToast(R.string.family_relationship_user_info_toast_area);
            return;
        }
        if (TextUtils.isEmpty(detailAddress)) {
            showToast(R.string.family_relationship_user_info_toast_area_detail);
            return;
        }


        // In nonage mode birthday is yyyy/MM/dd and the replace turns it into yyyy-MM-dd. In
        // adult mode it already uses dashes, so the replace changes nothing. Fields of the mode
        // not in use are still passed as "".
        showIndeterminateProgressDialog();
        // 未成年模式birthdayText要替换"/"为"-"
        familyManager.createSimpleFamilyArchive(age, name, gender, birthday.replace("/", "-"), contactName, contactIdCard, contactPhone
                , adultIdCard, adultPhone, province, city, district, detailAddress, (resultCode, info) -> {
                    // resultCode 0 returns the created info and closes the screen. Each non-zero
                    // code shows its own toast and leaves the form open for editing and another
                    // submit.
                    dismissIndeterminateProgressDialog();
                    if (resultCode == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("key_patient_info", info);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if (resultCode == -986) {
                        dismissIndeterminateProgressDialog();
                        showToast(R.string.activity_modify_visiting_person_info_id_number_error);
                    } else if (resultCode == -987) {
                        dismissIndeterminateProgressDialog();
                        showToast(R.string.activity_add_visiting_person_children_age_no);
                    } else if (resultCode == -992) {
                        dismissIndeterminateProgressDialog();
                        showToast(R.string.activity_add_visiting_person_exist_idcard_tip);
                    } else {
                        dismissIndeterminateProgressDialog();
                        showToast(R.string.family_relationship_quick_add_user_info_failed);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the age and sex views register this activity as their listener.
        switch (view.getId()) {
            case R.id.Registration_create_archive_age:
                showBirthdayPicker();
                break;
            case R.id.Registration_create_archive_sex:
                showGenderDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The chosen string is stored as display text; submit later compares it with the female string
     * to get the gender.
     */
    private void showGenderDialog() {
        GenderDialog genderDialog = new GenderDialog(getContext());
        genderDialog.setOnCompleteChosenListener(new GenderDialog.OnCompleteChosenListener() {
            @Override
            public void onCompleteChosen(String gender) {
                sexText.setText(gender);
            }
        });
        genderDialog.show();
    }


    private void showBirthdayPicker() {
        // With picker years from 1900 and %04d formatting, birthdayDigits is 8 characters, so the
        // picker opens on the last chosen date or today.
        String birthday = birthdayDigits;
        if (birthday.length() == 8) {
            birthYear = Integer.valueOf(birthday.substring(0, 4));
            birthMonth = Integer.valueOf(birthday.substring(4, 6));
            birthDay = Integer.valueOf(birthday.substring(6));
        }
        HealthDatePickerDialog datePickerDialog = new HealthDatePickerDialog(getContext());
        datePickerDialog.setDatePickerCancleBtnClickListener(new HealthDatePickerDialog.DatePickerCancleBtnClickListener() {
            @Override
            public void cancleButtonClicked(String date) {
                // The date string is split on "/" into year, month and day. It only counts when
                // save was pressed in this or an earlier opening; otherwise the birthday resets to
                // today and the age text is cleared. For example, scrolling and then cancelling on
                // the first opening empties the age text, and submit then stops at the age check.
                if (date != null && (!"".equals(date)) && birthdayConfirmed) {
                    String[] array = date.split("/");
                    birthYear = Integer.parseInt(array[0]);
                    birthMonth = Integer.parseInt(array[1]);
                    birthDay = Integer.parseInt(array[2]);

                    birthdayText = String.format(Locale.getDefault(), "%04d/%02d/%02d", birthYear, birthMonth, birthDay);
                    birthdayDigits = String.format(Locale.getDefault(), "%04d%02d%02d", birthYear, birthMonth, birthDay);
                    String age = DateUtils.getAgeFromBirthday(RegistrationCreateFamilyArchiveUI.this, DateUtils.dateFormatWithSlash(birthdayDigits));
                    ageText.setText(birthdayText + " " + age);
                } else {
                    initBirthdayToday();
                    ageText.setText("");
                }
            }
        }, birthdayText);
        //保存出生年月
        datePickerDialog.setDatePickerSaveBtnClickListener(new HealthDatePickerDialog.DatePickerSaveBtnClickListener() {
            @Override
            public void saveButtonClicked() {
                // Saving without scrolling leaves the age text empty, so it is filled here from
                // the seeded date, giving text like "yyyy/MM/dd" followed by the age.
                birthdayConfirmed = true;
                if (TextUtils.isEmpty(ageText.getText().toString().trim())) {
                    String age = DateUtils.getAgeFromBirthday(RegistrationCreateFamilyArchiveUI.this, DateUtils.dateFormatWithSlash(birthdayDigits));
                    ageText.setText(birthdayText + " " + age);
                }
            }
        });

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Dates can range from 1900-01-01 to now, and the picker starts on the current birth
        // fields.
        datePicker.setStartDate(new DatePickerDate(1900, 1, 1));
        datePicker.setEndDate(new DatePickerDate(Calendar.getInstance()));
        datePicker.setCurrentDate(new DatePickerDate(birthYear, birthMonth, birthDay));
        datePicker.setOnDatePickerChangeListener(new DatePicker.OnDatePickerChangeListener() {
            @Override
            public void onDatePickerChange(DatePickerDate date) {
                // Changes reported while the dialog isn't showing are ignored. Each accepted
                // change updates both birthday strings and the age text at once.
                if (datePickerDialog.isShowing()) {
                    birthYear = date.getYear();
                    birthMonth = date.getMonth();
                    birthDay = date.getDay();

                    birthdayText = String.format(Locale.getDefault(), "%04d/%02d/%02d", birthYear, birthMonth, birthDay);
                    birthdayDigits = String.format(Locale.getDefault(), "%04d%02d%02d", birthYear, birthMonth, birthDay);
                    String age = DateUtils.getAgeFromBirthday(RegistrationCreateFamilyArchiveUI.this, DateUtils.dateFormatWithSlash(birthdayDigits));
                    ageText.setText(birthdayText + " " + age);
                }
            }
        });
        datePickerDialog.show();
    }

    private void handleBackAction() {
        boolean shouldFinish = true;
        // The first non-empty tracked view opens the confirmation, and break ensures only one
        // dialog is shown.
        for (TextView inputView : inputViews) {
            String inputText = inputView.getText().toString();
            if (!TextUtils.isEmpty(inputText)) {
                shouldFinish = false;
                showExitDialog();
                break;
            }
        }

        if (shouldFinish) {
            finish();
        }
    }

    /**
     * 填充默认成员
     */
    private void fillDefaultMember() {
        // Every member with isDefault 1 is applied in list order, so if several are marked, the
        // last one's values remain. A member with no ID card and no guardian gives only the
        // guardian name, taken from the member's own name. A member with no ID card but a guardian
        // copies the guardian's name, ID and phone. A member with an ID card copies their own
        // name, ID and phone.
        List<PatientInfo> patientInfos = familyManager.getFamilyMember();
        for (PatientInfo info : patientInfos) {
            if (info != null && info.getIsDefault() == 1) {
                if ("".equals(info.getIdCard())) {  //无身份证
                    if ("".equals(info.getContactName())) { //无监护人
                        contactNameEdit.setText(info.getName());
                    } else {
                        contactNameEdit.setText(info.getContactName());
                        contactIdCardEdit.setText(info.getContactIdCard());
                        contactPhoneEdit.setText(info.getContactPhone());
                    }
                } else {    //有身份证
                    contactNameEdit.setText(info.getName());
                    contactIdCardEdit.setText(info.getIdCard());
                    contactPhoneEdit.setText(info.getPhone());
                }
            }
        }
    }

    /**
     * Confirming closes the screen without submitting; cancelling only closes the dialog, so the
     * form keeps its input.
     */
    private void showExitDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.interview_tip);
        mBuilder.setMessage(R.string.activity_add_visiting_person_dialog_message);
        mBuilder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key follows the same check as the action-bar
        // back and only finish() closes the screen.
        handleBackAction();
    }
}
