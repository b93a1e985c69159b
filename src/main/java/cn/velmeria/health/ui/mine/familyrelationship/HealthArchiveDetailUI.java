/*
 * Shows one family member's profile card and which sections of their resident health record exist,
 * with links into each section or an authentication prompt. The two startActivity overloads pass
 * either a full PatientInfo or only a member id. onCreate resolves the member from the extra, from
 * FamilyManager's local list, or from a network fetch. Once the member is known, registerListeners
 * and loadArchive bind the profile and request the health record, and the content container stays
 * invisible until the record request ends. Shared state is the resolved patientInfo and the
 * fetched healthRecordInfo, and the member and notification listeners keep both the profile and
 * the section labels current until onDestroy removes them.
 */
package cn.velmeria.health.ui.mine.familyrelationship;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.entity.family.FamilyNotification;
import cn.velmeria.health.entity.family.PatientInfo;
import cn.velmeria.health.entity.family.ResidentHealthRecordInfo;
import cn.velmeria.health.manager.family.FamilyManager;
import cn.velmeria.health.manager.family.FamilyNotificationController;
import cn.velmeria.health.manager.family.GetResidentHealthRecordRequester;
import cn.velmeria.health.manager.family.SimpleFamilyMemberChanger;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.mine.about.StatementUI;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

public class HealthArchiveDetailUI extends BaseActivity {

    // 两个extra 取一个即可：完整的成员信息，或只有成员id
    private static final String EXTRA_PATIENT_INFO = "extra_patient_info";
    /**
     * onCreate treats an id of 0 the same as a missing id extra, so member id 0 cannot be opened
     * this way.
     */
    private static final String EXTRA_ID = "extra_id";


    @FindViewById(R.id.tv_auth_state)
    private TextView authStateView;
    @FindViewById(R.id.aiv_person_avatar)
    private AsyncImageView avatarView;
    @FindViewById(R.id.tv_person_name)
    private TextView nameView;
    @FindViewById(R.id.tv_person_age_sex)
    private TextView ageSexView;
    @FindViewById(R.id.tv_id_card)
    private TextView idCardView;
    @FindViewById(R.id.tv_phone_number)
    private TextView phoneView;
    @FindViewById(R.id.tv_help)
    private ImageButton helpButton;

    @FindViewById(R.id.ll_resident_health_archive)
    private LinearLayout residentArchiveLayout;
    @FindViewById(R.id.rl_basic_info)
    private RelativeLayout basicInfoLayout;
    @FindViewById(R.id.tv_basic_info_label)
    private TextView basicInfoLabel;
    @FindViewById(R.id.rl_examination_record)
    private RelativeLayout examinationRecordLayout;
    @FindViewById(R.id.tv_examination_record_label)
    private TextView examinationRecordLabel;
    @FindViewById(R.id.rl_chronic_disease_schedule_record)
    private RelativeLayout chronicDiseaseLayout;
    @FindViewById(R.id.tv_chronic_disease_schedule_record_label)
    private TextView chronicDiseaseLabel;
    @FindViewById(R.id.tv_service_info)
    private TextView serviceInfoView;
    @FindViewById(R.id.tv_no_health_archive)
    private TextView noArchiveView;

    /**
     * Stays null until the member is resolved; binding and click code dereference it without
     * checks, which is why listeners are only registered after it is set.
     */
    private PatientInfo patientInfo;
    private FamilyNotificationController notificationController;
    /**
     * Filled only by a successful record request; the section click handlers and onActivityResult
     * read and write its isAuth value.
     */
    private ResidentHealthRecordInfo healthRecordInfo;

    @HApplication.Manager
    private FamilyManager familyManager;

    @FindViewById(R.id.health_archive_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.health_archive_container)
    private LinearLayout containerLayout;

    /**
     * Passes the member as a Parcelable, so the screen can bind it at once without a lookup.
     */
    public static void startActivity(Context context, PatientInfo patientInfo) {
        Intent intent = new Intent(context, HealthArchiveDetailUI.class);
        intent.putExtra(EXTRA_PATIENT_INFO, patientInfo);
        context.startActivity(intent);
    }

    /**
     * The id must be non-zero, because onCreate reads a missing id as 0 and closes the screen when
     * no PatientInfo is present either.
     */
    public static void startActivity(Context context, int id) {
        Intent intent = new Intent(context, HealthArchiveDetailUI.class);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_archive_detail);
        ViewInjecter.inject(this);

        patientInfo = getIntent().getParcelableExtra(EXTRA_PATIENT_INFO);
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        // With neither extra the screen has nothing to show and closes before any manager or view
        // work runs.
        if (patientInfo == null && id == 0) {
            finish();
            return;
        }
        notificationController = familyManager.getFamilyNotificationController();
        // A zero id means the member came from the Parcelable extra. If both extras are present,
        // the id path runs and may replace that member.
        if (id == 0) {
            registerListeners();
            loadArchive();
        } else {
            loadPatientById(id);
        }
    }

    /**
     * Tries FamilyManager's local copy first and only fetches the whole member list from the
     * network when the id is unknown locally.
     */
    private void loadPatientById(final int id) {
        PatientInfo patientInfo = familyManager.getFamilyMemberById(id);
        if (patientInfo != null) {
            this.patientInfo = patientInfo;
            registerListeners();
            loadArchive();
        } else {
            showIndeterminateProgressDialog();
            familyManager.getFamilyMemberFromNet(new OnResultListener<List<PatientInfo>>() {
                @Override
                public void onResult(int resultCode, List<PatientInfo> infos) {
                    // On success the returned list is scanned for the wanted id and the first
                    // match is kept.
                    if (resultCode == 0) {
                        dismissIndeterminateProgressDialog();
                        for (PatientInfo patientInfo : infos) {
                            if (patientInfo.getId() == id) {
                                HealthArchiveDetailUI.this.patientInfo = patientInfo;
                                break;
                            }
                        }
                        // No match and no member from the extra leaves nothing to bind, so the
                        // screen closes.
                        if (HealthArchiveDetailUI.this.patientInfo == null) {
                            finish();
                            return;
                        }
                        registerListeners();
                        loadArchive();
                    } else {
                        dismissIndeterminateProgressDialog();
                        showToast(R.string.request_failed);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The auth badge is shown only when the contact name is empty. States 1, 2 and 6 each get
     * their own icon, text, color and background, and state 7 hides the badge; any other state
     * leaves the badge as it was. For example, state 2 gives the review text in orange.
     */
    private void bindPatientInfo() {
        if (patientInfo.getContactName().equals("")) {
            switch (patientInfo.getState()) {
                case 1:
                    setAuthState(R.drawable.ic_archive_list_auth_no, R.string.family_account_not_certified2,
                            Color.parseColor("#ff5353"), R.drawable.bg_archive_auth_state_no);
                    break;
                case 2:
                    setAuthState(R.drawable.ic_archive_list_authing, R.string.family_account_review,
                            Color.parseColor("#fd9b00"), R.drawable.bg_archive_auth_state_ing);
                    break;
                case 6:
                    setAuthState(R.drawable.ic_archive_list_auth_success, R.string.family_account_authenticated,
                            Color.parseColor("#058cf9"), R.drawable.bg_archive_auth_state_finish);
                    break;
                case 7:
                    authStateView.setVisibility(View.GONE);
                    break;
            }
        } else {
            authStateView.setVisibility(View.GONE);
        }

        // 头像，姓名，身份证，手机号
        avatarView.loadUrlImage(patientInfo.getAvatarUrl());	// 头像
        // One default drawable, chosen per member, serves both as the loading placeholder and as
        // the failure image for the avatar.
        Drawable defaultAvatar = getContext().getResources().getDrawable(patientInfo.getPatientDefaultAvatarRes());
        avatarView.setImageLoadFailedDrawable(defaultAvatar);
        avatarView.setImageLoadingDrawable(defaultAvatar);
        nameView.setText(patientInfo.getName());

        String sex;
        // Sex code 0 is shown as male and every other value as female.
        if (patientInfo.getSex() == 0) {
            sex = getString(R.string.sex_male);
        } else {
            sex = getString(R.string.sex_female);
        }
        // Dashes in the birthday are replaced with slashes before the age is computed, so only
        // that separator changes.
        String birthday = patientInfo.getBirthday().replace("-", "/");
        String age = DateUtils.getAgeFromBirthday(HApplication.getInstance(), birthday);
        ageSexView.setText(age + "  " + sex);

        // A present ID card number is shown masked in black; otherwise a gray no-data text is
        // shown.
        if (patientInfo.getIdCard() != null && !TextUtils.isEmpty(patientInfo.getIdCard())) {
            idCardView.setText(IdCardUtil.replaceIcCardNum(patientInfo.getIdCard()));
            idCardView.setTextColor(Color.parseColor("#000000"));
        } else {
            idCardView.setText(getString(R.string.video_doctor_detail_has_no_data));
            idCardView.setTextColor(Color.parseColor("#7f7f7f"));
        }

        String phone = patientInfo.getPhone();
        if(!TextUtils.isEmpty(phone)) {
            phoneView.setTextColor(Color.parseColor("#000000"));
            // Only an 11-character phone is masked, keeping its first 3 and last 4 characters, so
            // 12345678901 becomes 123****8901; other lengths are shown in full.
            if (phone.length() == 11) {
                String securityPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                phoneView.setText(securityPhone);
            } else {
                phoneView.setText(phone);
            }
        } else {
            phoneView.setTextColor(Color.parseColor("#7f7f7f"));
            phoneView.setText(getString(R.string.video_doctor_detail_has_no_data));
        }
    }

    /**
     * Puts the icon on the left of the badge text and applies the text, color and background
     * together, so the badge never mixes two states.
     */
    private void setAuthState(int drawableRes, int textRes, int textColor, int bgcRes) {
        authStateView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        authStateView.setText(textRes);
        authStateView.setTextColor(textColor);
        authStateView.setBackgroundResource(bgcRes);
    }

    private void loadArchive() {
        // Hiding the container stops a half-built screen from showing while the record request is
        // pending; the request callback or the no-person-code branch makes it visible again.
        containerLayout.setVisibility(View.INVISIBLE);
        bindPatientInfo();	// 绑定基本信息
        requestHealthRecord(); // 请求档案
    }

    // 注册监听器
    private void registerListeners() {
        // Both listeners are removed in onDestroy, so each resolved screen must register exactly
        // once.
        familyManager.addOnFamilyMemberChangeListener(memberChangeListener);
        notificationController.addOnFamilyNotificationChangeListener(notificationChangeListener);

        // actionbar 点击打开成员信息
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int function) {
                // Only the right-hand text opens the member info screen for the current
                // patientInfo.
                if (HActionBar.FUNCTION_RIGHT_TEXT == function) {
                    FamilyUserInfoUI.startActivity(getContext(), patientInfo);
                    return false;
                }
                return true;
            }
        });

        // help button
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatementUI.startActivity(getContext(), HConfig.RESIDENT_HEALTH_ARCHIVE, getString(R.string.what_is_the_health_file_of_urban_and_rural_residents));
            }
        });

        // The three section rows share one rule: state 6 opens the timeline with section code 1, 2
        // or 3 and the record's isAuth parsed as an int, and any other state shows the auth
        // dialog. The rows can only be tapped after the container is shown with a record, so
        // healthRecordInfo is set by then.
        basicInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (patientInfo.getState() == 6) {
                    ArchiveTimeLineActivity.startActivity(getContext(), patientInfo.getPersonCode(), patientInfo.getId() + "", Integer.valueOf(healthRecordInfo.getIsAuth()), 1);
                } else {
                    showAuthDialog(patientInfo.getState());
                }
            }
        });
        examinationRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (patientInfo.getState() == 6) {
                    ArchiveTimeLineActivity.startActivity(getContext(), patientInfo.getPersonCode(), patientInfo.getId() + "", Integer.valueOf(healthRecordInfo.getIsAuth()), 2);
                } else {
                    showAuthDialog(patientInfo.getState());
                }
            }
        });
        chronicDiseaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (patientInfo.getState() == 6) {
                    ArchiveTimeLineActivity.startActivity(getContext(), patientInfo.getPersonCode(), patientInfo.getId() + "", Integer.valueOf(healthRecordInfo.getIsAuth()), 3);
                } else {
                    showAuthDialog(patientInfo.getState());
                }
            }
        });
    }

    // 请求健康档案
    private void requestHealthRecord() {
        // Without a person code there is no record to ask for, so the no-archive view is shown and
        // the container is revealed right away.
        if (TextUtils.isEmpty(patientInfo.getPersonCode())) {
            containerLayout.setVisibility(View.VISIBLE);
            showNoArchive();
            return;
        }
        showIndeterminateProgressDialog();
        // The requester gets the person code, an empty second argument and the member id as a
        // string.
        GetResidentHealthRecordRequester requester = new GetResidentHealthRecordRequester(patientInfo.getPersonCode(), "", patientInfo.getId() + "", new OnResultListener<ResidentHealthRecordInfo>() {

            @Override
            public void onResult(int resultCode, ResidentHealthRecordInfo info) {
                // The progress dialog is closed on both outcomes; a failed request closes the
                // whole screen.
                dismissIndeterminateProgressDialog();
                if (resultCode == 0) {
                    healthRecordInfo = info;
                    containerLayout.setVisibility(View.VISIBLE);
                    showRecordItems(info);
                } else {
                    showToast(R.string.request_failed);
                    finish();
                }
            }
        });
        requester.execute();
    }

    // 显示出对应的项目
    private void showRecordItems(ResidentHealthRecordInfo info) {
        // When all three flags are 0 the no-archive view replaces the section list. Otherwise each
        // row is visible only when its flag is exactly 1, so a value such as 2 hides it too.
        if (info.getIsArchive() == 0 && info.getIsExam() == 0 && info.getIsChronic() == 0) {
            showNoArchive();
            return;
        }
        basicInfoLayout.setVisibility(info.getIsArchive() == 1 ? View.VISIBLE : View.GONE);
        examinationRecordLayout.setVisibility(info.getIsExam() == 1 ? View.VISIBLE : View.GONE);
        chronicDiseaseLayout.setVisibility(info.getIsChronic() == 1 ? View.VISIBLE : View.GONE);
        // The service provider line is set only for a non-empty organization name; otherwise it
        // keeps its layout text.
        if (!TextUtils.isEmpty(info.getOrgName())) {
            serviceInfoView.setText(getString(R.string.health_archive_service_provider, info.getOrgName()));
        }

        showNotificationLabels();   // 根据通知类型开启label
    }

    private void showNotificationLabels() {
        // Notifications are matched by the member id as a string. Type 1 marks basic info, 2 the
        // examination record and 3 chronic disease; labels are only switched on here, and other
        // types are ignored.
        List<FamilyNotification> notifications = notificationController.getFamilyNotificationByPatientId(patientInfo.getId() + "");
        for (FamilyNotification notification : notifications) {
            int type = notification.getType();
            if (type == 1) {
                basicInfoLabel.setVisibility(View.VISIBLE);
            } else if (type == 3) {
                chronicDiseaseLabel.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                examinationRecordLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * State 2, pending review, offers only a return button. States 1 and 7 offer cancel or going
     * to real-name submission for the current member. Any other state returns without a dialog,
     * and state 6 never reaches here because the click handlers open the timeline instead.
     */
    private void showAuthDialog(final int state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tip));

        switch (state) {
            case 2:
                builder.setMessage(getString(R.string.the_member_has_applied_for_real_name_authentication));
                builder.setPositiveButton(getString(R.string.health_archive_return), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                break;
            case 1:
            case 7:
                builder.setMessage(getString(R.string.through_the_real_name_authentication_to_view_records));
                builder.setNegativeButton(getString(R.string.health_archive_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(R.string.health_archive_go_certified), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        RealNameAuthSubmitActivity.startActivity(getContext(), patientInfo);
                    }
                });
                break;
            default:
                return;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void showNoArchive() {
        // The section list and provider line are hidden together so that only the no-archive
        // message remains.
        residentArchiveLayout.setVisibility(View.GONE);
        serviceInfoView.setVisibility(View.GONE);
        noArchiveView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        familyManager.removeOnFamilyMemberChangeListener(memberChangeListener);
        // The controller is null when onCreate closed the screen early for missing extras, so the
        // notification listener is removed only after this null check.
        if (notificationController != null) {
            notificationController.removeOnFamilyNotificationChangeListener(notificationChangeListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 333 with RESULT_OK is handled. The returned "state" string replaces
        // isAuth on the record, and the section click handlers later parse that value with
        // Integer.valueOf.
        if (resultCode == RESULT_OK && requestCode == 333) {
            String authState = data.getStringExtra("state");
            healthRecordInfo.setIsAuth(authState);
        }
    }

    /**
     * Keeps the section labels in step with live notifications using the same type mapping as
     * showNotificationLabels: an added notification shows its label and a removed one hides it.
     */
    private FamilyNotificationController.OnFamilyNotificationChangeListener notificationChangeListener = new FamilyNotificationController.OnFamilyNotificationChangeListener() {
        @Override
        public void onFamilyNotificationAdd(FamilyNotification familyNotification) {
            int type = familyNotification.getType();
        if (type == 1) {
            basicInfoLabel.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            chronicDiseaseLabel.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            examinationRecordLabel.setVisibility(View.VISIBLE);
        }
        }

        @Override
        public void onFamilyNotificationRemove(FamilyNotification familyNotification) {
            int type = familyNotification.getType();
        if (type == 1) {
            basicInfoLabel.setVisibility(View.GONE);
        } else if (type == 3) {
            chronicDiseaseLabel.setVisibility(View.GONE);
        } else if (type == 2) {
            examinationRecordLabel.setVisibility(View.GONE);
        }
        }
    };
    /**
     * Flag 3 closes the screen whatever member it carries. Flags 2 and 4 rebind the profile only
     * when the changed member has the displayed id. Rebinding refreshes the card but does not
     * request the health record again.
     */
    private FamilyManager.OnFamilyMemberChangeListener memberChangeListener = new SimpleFamilyMemberChanger() {
        @Override
        public void onFamilyMemberInfoChange(int flag, PatientInfo familyMember) {
            switch (flag) {
                case 3:
                    finish();
                    break;
                case 2:
                case 4:
                    if (familyMember.getId() != HealthArchiveDetailUI.this.patientInfo.getId()) {
                        break;
                    }
                    HealthArchiveDetailUI.this.patientInfo = familyMember;
                    bindPatientInfo();
                    break;
            }
        }

        @Override
        public void onFamilyMemberStateChange(PatientInfo member) {
            if (member.getId() != patientInfo.getId()) {
                return;
            }
            patientInfo = member;
            bindPatientInfo();
        }
    };
}
