/*
 * Shows a form that either adds a new family member, when the launching intent carries no
 * PatientInfo, or edits an existing one, and sends the result through
 * FamilyManager.changeFamilyMember. onCreate injects the views, initView fills the form and
 * chooses the mode, and bindListeners wires the pickers, dialogs, focus listeners and text
 * watchers that keep sex, birthday and age in step with the ID card field. Fields such as
 * patientInfo, isAddMode, birthday, province/city/district, maskedPhone and formattedIdCard carry
 * state between form setup, submit, buildAndSubmit and the two exit checks. A child mode swaps the
 * phone and ID card rows for guardian fields. The avatar goes from the camera or the album through
 * AlbumUtils.startPhotoZoom to an upload that stores the returned file id.
 */
package cn.velmeria.health.ui.mine.familyrelationship;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.family.RelationInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.dialog.AddressPickerDialog;
import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.ui.old.dialog.GenderDialog;
import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.ui.old.dialog.NationPickerDialog;
import cn.velmeria.health.util.AlbumUtils;
import cn.velmeria.health.util.BitmapUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.FileUploader;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.CheckableImageView;
import cn.velmeria.health.view.ChildrenNoIdCardView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Helpers such as showToast, the indeterminate progress dialog, getContext, getActivity,
 * getPesUserInfo and dipToPx are not declared here and are inherited. The screen's behaviour forks
 * on isAddMode: add mode starts from an empty form, and edit mode starts from patientInfo.
 */
public class FamilyUserInfoUI extends SystemBarTintActivity {
    /**
     * The same code is used for the camera activity request and for the camera permission request,
     * so onActivityResult and onRequestPermissionsResult both test against it.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_ALBUM = 2;
    /**
     * The fallback for intentFrom when the intent has no KEY_INTENT_FROM extra. It has the same
     * value as FROM_OTHER, so a missing extra behaves like FROM_OTHER.
     */
    private static final int FROM_OTHER_CODE = 2;
    public static final String KEY_PATIENT_INFO = "key_patient_info";
    public static final String KEY_INTENT_FROM = "intent_from";
    /**
     * After a successful add, submitChange opens HealthArchiveDetailUI for the new member only
     * when intentFrom equals this value. Any other source just finishes with RESULT_OK.
     */
    public static final int FROM_ARCHIVELIST = 1;
    public static final int FROM_OTHER = 2;

    @FindViewById(R.id.family_relationship_user_info_actionbar)
    private HActionBar actionBar;

    @FindViewById(R.id.family_relationship_user_info_avatar_click)
    private RelativeLayout avatarLayout;
    @FindViewById(R.id.family_relationship_user_info_avatar)
    private AsyncImageView avatarImage;
    @FindViewById(R.id.family_relationship_user_info_bond)
    private EditText relationEdit;
    @FindViewById(R.id.family_relationship_user_info_name)
    private EditText nameEdit;
    @FindViewById(R.id.family_relationship_user_info_nation)
    private EditText nationEdit;
    @FindViewById(R.id.family_relationship_user_info_id_card)
    private EditText idCardEdit;
    @FindViewById(R.id.family_relationship_user_info_sex_rl)
    private RelativeLayout sexLayout;
    @FindViewById(R.id.family_relationship_user_info_sex_rl_line)
    private View sexLine;
    @FindViewById(R.id.family_relationship_user_info_name_title)
    private TextView nameTitle;
    @FindViewById(R.id.family_relationship_user_info_sex_title)
    private TextView sexTitle;
    @FindViewById(R.id.family_relationship_user_info_select_age_title)
    private TextView ageTitle;
    @FindViewById(R.id.family_relationship_user_info_sex)
    private EditText sexEdit;
    @FindViewById(R.id.family_relationship_user_info_age_rl)
    private RelativeLayout ageLayout;
    @FindViewById(R.id.family_relationship_user_info_age_rl_line)
    private View ageLine;
    @FindViewById(R.id.family_relationship_user_info_age)
    private TextView ageText;
    @FindViewById(R.id.family_relationship_user_info_dates)
    private TextView birthdayText;
    @FindViewById(R.id.family_relationship_user_info_select_age)
    private LinearLayout selectAgeLayout;
    @FindViewById(R.id.family_relationship_user_info_phone)
    private EditText phoneEdit;
    @FindViewById(R.id.family_relationship_user_info_area)
    private EditText areaEdit;
    @FindViewById(R.id.family_relationship_area_detail_container)
    private LinearLayout areaDetailContainer;
    @FindViewById(R.id.family_relationship_user_info_detail)
    private EditText detailEdit;
    @FindViewById(R.id.family_relationship_user_info_set_default_yes)
    private CheckableImageView defaultCheck;
    @FindViewById(R.id.family_relationship_user_info_certification)
    private RelativeLayout certificationLayout;
    @FindViewById(R.id.family_relationship_user_info_certification_state)
    private TextView certificationState;
    @FindViewById(R.id.family_relationship_user_info_certification_arrow_area)
    private ImageView certificationArrow;
    @FindViewById(R.id.family_relationship_user_info_delete_submit)
    private RelativeLayout deleteButton;
    @FindViewById(R.id.family_relationship_user_info_set_default)
    private RelativeLayout setDefaultLayout;

    //孩子添加
    @FindViewById(R.id.contact_rl)
    private LinearLayout contactLayout;
    @FindViewById(R.id.contact_name_et)
    private EditText contactNameEdit;
    @FindViewById(R.id.contact_id_card)
    private EditText contactIdCardEdit;
    @FindViewById(R.id.contact_phone)
    private EditText contactPhoneEdit;
    @FindViewById(R.id.phone_rl)
    private LinearLayout phoneLayout;
    @FindViewById(R.id.id_card_rl)
    private LinearLayout idCardLayout;
    @FindViewById(R.id.children_select_view)
    private ChildrenNoIdCardView childrenView;
    @FindViewById(R.id.children_line)
    private View childrenLine;

    /**
     * None of these managers is assigned in this class. familyManager must be usable by the time
     * initView runs, because initView queries it straight away.
     */
    @HApplication.Manager
    private FamilyManager familyManager;
    @HApplication.Manager
    private SdManager sdManager;
    @HApplication.Manager
    private CacheManager cacheManager;
    @HApplication.Manager
    private GaoDeLocationManager locationManager;

    /**
     * Null in add mode. In edit mode it holds the member passed in the intent, and it is replaced
     * when familyChangeListener receives a state change for the same id.
     */
    private PatientInfo patientInfo;
    /**
     * Stays null until the user picks a relation or the default relation is found for an empty
     * family. buildAndSubmit then falls back to patientInfo's relation id and name.
     */
    private RelationInfo relationInfo;
    /**
     * The decoded crop result. Once it is non-null, updateAvatarBySex stops replacing the avatar
     * with a sex-based default image.
     */
    private Bitmap avatarBitmap;
    /**
     * Starts empty and is set to the uploaded file id after a successful upload. Both exit checks
     * treat a non-empty value as unsaved data.
     */
    private String avatarUrl = "";

    /**
     * Two forms of the same date are kept. birthdayCompact is "yyyyMMdd", for example "19900305",
     * and birthday is "yyyy/MM/dd", for example "1990/03/05". birthYear, birthMonth and birthDay
     * are the parsed parts used to seed the date picker.
     */
    private String birthdayCompact;
    private String birthday;
    private int birthYear;
    private int birthMonth;
    private int birthDay;

    /**
     * Set to 1 after a camera result and 2 after an album result, so that an empty crop result can
     * reopen the same source. It is reset to -1 after that.
     */
    private int photoSource;

    private boolean isAddMode = true;
    private String province;
    private String city;
    private String district;
    /**
     * In edit mode this is the stored phone as first shown. An 11-character phone such as
     * "13812345678" becomes "138****5678". buildAndSubmit and handleEditExit compare the field
     * against it to tell an untouched phone from a new one.
     */
    private String maskedPhone;
    /**
     * The ID card text first shown in edit mode, or "" for a child. handleEditExit compares the
     * field against it.
     */
    private String formattedIdCard;
    private int intentFrom;
    /**
     * The member's isDefault value at load time. handleEditExit compares it with the current check
     * state.
     */
    private int defaultFlag;
    /**
     * Built by buildAndSubmit and read again in the submitChange callback, where an added member
     * gets the id returned by the server.
     */
    private PatientInfo editedInfo;

    // 儿童模式切换
    ChildrenNoIdCardView.OnCheckedChangeListener childrenCheckListener = new ChildrenNoIdCardView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View view, boolean isCheck) {
            setChildMode(isCheck);
        }
    };
    // 家庭管理监听
    private FamilyManager.OnFamilyMemberChangeListener familyChangeListener = new FamilyManager.OnFamilyMemberChangeListener() {
        @Override
        public void onFamilyMemberListChange(List<PatientInfo> snapshot) {

        }

        @Override
        public void onFamilyMemberStateChange(PatientInfo patientInfo) {
            // Adopts the pushed member as patientInfo only when it is the member shown here, and
            // refreshes the certification row. The other callbacks are ignored on this screen.
            if (FamilyUserInfoUI.this.patientInfo == null || patientInfo.getId() != FamilyUserInfoUI.this.patientInfo.getId()) {
                return;
            }
            FamilyUserInfoUI.this.patientInfo = patientInfo;
            updateCertificationState(FamilyUserInfoUI.this.patientInfo.getState());
        }

        @Override
        public void onFamilyMemberInfoChange(int changeType, PatientInfo patientInfo) {

        }

        @Override
        public void onFamilyMemberDefaultChange(PatientInfo defaultPatient) {

        }
    };
    // 关系选择完成
    private FamilyRelationDialog.OnCompleteListener relationDialogListener = new FamilyRelationDialog.OnCompleteListener() {
        @Override
        public void onComplete(RelationInfo relationInfo) {
            // Keeps the chosen RelationInfo so that buildAndSubmit sends its id and name rather
            // than the ones already stored on the member.
            FamilyUserInfoUI.this.relationInfo = relationInfo;
            relationEdit.setText(relationInfo.getName());
        }
    };
    // 默认用户
    private CheckableImageView.OnCheckedChangeListener defaultCheckListener = new CheckableImageView.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View view, boolean isCheck) {
            // Reapplies the reported state to the same view. defaultCheck.isChecked() is what
            // buildAndSubmit, handleExit and handleEditExit read later.
            defaultCheck.setChecked(isCheck);
        }

    };
    // 家庭关系点击
    private View.OnClickListener relationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The progress dialog stays up while the relation list is fetched. The callback
            // dismisses it before either showing the picker or showing the loading-failed toast.
            FamilyUserInfoUI.this.showIndeterminateProgressDialog();
            familyManager.getRelationShip(new OnResultListener<List<RelationInfo>>() {
                @Override
                public void onResult(int errorCode, List<RelationInfo> relationInfos) {
                    handleRelations(errorCode, relationInfos);
                }

                public void handleRelations(int errorCode, List<RelationInfo> relationInfos) {
                    dismissIndeterminateProgressDialog();
                    if (errorCode == 0) {
                        FamilyUserInfoUI.this.showRelationDialog(relationInfos);
                    } else {
                        FamilyUserInfoUI.this.showToast(R.string.loading_failed);
                    }
                }
            });

        }
    };
    // 头像点击
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FamilyUserInfoUI.this.showAvatarDialog();
        }
    };

    // 请选择民族
    private View.OnClickListener nationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker only writes the chosen nation name into the field. submit later rejects
            // an empty nation.
            NationPickerDialog nationPickerDialog = new NationPickerDialog(FamilyUserInfoUI.this.getContext());
            nationPickerDialog.setOnCompleteListener(new NationPickerDialog.onCompleteListener() {
                @Override
                public void onComplete(String nationName) {
                    nationEdit.setText(nationName);
                }
            });
            nationPickerDialog.show();
        }
    };

    // 用户性别
    private View.OnClickListener sexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GenderDialog genderDialog = new GenderDialog(FamilyUserInfoUI.this.getContext());
            genderDialog.setOnCompleteChosenListener(new GenderDialog.OnCompleteChosenListener() {
                @Override
                public void onCompleteChosen(String sex) {
                    // Changing the sex also refreshes the default avatar, unless a cropped photo
                    // has already been set.
                    sexEdit.setText(sex);
                    updateAvatarBySex(sex);
                }
            });
            genderDialog.show();
        }
    };

    // 地区选择
    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddressPickerDialog addressPickerDialog = new AddressPickerDialog(FamilyUserInfoUI.this.getContext());
            addressPickerDialog.setOnCompleteBtnClickListerer(new AddressPickerDialog.OnCompleteBtnClickListerer() {
                @Override
                public void onCompleteBtnClick(String province, String city, String district) {
                    // The three parts are kept separately because buildAndSubmit joins them with
                    // "_" for setProCityArea, while the field shows them joined with no separator.
                    FamilyUserInfoUI.this.province = province;
                    FamilyUserInfoUI.this.city = city;
                    FamilyUserInfoUI.this.district = district;

                    // The detail row is shown once an area is picked, because initAddView hides it
                    // in add mode.
                    areaDetailContainer.setVisibility(View.VISIBLE);
                    String provinceCityDistrict = province + city + district;
                    if (patientInfo != null) {
                        // In edit mode the typed street detail is cleared only when the new area
                        // differs from the stored one. For example, stored "P_C_D" compares as
                        // "PCD", so picking P, C and D again keeps the detail text.
                        if (!provinceCityDistrict.equals(patientInfo.getProCityArea().replace("_", ""))) {
                            detailEdit.setText("");
                        }
                    }
                    areaEdit.setText(provinceCityDistrict);
                }
            });
            addressPickerDialog.show();
        }
    };

    // 删除
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FamilyUserInfoUI.this.showDeleteDialog();
        }
    };

    // 返回与提交
    private HActionBar.OnActionBarClickListener actionBarListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int viewId) {
            // Back goes to handleExit or handleEditExit depending on mode. The right text button
            // submits with actionId 1, which finishes or opens the archive detail on success
            // instead of starting real-name authentication.
            switch (viewId) {
                case HActionBar.FUNCTION_BACK:
                    if (isAddMode) {
                        FamilyUserInfoUI.this.handleExit();
                    } else {
                        FamilyUserInfoUI.this.handleEditExit();
                    }
                    break;
                case HActionBar.FUNCTION_RIGHT_TEXT:
                    FamilyUserInfoUI.this.submit(1);
                    break;
                default:
                    break;
            }
            // Returns false for every button, including the ones handled here.
            return false;
        }
    };

    // 实名认证点击函数
    private View.OnClickListener certificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In add mode, tapping the certification row saves the member with actionId 2, and a
            // successful add then opens RealNameAuthSubmitActivity.
            if (isAddMode) {
                FamilyUserInfoUI.this.submitWithDefault();
            } else {
                // An edited member that already has an ID card goes straight to openRealNameAuth,
                // which picks a screen from the member's state.
                String idCard = patientInfo.getIdCard();
                if (idCard != null && !TextUtils.isEmpty(idCard)) {
                    FamilyUserInfoUI.this.openRealNameAuth();
                } else {
                    // Setting isAddMode makes submit run validateName and, because patientInfo is
                    // non-null, checkRelationConflict. buildAndSubmit then recomputes isAddMode
                    // from patientInfo, so the request is still sent as an edit.
                    isAddMode = true;
                    FamilyUserInfoUI.this.submitWithDefault();
                }
            }
        }
    };

    // 选择出生日期
    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Seeds the picker from the compact form. For example, "19900305" gives year 1990,
            // month 3 and day 5. Any other length keeps the previous birthYear, birthMonth and
            // birthDay, which initDefaultDate sets to today.
            String currentDate = birthdayCompact;
            if (currentDate.length() == 8) {
                birthYear = Integer.valueOf(currentDate.substring(0, 4));
                birthMonth = Integer.valueOf(currentDate.substring(4, 6));
                birthDay = Integer.valueOf(currentDate.substring(6));
            }

            final HealthDatePickerDialog datePickerDialog = new HealthDatePickerDialog(FamilyUserInfoUI.this.getContext());
            datePickerDialog.setDatePickerCancleBtnClickListener(new HealthDatePickerDialog.DatePickerCancleBtnClickListener() {
                @Override
                public void cancleButtonClicked(String date) {
                    // A non-empty date from the dialog, such as "2001/7/9", is split on "/" and
                    // rebuilt as "2001/07/09" and "20010709". The age text is then recomputed from
                    // it and padded on the right.
                    if (date != null && !"".equals(date)) {
                        String[] dates = date.split("/");
                        birthYear = Integer.parseInt(dates[0]);
                        birthMonth = Integer.parseInt(dates[1]);
                        birthDay = Integer.parseInt(dates[2]);

                        birthday = String.format(Locale.getDefault(), "%04d/%02d/%02d", birthYear, birthMonth, birthDay);
                        setBirthdayText(birthday);

                        birthdayCompact = String.format(Locale.getDefault(), "%04d%02d%02d", birthYear, birthMonth, birthDay);
                        String age = DateUtils.getAgeFromBirthday(FamilyUserInfoUI.this.getContext(), birthday);
                        ageText.setText(age);
                        ageText.setPadding(0, 0, BaseActivity.dipToPx(6), 0);
                    } else {
                        // An empty or null date clears the birthday text, the compact form and the
                        // age, and removes the age padding.
                        birthdayCompact = "";
                        ageText.setText("");
                        ageText.setPadding(0, 0, 0, 0);
                        setBirthdayText("");
                    }
                }
            }, birthday);

            datePickerDialog.setDatePickerSaveBtnClickListener(new HealthDatePickerDialog.DatePickerSaveBtnClickListener() {
                @Override
                public void saveButtonClicked() {
                    String shownBirthday = birthdayText.getText().toString().trim();
                    // Only when the shown text equals the
                    // R.string.family_relationship_user_info_sex_hint string does saving write the
                    // stored birthday and its age into the views. Any other shown text is left as
                    // it is.
                    if (shownBirthday.equals(getString(R.string.family_relationship_user_info_sex_hint))) {
                        setBirthdayText(birthday);
                        String age = DateUtils.getAgeFromBirthday(FamilyUserInfoUI.this.getContext(), birthday);
                        ageText.setText(age);
                        ageText.setPadding(0, 0, BaseActivity.dipToPx(6), 0);
                    }
                }
            });

            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The selectable range runs from 1900-01-01 to today. The wheel starts at the birth
            // fields set above.
            datePicker.setStartDate(new DatePickerDate(1900, 1, 1));
            datePicker.setEndDate(new DatePickerDate(Calendar.getInstance()));
            datePicker.setCurrentDate(new DatePickerDate(birthYear, birthMonth, birthDay));
            datePicker.setOnDatePickerChangeListener(new DatePicker.OnDatePickerChangeListener() {
                @Override
                public void onDatePickerChange(DatePickerDate date) {
                    // Changes reported while the dialog is not showing are ignored. Each change
                    // that is accepted rewrites both date forms and the age, so the form shows the
                    // date live as the wheel moves.
                    if (datePickerDialog.isShowing()) {
                        birthYear = date.getYear();
                        birthMonth = date.getMonth();
                        birthDay = date.getDay();

                        birthday = String.format(Locale.getDefault(), "%04d/%02d/%02d", birthYear, birthMonth, birthDay);
                        setBirthdayText(birthday);

                        birthdayCompact = String.format(Locale.getDefault(), "%04d%02d%02d", birthYear, birthMonth, birthDay);
                        String age = DateUtils.getAgeFromBirthday(FamilyUserInfoUI.this.getContext(), birthday);
                        ageText.setText(age);
                        ageText.setPadding(0, 0, BaseActivity.dipToPx(6), 0);
                    }
                }


            });
            datePickerDialog.show();
        }
    };

    // 手机号焦点改变监听
    private View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // When the phone field gains focus while it still shows the masked phone, the
                // field is emptied so that a full number can be typed. A number the user has
                // already changed is not cleared.
                if (maskedPhone.equals(phoneEdit.getText().toString().trim())) {
                    phoneEdit.setText("");
                    phoneEdit.setFocusable(true);
                }
            }
        }
    };
    // 身份证号内容改变监听
    private SimpleTextWatcher idCardTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Once exactly 18 characters are present, the card is checked and used to fill sex,
            // birthday and age. An invalid card makes validateIdCard show a toast and return "",
            // which fillFromIdCard ignores.
            if (s.length() == 18) {
                String idCard = validateIdCard(idCardEdit.getText().toString().trim());
                fillFromIdCard(idCard);
            } else {
                super.afterTextChanged(s);
            }
        }
    };
    //身份证号焦点改变监听
    private View.OnFocusChangeListener idCardFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On losing focus, a non-empty card that is not 15 characters long is checked only so
            // that a toast appears when it is invalid. The result is discarded. A 15-character
            // card skips this check here but still fails validateIdCard during submit.
            if (!hasFocus) {
                String idCard = idCardEdit.getText().toString().trim();
                if (idCard.length() != 15 && !TextUtils.isEmpty(idCard)) {
                    validateIdCard(idCardEdit.getText().toString().trim());
                }
            }
        }
    };

    /**
     * 直接进入新增或者编辑页面
     */
    public static void startActivity(Context context, PatientInfo patientInfo, int from) {
        // Passing null as patientInfo opens the screen in add mode, because initView derives
        // isAddMode from the presence of this extra.
        Intent intent = new Intent();
        intent.putExtra(KEY_PATIENT_INFO, patientInfo);
        intent.putExtra(KEY_INTENT_FROM, from);
        intent.setClass(context, FamilyUserInfoUI.class);
        context.startActivity(intent);
    }

    /**
     * 以FROM_OTHER来源进入新增或者编辑页面
     */
    public static void startActivity(Context context, PatientInfo patientInfo) {
        // Same as the method above, with the source fixed to FROM_OTHER.
        Intent intent = new Intent();
        intent.putExtra(KEY_PATIENT_INFO, patientInfo);
        intent.putExtra(KEY_INTENT_FROM, FROM_OTHER);
        intent.setClass(context, FamilyUserInfoUI.class);
        context.startActivity(intent);
    }

    /**
     * 设置输入框禁止输入空格 身份证长度：18位
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        // Drops an input chunk only when that chunk equals a single space. A pasted string that
        // contains spaces among other characters passes through unchanged.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                if (charSequence.equals(" ")) {
                    return "";
                } else {
                    return charSequence;
                }
            }
        };
        // setFilters replaces any filters the field already had. The length filter caps the field
        // at 18 characters, which is the card length that the text watcher and validateIdCard act
        // on.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(18)});
    }


    // 根据输入性别修改默认头像
    private void updateAvatarBySex(String sex) {
        // The female and male strings pick their own default avatars, and any other text,
        // including "", picks the generic round avatar.
        int res = sex.equals(getString(R.string.sex_female)) ? R.drawable.ic_archive_avatar_female : sex.equals(getString(R.string.sex_male)) ? R.drawable.ic_archive_avatar_male : R.drawable.ic_default_user_round;
        // A cropped photo takes precedence, so the default image is set only while avatarBitmap is
        // null.
        if (avatarBitmap == null) {
            avatarImage.setImageDrawable(getResources().getDrawable(res));
        }
    }

    // 根据身份证显示 性别和年龄
    private void fillFromIdCard(String idCard) {
        // Does nothing for an empty card, so callers can pass the "" that validateIdCard returns
        // on failure.
        if (!TextUtils.isEmpty(idCard)) {
            String sex = sexToText(IdCardUtil.getGender(idCard));
            // Characters at indexes 6 to 13 are read as the birth date. For example, a card
            // holding "19900305" there gives the age from "1990/03/05", and birthday is built from
            // the same three substrings.
            String birthdayStr = idCard.substring(6, 14);
            String birthStr = DateUtils.dateFormatWithSlash(birthdayStr);
            String ageFromBirthday = DateUtils.getAgeFromBirthday(FamilyUserInfoUI.this, birthStr);
            // The titles are reset to their adult wording, and the sex and age rows are made
            // visible. This reverses what add mode and the child layout changed.
            nameTitle.setText(getResources().getString(R.string.family_relationship_user_info_name));
            sexTitle.setText(getResources().getString(R.string.family_relationship_user_info_sex));
            ageTitle.setText(getResources().getString(R.string.family_relationship_user_info_age));
            sexEdit.setText(sex);
            updateAvatarBySex(sex);
            sexLayout.setVisibility(View.VISIBLE);
            sexLine.setVisibility(View.VISIBLE);
            birthday = idCard.subSequence(6, 10) + "/" + idCard.subSequence(10, 12) + "/" + idCard.subSequence(12, 14);
            setBirthdayText(birthday);
            ageText.setText(ageFromBirthday);
            ageLayout.setVisibility(View.VISIBLE);
            ageLine.setVisibility(View.VISIBLE);
            ageText.setPadding(0, 0, dipToPx(6), 0);
        }
    }

    // onCreate函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ViewInjecter.inject so that the annotated views exist.
        // initView must run before bindListeners, because bindListeners reads isAddMode and
        // patientInfo, which initView sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_relationship_user_info);
        ViewInjecter.inject(this);

        initView();
        bindListeners();

        // The listener is removed in onDestroy, so state pushes reach this screen only while it
        // exists.
        familyManager.addOnFamilyMemberChangeListener(familyChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        familyManager.removeOnFamilyMemberChangeListener(familyChangeListener);
    }


    /**
     * Every birthday write goes through this method, so the text colour is applied each time the
     * date is set.
     */
    private void setBirthdayText(String birthday) {
        birthdayText.setText(birthday);
        birthdayText.setTextColor(getContext().getResources().getColor(R.color.find_title_tab_text));
    }

    private void initView() {

        // Puts today's date into the birth fields before the mode is known. In edit mode
        // fillPatientView then overwrites birthday and birthdayCompact with the stored date.
        initDefaultDate();
        // 设置身份证输入框禁止输入空格
        setEditTextInhibitInputSpace(idCardEdit);
        defaultCheck.setChecked(false);
        patientInfo = getIntent().getParcelableExtra(KEY_PATIENT_INFO);
        // Without the extra, intentFrom becomes FROM_OTHER_CODE.
        intentFrom = getIntent().getIntExtra(KEY_INTENT_FROM, FROM_OTHER_CODE);
        isAddMode = patientInfo == null;

        if (!isAddMode) {
            fillPatientView();
            // 省市区
            String[] pca = patientInfo.getProCityArea().split("_");
            switch (pca.length) {
                case 0:
                    province = "";
                    city = "";
                    district = "";
                    break;
                case 1:
                    province = pca[0];
                    city = "";
                    district = "";
                    break;
                case 2:
                    province = pca[0];
                    city = pca[1];
                    district = "";
                    break;
                case 3:
                    province = pca[0];
                    city = pca[1];
                    district = pca[2];
                    break;
            }
            // The name cannot be changed in edit mode. The ID card can be changed only when none
            // is stored, and a member that has a card loses the child toggle.
            nameEdit.setEnabled(false);

            if (TextUtils.isEmpty(patientInfo.getIdCard())) {
                idCardEdit.setEnabled(true);
            } else {
                idCardEdit.setEnabled(false);
                childrenView.setVisibility(View.GONE);
            }
        } else {
            // In add mode the name and ID card fields are both editable, and the sex and age rows
            // are hidden until a valid ID card or the child layout reveals them.
            initAddView();

            nameEdit.setEnabled(true);
            idCardEdit.setEnabled(true);

            // 姓名信息
            nameTitle.setText(getResources().getString(R.string.family_relationship_user_info_name));
            // 性别
            sexLayout.setVisibility(View.GONE);
            sexLine.setVisibility(View.GONE);
            // 年龄
            ageLayout.setVisibility(View.GONE);
            ageLine.setVisibility(View.GONE);

            // For a first member, the form is prefilled with the default nation, the default
            // relation (loaded asynchronously) and the signed-in user's phone.
            if (isFamilyEmpty()) {
                nationEdit.setText(getString(R.string.family_relationship_user_info_default_nation));
                familyManager.getRelationShip(new OnResultListener<List<RelationInfo>>() {
                    @Override
                    public void onResult(int errorCode, List<RelationInfo> relationInfos) {
                        handleRelations(errorCode, relationInfos);
                    }

                    public void handleRelations(int errorCode, List<RelationInfo> relationInfos) {
                        if (errorCode == 0) {
                            // Looks for the relation whose name equals the default relation
                            // string. If several match, the last one wins.
                            for (RelationInfo relationInfo : relationInfos) {
                                if (relationInfo.getName().equals(getString(R.string.family_relationship_user_info_default_relation_name))) {
                                    FamilyUserInfoUI.this.relationInfo = relationInfo;
                                    relationEdit.setText(FamilyUserInfoUI.this.relationInfo.getName());
                                }
                            }
                        }
                    }
                });
                phoneEdit.setText(getCurrentUserPhone());
            }
            // Resets the birth fields to today once the add form is set up.
            initDefaultDate();
        }

        // Requests the member list from the network. The callback does nothing with the result on
        // this screen.
        familyManager.getFamilyMemberFromNet(new OnResultListener<List<PatientInfo>>() {
            @Override
            public void onResult(int errorCode, List<PatientInfo> patientInfos) {
                handleMembers(errorCode, patientInfos);
            }

            public void handleMembers(int errorCode, List<PatientInfo> patientInfos) {
            }
        });
    }

    private void fillPatientView() {
        // A member is treated as a child when its contact name is non-empty.
        boolean isChild = !patientInfo.getContactName().equals("");
        setChildMode(isChild);
        if (isChild) {
            contactNameEdit.setText(patientInfo.getContactName());
            contactPhoneEdit.setText(patientInfo.getContactPhone());
            contactIdCardEdit.setText(patientInfo.getContactIdCard());
            childrenView.setCheckState(true);
            childrenLine.setVisibility(View.GONE);
            // A child has no ID card shown, so formattedIdCard is set to "" and handleEditExit
            // compares the field with "".
            formattedIdCard = "";
        } else {
            // formatIdCard already writes a valid card into the field, and this line writes its
            // return value there again.
            formattedIdCard = formatIdCard(patientInfo.getIdCard());
            idCardEdit.setText(formattedIdCard);
        }
        actionBar.setTitleText(R.string.family_relationship_user_detail_title);
        actionBar.addFunction(HActionBar.FUNCTION_RIGHT_TEXT);
        actionBar.setRightText(R.string.family_relationship_user_detail_title_rightText);
        // The URL image loads with the member's default avatar as both the loading and the failure
        // image.
        String avatarUrl = patientInfo.getAvatarUrl();
        avatarImage.loadUrlImage(avatarUrl);
        Drawable avatarDrawable = getContext().getResources().getDrawable(patientInfo.getPatientDefaultAvatarRes());
        avatarImage.setImageLoadFailedDrawable(avatarDrawable);
        avatarImage.setImageLoadingDrawable(avatarDrawable);
        relationEdit.setText(patientInfo.getRelationName());
        nameEdit.setText(patientInfo.getName());
        nationEdit.setText(patientInfo.getNation());
        sexEdit.setText(sexToText(patientInfo.getSex()));

        // The stored date uses dashes. For example, "1990-03-05" becomes "19900305" and
        // "1990/03/05".
        birthdayCompact = patientInfo.getBirthday().replace("-", "");
        birthday = patientInfo.getBirthday().replace("-", "/");
        String birthDayAge = DateUtils.getAgeFromBirthday(FamilyUserInfoUI.this.getContext(), birthday);
        ageText.setText(birthDayAge);
        ageText.setPadding(0, 0, dipToPx(6), 0);

        setBirthdayText(birthday);

        String phone = patientInfo.getPhone();
        if (phone == null || TextUtils.isEmpty(phone)) {
            phone = "";
        }
        // Only an 11-character phone is masked, keeping the first 3 and last 4 characters. Shorter
        // or longer values are shown as they are.
        if (phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        }
        maskedPhone = phone;
        phoneEdit.setText(phone);

        areaEdit.setText(patientInfo.getProCityArea().replace("_", ""));
        String address = patientInfo.getAddress();
        detailEdit.setText(address);

        defaultFlag = patientInfo.getIsDefault();
        // A member that is already the default cannot be unset here, so the set-default row is
        // hidden and buildAndSubmit keeps isDefault at 1 for it.
        if (defaultFlag == 1) {
            defaultCheck.setChecked(true);
            setDefaultLayout.setVisibility(View.GONE);
        } else {
            defaultCheck.setChecked(false);
        }
        updateCertificationState(patientInfo.getState());
    }

    // 根据15,18位身份证格式化
    private String formatIdCard(String idCardEdit) {

        // A 15-character card is checked after conversion by IdCardUtil.parse1stTo2ndIdCard; an
        // 18-character card is checked directly. A card that passes is run through
        // replaceIcCardNum and shown in the field. Otherwise it is kept as is. The result is
        // saved in formattedIdCard, which handleEditExit compares against the field to detect
        // edits.
        if (idCardEdit.length() == 15) {
            if (IdCardUtil.isIdCard(IdCardUtil.parse1stTo2ndIdCard(idCardEdit))) {
                formattedIdCard = IdCardUtil.replaceIcCardNum(idCardEdit);
                FamilyUserInfoUI.this.idCardEdit.setText(formattedIdCard);
            } else {
                formattedIdCard = idCardEdit;
            }
        } else if (idCardEdit.length() == 18) {
            if (IdCardUtil.isIdCard(idCardEdit)) {
                formattedIdCard = IdCardUtil.replaceIcCardNum(idCardEdit);
                FamilyUserInfoUI.this.idCardEdit.setText(formattedIdCard);
            } else {
                formattedIdCard = idCardEdit;
            }
        } else {
            formattedIdCard = idCardEdit;
        }
        return formattedIdCard;

    }

    private void initAddView() {
        actionBar.setTitleText(R.string.family_account_add_user_detail_title);
        actionBar.addFunction(HActionBar.FUNCTION_RIGHT_TEXT);
        actionBar.setRightText(R.string.family_relationship_user_detail_title_rightText);

        // With no default member yet, the row is hidden because buildAndSubmit makes the new
        // member the default anyway.
        if (familyManager.getDefaultFamilyMember() == null) {
            setDefaultLayout.setVisibility(View.GONE);
        } else {
            defaultCheck.setChecked(false);
        }

        certificationState.setText(R.string.family_relationship_user_info_real_name_certification_todo);
        certificationState.setTextColor(Color.parseColor("#0579dc"));

        // Add mode has nothing to delete, and the street detail stays hidden until an area is
        // picked.
        deleteButton.setVisibility(View.GONE);

        areaDetailContainer.setVisibility(View.GONE);

    }


    /**
     * States 1, 2, 6 and 7 each set their own label, colour and delete-button visibility. Any
     * other state leaves the label and button unchanged, but the arrow is still updated.
     */
    private void updateCertificationState(int state) {
        if (state == 1) {
            certificationState.setText(R.string.family_relationship_user_info_real_name_certification_todo);
            certificationState.setTextColor(Color.parseColor("#0579dc"));
            deleteButton.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            certificationState.setText(R.string.family_relationship_user_info_real_name_certification_process);
            certificationState.setTextColor(Color.parseColor("#7f7f7f"));
            deleteButton.setVisibility(View.GONE);
        } else if (state == 6) {
            certificationState.setText(R.string.family_relationship_user_info_real_name_certification_finish);
            certificationState.setTextColor(Color.parseColor("#09cc9f"));
            deleteButton.setVisibility(View.VISIBLE);
        } else if (state == 7) {
            certificationState.setText(R.string.family_relationship_user_info_real_name_certification_failed);
            certificationState.setTextColor(Color.parseColor("#ff0000"));
            deleteButton.setVisibility(View.VISIBLE);
        }
        updateCertificationArrow(state);
    }

    private void updateCertificationArrow(int state) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) certificationArrow.getLayoutParams();
        // For state 6 the arrow's width is set to 0 so it takes no space. Every other state gives
        // it its natural width.
        if (state == 6) {
            layoutParams.width = 0;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        certificationArrow.setLayoutParams(layoutParams);
    }

    private void showRelationDialog(List<RelationInfo> relations) {
        // The dialog is shown before its data and listener are set. The chosen relation comes back
        // through relationDialogListener.
        FamilyRelationDialog relationDialog = new FamilyRelationDialog(this.getActivity());
        relationDialog.show();
        relationDialog.setData(relations);
        relationDialog.setOnCompleteListener(relationDialogListener);
    }

    private void submit(final int actionId) {
        final String relation = relationEdit.getText().toString().trim().replace(" ", "");
        final String name = nameEdit.getText().toString().trim();
        final String nation = nationEdit.getText().toString().trim();
        // Lowercase "x" is uppercased and line breaks are removed, which is the same normalisation
        // validateIdCard uses.
        final String idCard = idCardEdit.getText().toString().trim().replace("x", "X").replaceAll("\r|\n", "");
        String sex = sexEdit.getText().toString().trim();
        String birthdayStr = birthdayText.getText().toString().trim();
        // age is derived from the birthday text with the unit appended. ageStr is the age text as
        // shown. The child branch checks ageStr, while the adult branch and buildAndSubmit use
        // age.
        String age = DateUtils.getAge(getContext(), birthdayStr) + getString(R.string.unit_age);
        String ageStr = ageText.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String area = areaEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();

        String relationNameDefault = getString(R.string.family_relationship_user_info_default_relation_name);

        // 验证名字
        if (isAddMode) {
            if (TextUtils.isEmpty(validateName())) {
                return;
            }
        }

        //验证身份证， 姓名， 手机号
        if (childrenView.isCheck()) {
            if (TextUtils.isEmpty(sex)) {
                showToast(R.string.family_relationship_user_info_toast_sex);
                return;
            }
            if (TextUtils.isEmpty(ageStr)) {
                showToast(R.string.family_relationship_user_info_toast_age);
                return;
            }
            if (childrenView.isCheck()) {
                if (!validateContactName()) {
                    return;
                }
            }
            String contactIdCard = validateIdCard(contactIdCardEdit.getText().toString().trim());
            if (TextUtils.isEmpty(contactIdCard)) {
                return;
            }
        } else {
            // When an edited member already has a card, the stored card is validated, because the
            // field holds the formatted value from formatIdCard rather than the raw card.
            String card = !isAddMode && !TextUtils.isEmpty(patientInfo.getIdCard()) ? patientInfo.getIdCard() : idCardEdit.getText().toString().trim();
            String adultIdCard = validateIdCard(card);
            if (TextUtils.isEmpty(adultIdCard)) {
                return;
            }
            if (TextUtils.isEmpty(sex)) {
                showToast(R.string.family_relationship_user_info_toast_sex);
                return;
            }
            if (TextUtils.isEmpty(age)) {
                showToast(R.string.family_relationship_user_info_toast_age);
                return;
            }
        }

        if (TextUtils.isEmpty(validatePhone())) {
            return;
        }

        if (TextUtils.isEmpty(relation)) {
            showToast(R.string.family_relationship_user_info_toast_bond);
            return;
        } else{
            // Only one member may carry the default relation name. A new member with that name is
            // rejected if any existing member has it. An edit is rejected only when the member did
            // not already hold it.
            if (isAddMode) {
                if (patientInfo != null) {
                    if (checkRelationConflict(relation, relationNameDefault)) return;
                } else {
                    if (relation.equals(relationNameDefault) && familyManager.getFamilyMember() != null && familyManager.getFamilyMember().size() > 0) {
                        for (PatientInfo info : familyManager.getFamilyMember()) {
                            if (info.getRelationName().equals(relationNameDefault)) {
                                showToast(R.string.family_relationship_user_info_relation_conflict);
                                return;
                            }
                        }
                    }
                }
            } else {
                if (checkRelationConflict(relation, relationNameDefault)) return;
            }
        }
        if (TextUtils.isEmpty(nation)) {
            showToast(R.string.family_relationship_user_info_toast_nation);
            return;
        }
        if (TextUtils.isEmpty(area)) {
            showToast(R.string.family_relationship_user_info_toast_area);
            return;
        }

        if (TextUtils.isEmpty(detail)) {
            showToast(R.string.family_relationship_user_info_toast_area_detail);
            return;
        }

        // name is passed as typed. In edit mode the field is disabled and already holds the stored
        // name.
        buildAndSubmit(actionId, name, nation, idCard, sex, age, phone, detail);

    }

    // 检查关系冲突
    private boolean checkRelationConflict(String relation, String relationNameDefault) {
        // Returns true after showing the conflict toast when the relation is switched to the
        // default name and another member in familyManager's list already uses it. A member that
        // already had that name is not checked.
        if (relation.equals(relationNameDefault) && !patientInfo.getRelationName().equals(relationNameDefault)) {
            if (familyManager.getFamilyMember() != null && familyManager.getFamilyMember().size() > 0) {
                for (PatientInfo info : familyManager.getFamilyMember()) {
                    if (info.getRelationName().equals(relationNameDefault)) {
                        showToast(R.string.family_relationship_user_info_relation_conflict);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 构造并提交成员信息
    private void buildAndSubmit(int actionId, String name, String nation, String idCard, String sex, String age, String phone, String detail) {
        editedInfo = new PatientInfo();
        editedInfo.setAvatarUrl(avatarUrl);

        // Without a newly chosen relation, the stored member's relation is sent. In add mode
        // patientInfo is null at this point.
        if (relationInfo == null) {
            editedInfo.setRelationId(patientInfo.getRelationId());
            editedInfo.setRelationName(patientInfo.getRelationName());
        } else {
            editedInfo.setRelationId(relationInfo.getId());
            editedInfo.setRelationName(relationInfo.getName());
        }
        editedInfo.setName(name);
        editedInfo.setNation(nation);

        // 1 新增，2 编辑，4 编辑并设为默认
        int changeMode;
        // isAddMode is recomputed from patientInfo here. This undoes the temporary switch made by
        // the certification click for an existing member.
        isAddMode = patientInfo == null;
        if (isAddMode) {
            editedInfo.setIdCard(idCard);
            editedInfo.setPhone(phone);
            changeMode = 1;
            // A new member becomes the default when no default exists. Otherwise it follows the
            // checkbox.
            if (familyManager.getDefaultFamilyMember() == null) {
                editedInfo.setIsDefault(1);
            } else if (!defaultCheck.isChecked()) {
                editedInfo.setIsDefault(0);
            } else {
                editedInfo.setIsDefault(1);
            }
        } else {
            // A card stored on the member always wins over the field. The typed card is used only
            // when none is stored.
            String idCards = patientInfo.getIdCard();
            if (TextUtils.isEmpty(idCards)) {
                idCards = idCard;
            }
            editedInfo.setIdCard(idCards);
            // An untouched masked phone means the stored number is sent. Any other value is sent
            // as typed.
            if (maskedPhone.equals(phone)) {
                editedInfo.setPhone(patientInfo.getPhone());
            } else {
                editedInfo.setPhone(phone);
            }

            changeMode = 2;
            // An existing default member stays default whatever the checkbox shows.
            if (patientInfo.getIsDefault() == 1) {
                editedInfo.setIsDefault(1);
            } else if (!defaultCheck.isChecked()) {
                editedInfo.setIsDefault(0);
            } else {
                editedInfo.setIsDefault(1);
            }
            editedInfo.setId(patientInfo.getId());
        }


        // Only the male string maps to 0. Every other value, including an unexpected one, maps to
        // 1.
        if (sex.equals(getString(R.string.sex_male))) {
            editedInfo.setSex(0);
        } else {
            editedInfo.setSex(1);
        }

        // For example, "1990/03/05" becomes "1990-03-05". The age string has the unit removed
        // before parsing, so "34" followed by the unit becomes 34.
        editedInfo.setBirthday(birthday.replace("/", "-"));
        editedInfo.setAge(Integer.parseInt(age.replace(getString(R.string.unit_age), "")));

        // The parts are joined with "_". An empty city gives "P__D", which initView splits back
        // into parts on the next load.
        editedInfo.setProCityArea(province + "_" + city + "_" + district);
        editedInfo.setAddress(detail);

        // 儿童模式填写监护人信息
        if (childrenView.isCheck()) {
            editedInfo.setContactName(contactNameEdit.getText().toString().trim());
            editedInfo.setContactIdCard(contactIdCardEdit.getText().toString().trim());
            editedInfo.setContactPhone(contactPhoneEdit.getText().toString().trim());
        } else {
            editedInfo.setContactName("");
            editedInfo.setContactIdCard("");
            editedInfo.setContactPhone("");
        }

        showIndeterminateProgressDialog();

        // Mode 1 adds a member. An edit is sent as 4 when the default box is checked and as 2
        // otherwise, whatever changeMode was set to above.
        if (changeMode == 1) {
            submitChange(actionId, editedInfo, changeMode);
        } else {
            if (defaultCheck.isChecked()) {
                submitChange(actionId, editedInfo, 4);
            } else {
                submitChange(actionId, editedInfo, 2);
            }
        }
    }

    // 提交修改
    private void submitChange(final int actionId, PatientInfo patientInfo, final int changeMode) {
        familyManager.changeFamilyMember(patientInfo, changeMode, new OnResultListener<PatientInfo>() {
            @Override
            public void onResult(int errorCode, PatientInfo patientInfo) {
                handleSubmitResult(errorCode, patientInfo);
            }

            public void handleSubmitResult(int errorCode, PatientInfo patientInfo) {
                // The progress dialog opened in buildAndSubmit is closed on every result.
                dismissIndeterminateProgressDialog();
                if (errorCode == 0) {
                    // isAddMode is read when the callback runs, so it reflects the value
                    // buildAndSubmit recomputed.
                    if (isAddMode) {
                        // The server's id is copied to editedInfo before
                        // RealNameAuthSubmitActivity receives it.
                        editedInfo.setId(patientInfo.getId());
                        if (actionId == 1) {
                            if (intentFrom == FROM_ARCHIVELIST) {
                                HealthArchiveDetailUI.startActivity(getContext(), patientInfo.getId());
                                finish();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            RealNameAuthSubmitActivity.startActivity(getContext(), editedInfo);
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // A failed request to make the member default unchecks the box so the form
                    // matches the stored state.
                    if (changeMode == 4) {
                        defaultCheck.setChecked(false);
                    }

                    // Each known error code shows its own toast. Any other non-zero code shows the
                    // network error string.
                    if (errorCode == -992) {
                        showToast(R.string.activity_add_visiting_person_exist_idcard_tip);
                    } else if (errorCode == -990) {
                        showToast(R.string.activity_modify_visiting_person_info_phone_error);
                    } else if (errorCode == -986) {
                        showToast(R.string.activity_modify_visiting_person_info_id_number_error);
                    } else if (errorCode == -987) {
                        showToast(R.string.activity_add_visiting_person_children_age_no);
                    } else {
                        showToast(R.string.net_error);
                    }
                }
            }
        });
    }

    // 新增返回
    private void handleExit() {
        String relation = relationEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String nation = nationEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String sex = sexEdit.getText().toString().trim();
        String ageStr = ageText.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String area = areaEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();

        // The screen closes without asking only when every field is empty, no avatar was uploaded
        // and the default box is unchecked. Values prefilled for a first member, such as the
        // nation and phone, count as entered data.
        if (TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(relation) && TextUtils.isEmpty(name)
                && TextUtils.isEmpty(nation) && TextUtils.isEmpty(idCard) && TextUtils.isEmpty(sex)
                && TextUtils.isEmpty(ageStr) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(area)
                && TextUtils.isEmpty(detail) && !defaultCheck.isChecked()) {
            finish();
        } else {
            showDiscardDialog();

        }
    }

    // 新增返回确认弹窗
    private void showDiscardDialog() {
        // Cancel only dismisses the dialog, and confirm dismisses it and closes the screen without
        // saving.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.activity_add_visiting_person_dialog_title));
        builder.setMessage(getString(R.string.activity_add_visiting_person_dialog_message));
        builder.setNegativeButton(getString(R.string.activity_modify_visiting_person_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.activity_modify_visiting_person_dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    // 编辑返回函数
    private void handleEditExit() {
        String relation = relationEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        String nation = nationEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        String sex = sexEdit.getText().toString().trim();
        String ageStr = ageText.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String area = areaEdit.getText().toString().trim();
        String detail = detailEdit.getText().toString().trim();
        int isDefault;
        // Reduces the checkbox to 0 or 1 so it can be compared with defaultFlag.
        if (!defaultCheck.isChecked()) {
            isDefault = 0;
        } else if (defaultCheck.isChecked()) {
            isDefault = 1;
        } else {
            isDefault = -1;
        }

        // Leaving without a prompt needs every field to equal its loaded value. The ID card is
        // compared with formattedIdCard, the age with the stored age plus R.string.years_of_age,
        // and the phone with either the stored or the masked form. A changed birthday alters the
        // age text, so it also counts as a change.
        if (TextUtils.isEmpty(avatarUrl) && relation.equals(patientInfo.getRelationName()) && name.equals(patientInfo.getName())

                && nation.equals(patientInfo.getNation()) && idCard.equals(formattedIdCard) && sex.equals(sexToText(patientInfo.getSex()))

                && ageStr.equals(patientInfo.getAge() + getString(R.string.years_of_age))

                && (phone.equals(patientInfo.getPhone()) || phone.equals(maskedPhone))

                && area.equals(patientInfo.getProCityArea().replace("_", "")) && detail.equals(patientInfo.getAddress())

                && isDefault == defaultFlag) {
            finish();
        } else {
            showKeepDialog();
        }
    }

    // 0 男，1 女
    private String sexToText(int sex) {
        // Any value other than 0 or 1 gives an empty string, which submit then rejects as a
        // missing sex.
        if (sex == 0) {
            return getString(R.string.sex_male);
        } else if (sex == 1) {
            return getString(R.string.sex_female);
        } else {
            return "";
        }
    }

    // 编辑返回弹窗
    private void showKeepDialog() {
        // The negative button has no listener and only closes the dialog. The positive button
        // leaves without saving.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.family_relationship_user_info_keep_dialog_title);
        builder.setMessage(R.string.family_relationship_user_info_keep_dialog_msg);
        builder.setNegativeButton(R.string.family_relationship_user_info_keep_dialog_button_negative, null);
        builder.setPositiveButton(R.string.family_relationship_user_info_keep_dialog_button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    // 删除点击函数
    private void showDeleteDialog() {
        // Deletion runs only after the positive button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.family_relationship_user_info_delete_dialog_title);
        builder.setMessage(R.string.family_relationship_user_info_delete_dialog_msg);
        builder.setNegativeButton(R.string.family_relationship_user_info_keep_dialog_button_negative, null);
        builder.setPositiveButton(R.string.family_relationship_user_info_delete_dialog_button_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMember();
            }
        });
        builder.create();
        builder.show();
    }

    // 绑定监听
    private void bindListeners() {
        avatarLayout.setOnClickListener(avatarClickListener);
        relationEdit.setOnClickListener(relationClickListener);
        nationEdit.setOnClickListener(nationClickListener);
        sexEdit.setOnClickListener(sexClickListener);
        areaEdit.setOnClickListener(areaClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        actionBar.setOnActionBarClickListener(actionBarListener);
        certificationLayout.setOnClickListener(certificationClickListener);
        selectAgeLayout.setOnClickListener(birthdayClickListener);
        // The ID card watchers are attached only when the card can be edited: in add mode, in
        // child mode, or when no card is stored. Otherwise only the phone focus listener is
        // attached. The getIdCard call is reached only for an adult being edited.
        if (isAddMode || childrenView.isCheck() || patientInfo.getIdCard().equals("")) {
            idCardEdit.setOnFocusChangeListener(idCardFocusListener);
            idCardEdit.addTextChangedListener(idCardTextWatcher);
        } else {
            phoneEdit.setOnFocusChangeListener(phoneFocusListener);
        }
        defaultCheck.setOnCheckedChangeListener(defaultCheckListener);
        childrenView.setOnCheckedChangeListener(childrenCheckListener);
    }

    // 提交，新增成功后进入实名认证
    private void submitWithDefault() {
        // actionId 2 makes a successful add continue to RealNameAuthSubmitActivity.
        submit(2);
    }

    // 打开实名认证界面
    private void openRealNameAuth() {
        // State 1 opens the submission screen, and states 2 and 7 open the state screen. Any other
        // state, including 6, does nothing.
        int state = patientInfo.getState();
        if (1 == state) {
            RealNameAuthSubmitActivity.startActivity(getContext(), patientInfo);
        } else if (state == 2 || 7 == state) {
            RealNameAuthStateActivity.startActivity(patientInfo, getContext());
        }
    }

    // 删除成员
    private void deleteMember() {
        // Sends the loaded member with change mode 3. The progress dialog is dismissed on both
        // outcomes, and only success closes the screen.
        showIndeterminateProgressDialog();
        familyManager.changeFamilyMember(patientInfo, 3, new OnResultListener<PatientInfo>() {
            @Override
            public void onResult(int errorCode, PatientInfo patientInfo) {
                handleDeleteResult(errorCode, patientInfo);
            }

            public void handleDeleteResult(int errorCode, PatientInfo patientInfo) {
                if (errorCode == 0) {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.family_relationship_user_info_delete_success);
                    finish();
                } else {
                    dismissIndeterminateProgressDialog();
                    showToast(R.string.family_relationship_user_info_delete_failed);
                }
            }
        });
    }

    // 设置头像弹窗
    public void showAvatarDialog() {
        // The dialog is shown before setTip and showPhonePhotoItem are called on it. The camera
        // item asks for permission first, while the album item opens the album directly.
        AvatarDialog avatarDialog = new AvatarDialog(this, R.style.avatardialogtheme);
        avatarDialog.setCanceledOnTouchOutside(true);
        avatarDialog.setOnAvatarDialogCameraItemClickListener(new AvatarDialog.OnAvatarDialogCameraItemClickListener() {
            @Override
            public void onAvatarDialogCameraItemClicked() {
                FamilyUserInfoUI.this.requestCameraPermission();
            }
        });

        avatarDialog.setPhonePhotoDialogClickListener(new AvatarDialog.OnPhonePhotoDialogClickListener() {
            @Override
            public void OnPhonePhotoDialogClickListener() {
                AlbumUtils.openAlbum(FamilyUserInfoUI.this, REQUEST_CODE_ALBUM);
            }
        });

        avatarDialog.setOnAvatarDialogCancleListener(new AvatarDialog.OnAvatarDialogCancleListener() {
            @Override
            public void onAvatarDialogCancle() {

            }
        });
        avatarDialog.show();
        avatarDialog.setTip("");
        avatarDialog.showPhonePhotoItem();
    }

    private void requestCameraPermission() {

        // With permission already granted, the camera opens at once. If Android reports that a
        // rationale should be shown, a dialog explains it first and requests the permission only
        // when confirmed. Otherwise the permission is requested directly.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            AlbumUtils.openCamera(this, REQUEST_CODE_CAMERA);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_title);
            builder.setMessage(R.string.permission_msg_camera);
            builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                }
            });

            builder.show();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    //接收拍照或选取的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code REQUEST_CODE_ALBUM is treated as an album pick. photoSource
        // records where the image came from so a cancelled crop can reopen the same source.
        if (requestCode == REQUEST_CODE_ALBUM) {
            if (data != null && resultCode == RESULT_OK) {
                // An album result is used only when it returns RESULT_OK with data. Its URI is
                // turned into a path for startPhotoZoom.
                photoSource = 2;
                AlbumUtils.startPhotoZoom(AlbumUtils.getDirFromAlbumUri(data.getData()), this);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                photoSource = 1;//标记照片是拍照获得的
                // A camera result passes the fixed path "img_master_temp" under external storage
                // to startPhotoZoom.
                AlbumUtils.startPhotoZoom(Environment.getExternalStorageDirectory() + "/img_master_temp", this);
            }

        } else if (requestCode == 3) {
            // 裁剪结果
            if (data == null) {
                // A result with no data reopens the source recorded in photoSource, then resets it
                // to -1 so that a later empty result reopens nothing.
                if (photoSource == 1) {
                    AlbumUtils.openCamera(this, REQUEST_CODE_CAMERA);
                } else if (photoSource == 2) {
                    AlbumUtils.openAlbum(this, REQUEST_CODE_ALBUM);
                }
                photoSource = -1;
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The image bytes come from the "data" extra. If they are missing,
                    // avatarBitmap keeps its earlier value, and the upload still runs when that
                    // value is non-null.
                    byte[] bytes = extras.getByteArray("data");
                    if (bytes != null) {
                        avatarBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                    if (avatarBitmap == null) {
                        return;
                    }
                    uploadAvatar();
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 监听其他返回弹窗
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts only the first back press, not key repeats, and sends it to the same exit
        // checks as the action bar back button. Returning true stops the default finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isAddMode) {
                handleExit();
            } else {
                handleEditExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 上传头像
    private void uploadAvatar() {
        // The bitmap is written as a JPEG at quality 90 to a temp file named with the current
        // time. If saving fails, nothing else happens and no toast is shown.
        final String filePath = sdManager.getDirTempPath() + System.currentTimeMillis() + ".jpg";
        if (BitmapUtils.saveImage(avatarBitmap, filePath, 90)) {
            showIndeterminateProgressDialog();
            new FileUploader(new File(filePath), new FileUploader.OnFileUploadListener() {
                @Override
                public void onUploadFinish(boolean isSuccess, @Nullable String fileId) {
                    dismissIndeterminateProgressDialog();
                    if (isSuccess) {
                        // On success the returned id becomes avatarUrl for the next submit, and
                        // the local file is displayed. Failure leaves avatarUrl as it was.
                        avatarUrl = fileId;
                        avatarImage.loadLocalImage(filePath);
                    } else {
                        showToast(R.string.family_account_upload_fail);
                    }
                }
            }).start();
        }
    }

    // 验证姓名
    private String validateName() {
        // Spaces are removed first, then the name must be 2 to 10 characters long. It returns ""
        // after showing a toast on failure, which submit tests with isEmpty.
        String name = nameEdit.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.activity_add_visiting_person_null_name_tip));
            return "";
        }
        if (name.length() < 2 || name.length() > 10) {
            showToast(getString(R.string.activity_add_visiting_person_illegal_name_tip));
            return "";
        }
        return name;
    }

    // 验证监护人姓名
    private boolean validateContactName() {
        // Applies the same 2 to 10 character rule to the guardian name, but reports the result as
        // a boolean.
        String name = contactNameEdit.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.activity_add_visiting_person_null_contact_name_tip));
            return false;
        }
        if (name.length() < 2 || name.length() > 10) {
            showToast(getString(R.string.activity_add_visiting_person_illegal_contact_name_tip));
            return false;
        }
        return true;
    }

    // 验证身份证号
    private String validateIdCard(String idCard) {
        // Returns the normalised card, or "" after a toast. An empty card fails, any card shorter
        // than 18 characters fails (so a 15-character card is rejected here), and an 18-character
        // card must also pass IdCardUtil.isIdCard.
        String idcard = idCard.replace("x", "X").replaceAll("\r|\n", "");
        if (!TextUtils.isEmpty(idcard)) {
            if (idcard.length() < 18) {
                showToast(R.string.activity_add_visiting_person_illegal_idcard_tip);
                return "";
            } else if (!IdCardUtil.isIdCard(idcard)) {
                showToast(R.string.activity_add_visiting_person_illegal_idcard_tip);
                return "";
            } else {
                return idcard;
            }
        } else {
            showToast(R.string.activity_add_visiting_person_illegal_idcard_tip);
            return "";
        }
    }


    // 验证手机号
    private String validatePhone() {
        String phone;
        // Child mode checks the guardian phone and ignores the member phone field.
        if (childrenView.isCheck()) {
            phone = contactPhoneEdit.getText().toString().trim();
        } else {
            phone = phoneEdit.getText().toString().trim();
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.activity_add_visiting_person_null_phone_tip);
            return "";
        }
        // A phone passes only with at least 11 characters and a leading '1'. For example,
        // "1381234" fails on length and "23812345678" fails on the first character.
        if (phone.length() < 11 || phone.charAt(0) != '1') {
            showToast(R.string.activity_add_visiting_person_illegal_phone_tip);
            return "";
        } else {
            return phone;
        }
    }

    // 获取当前手机号
    private String getCurrentUserPhone() {
        // Removes a "+86" prefix from the signed-in user's number, so "+8613812345678" becomes
        // "13812345678".
        return getPesUserInfo().getPhoneNum().replace("+86", "");
    }

    // 查询是否有家庭成员
    private boolean isFamilyEmpty() {
        List<PatientInfo> patientInfos = familyManager.getFamilyMember();
        return patientInfos == null || patientInfos.size() == 0;
    }

    /**
     * 请求相机权限后回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionId, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // The camera opens only when the first result is a grant. A denial or an empty result
            // shows the failure toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AlbumUtils.openCamera(this, REQUEST_CODE_CAMERA);
            } else {
                showToast(R.string.permission_msg_camera_failed);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissionId, grantResults);
    }

    /**
     * 设置成人视图或儿童视图
     */
    private void setChildMode(boolean isChecked) {
        // The child layout shows the guardian block, filling it from the default member only while
        // the guardian name is empty. It relabels the name, sex and age titles and hides the
        // phone, ID card and certification rows.
        if (isChecked) {
            contactLayout.setVisibility(View.VISIBLE);
            if ("".equals(contactNameEdit.getText().toString().trim())) {
                fillContactFromDefault();
            }
            nameTitle.setText(getResources().getString(R.string.family_relationship_user_info_children_name));
            sexTitle.setText(getResources().getString(R.string.family_relationship_user_info_children_sex));
            ageTitle.setText(getResources().getString(R.string.family_relationship_user_info_children_age));
            sexLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            idCardLayout.setVisibility(View.GONE);
            certificationLayout.setVisibility(View.GONE);
            childrenLine.setVisibility(View.GONE);
        } else {
            contactLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            idCardLayout.setVisibility(View.VISIBLE);
            // When switching back to adult with a full 18-character card, sex, birthday and age
            // are rebuilt from the card. For an edited member with a stored card, the stored card
            // is used, because the field holds the formatted value.
            if (idCardEdit.getText().length() == 18) {
                String idCard;
                if (isAddMode || TextUtils.isEmpty(patientInfo.getIdCard())) {
                    idCard = validateIdCard(idCardEdit.getText().toString().trim());
                    idCardEdit.setEnabled(true);

                } else {
                    idCard = patientInfo.getIdCard();
                }
                fillFromIdCard(idCard);
            } else {
                // Without a full card, the adult form hides the sex and age rows again, since
                // fillFromIdCard is what reveals them.
                nameTitle.setText(getResources().getString(R.string.family_relationship_user_info_name));
                sexLayout.setVisibility(View.GONE);
                ageLayout.setVisibility(View.GONE);
            }
            certificationLayout.setVisibility(View.VISIBLE);
            childrenLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从默认用户填补监护人数据
     */
    private void fillContactFromDefault() {

        // Copies guardian data from every member whose isDefault is 1, so when more than one
        // matches, the last one wins. A default member with no ID card supplies its own guardian's
        // data if it has any, and only its name otherwise. A member with a card supplies its name,
        // card and phone.
        for (PatientInfo info : familyManager.getFamilyMember()) {
            if (info == null) {
                continue;
            }
            if (info.getIsDefault() == 1) {
                if (("").equals(info.getIdCard())) {
                    if (("").equals(info.getContactName())) {
                        contactNameEdit.setText(info.getName());
                    } else {
                        contactNameEdit.setText(info.getContactName());
                        contactIdCardEdit.setText(info.getContactIdCard());
                        contactPhoneEdit.setText(info.getContactPhone());
                    }
                } else {
                    contactNameEdit.setText(info.getName());
                    contactIdCardEdit.setText(info.getIdCard());
                    contactPhoneEdit.setText(info.getPhone());
                }
            }
        }
    }

    /**
     * 填入默认年月日
     */
    private void initDefaultDate() {
        // Calendar.MONTH counts from 0, so one is added. Month 3 and day 5 are padded to "03" and
        // "05", which gives a compact form ending in "0305" and a slash form ending in "/03/05".
        Calendar now = Calendar.getInstance();
        birthYear = now.get(Calendar.YEAR);
        birthMonth = now.get(Calendar.MONTH) + 1;
        birthDay = now.get(Calendar.DAY_OF_MONTH);

        String month = birthMonth < 10 ? ("0" + birthMonth) : String.valueOf(birthMonth);
        String day = birthDay < 10 ? ("0" + birthDay) : String.valueOf(birthDay);
        birthdayCompact = birthYear + month + day;
        birthday = birthYear + "/" + month + "/" + day;
    }
}
