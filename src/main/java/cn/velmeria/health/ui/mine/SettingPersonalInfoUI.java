/*
 * Shows the signed-in user's profile (avatar, nickname, gender, birthday with age, real-name
 * status) and lets the user edit each item, sending only the changed fields to the server.
 * loadBusinessCard copies the locally stored card into paired original and current fields.
 * initUserInfo injects the views and fills them. Row clicks then open dialogs or child activities,
 * and their results update the current fields. Most edits call saveUserProperties, which sends the
 * difference between current and original values. The avatar path runs from camera or album,
 * through a crop result (request code 3), to decoding the returned bytes and saving.
 */
package cn.velmeria.health.ui.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.RealNameForBankInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.hwp.entity.Advert;
import cn.velmeria.hwp.manager.HWPAdvertManager;
import cn.velmeria.health.ui.home.registration.ProvincePlatformLoginUI;
import cn.velmeria.health.ui.mine.about.SettingAliasUI;
import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.dialog.DialogItem;
import cn.velmeria.health.ui.old.dialog.GenderDialog;
import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.util.AlbumUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;
import cn.velmeria.health.view.imageloader.view.CircledDrawable;
import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * original* fields hold the last values known to be stored, and current* fields hold unsaved
 * edits. The differences between each pair decide what saveUserProperties uploads.
 */
public class SettingPersonalInfoUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListener {

    /**
     * Serves both as the activity request code for the camera and as the permission request code.
     * The two come back through different callbacks, so they do not clash with each other or with
     * the literal codes 2 (album) and 3 (crop).
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Set nickname returns through onActivityResult under this code.
     */
    public static final int REQUEST_CODE_SET_NICKNAME = 4;
    public static final int REQUEST_CODE_BIND_PHONE = 9;
    public static final int REQUEST_CODE_REAL_NAME = 10;
    /**
     * 修改昵称
     */
    public static final String EXTRADATA_KEY_SETNICKNAME = "cn.velmeria.health.ui.extradata_key_setnickname";

    /**
     * These views are null until ViewInjecter.inject runs in initUserInfo, so nothing may touch
     * them before that.
     */
    @FindViewById(R.id.setting_person_avatar) //头像
    private AsyncImageView avatarView;
    @FindViewById(R.id.setting_person_nametv) //昵称
    private TextView nameText;
    @FindViewById(R.id.setting_person_sextv) //性别
    private TextView sexText;
    @FindViewById(R.id.setting_person_birthdaytv) //出生年月
    private TextView birthdayText;
    @FindViewById(R.id.setting_person_agetv) //年龄
    private TextView ageText;
    /**实名认证*/
    @FindViewById(R.id.setting_real_name_authentication_content)
    private TextView realNameContentText;

    @FindViewById(R.id.setting_person_scrollView)
    private ScrollView scrollView;
    @FindViewById(R.id.setting_person_auatarlayout)
    private RelativeLayout avatarLayout;
    @FindViewById(R.id.setting_person_namelayout)
    private RelativeLayout nameLayout;
    @FindViewById(R.id.setting_person_sexlayout)
    private RelativeLayout sexLayout;
    @FindViewById(R.id.setting_person_birthdaylayout)
    private RelativeLayout birthdayLayout;
    /**实名认证layout*/
    @FindViewById(R.id.setting_real_name_authenticationLayout)
    private RelativeLayout realNameLayout;

    /**
     * loadBusinessCard reads these fields at the start of onCreate, so they must already be set by
     * then.
     */
    @HApplication.Manager
    private PesUserManager pesUserManager;
    @HApplication.Manager
    private UserPropertyManger userPropertyManager;
    @HApplication.Manager
    private UserInfoDisplayer userInfoDisplayer;
    @HApplication.Manager
    private CacheManager cacheManager;

    /**
     * Created lazily on the first upload, then reused for later uploads.
     */
    private CustomProgressDialog uploadingDialog;

    /**
     * Stays null when no card is stored for the uid. The original/current pairs then keep their
     * defaults: null name, gender 0, birthday 0.
     */
    private BusinessCard businessCard;
    private String originalName;
    private String currentName;

    /** 拍摄或者是相册选择类型:拍摄为1  相册选择为2 */
    private int photoSourceType;
    /**
     * Birthdays are ints in yyyymmdd form, e.g. 19850312. A value of 0 means no birthday is known.
     */
    private int originalBirthday;
    private int originalGender;
    private int currentBirthday;
    private int currentGender;

    /**
     * Once a crop succeeds, nothing in this class clears this field. Every later save therefore
     * also carries avatarState and the bitmap.
     */
    private Bitmap avatarBitmap;

    /**
     * Used as the picker's starting date when currentBirthday is not eight digits long.
     */
    private int pickerYear = 1980;
    private int pickerMonth = 1;
    private int pickerDay = 1;

    private ArrayList<DialogItem> dialogItems;

    /** 广告条地址 */
    private String advertUrl;

    private final String tag = SettingPersonalInfoUI.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_personal_infoui);

        // loadBusinessCard must run first so the original/current values exist. bindClickListeners
        // must follow initUserInfo, because the views it wires are injected there.
        loadBusinessCard();
        initUserInfo();
        bindClickListeners();

    }

    @Override
    public void onClick(View v) {

        // Routes row taps by view id. Ids that are not listed are ignored.
        switch (v.getId()) {
            case R.id.setting_person_auatarlayout:
                showAvatarDialog();
                break;
            case R.id.setting_person_namelayout: // 修改昵称
                Intent nameIntent = new Intent(this, SettingAliasUI.class);
                // The card may be null here if none was stored locally.
                nameIntent.putExtra(EXTRADATA_KEY_SETNICKNAME, businessCard);
                startActivityForResult(nameIntent, REQUEST_CODE_SET_NICKNAME);
                break;
            case R.id.setting_person_sexlayout: // 性别选择
                showGenderDialog();
                break;
            case R.id.setting_person_birthdaylayout: // 出生年月选择
                showBirthdayPicker();
                break;
            case R.id.setting_real_name_authenticationLayout:
                Intent filRealName = new Intent(this, ProvincePlatformLoginUI.class);
                // The real-name screen is opened in required mode. Its return is handled under
                // REQUEST_CODE_REAL_NAME.
                filRealName.putExtra("isRequired",true);
                startActivityForResult(filRealName,REQUEST_CODE_REAL_NAME);
                //点击实名认证
                break;
            default:
                break;
        }
    }

    /** 获取广告信息 */
    private void fetchAdvertUrl() {
        // The cached URL is used straight away. The async lookup below replaces it, and the cache,
        // only when it succeeds.
        advertUrl = cacheManager.get("key_advert_url", "");

        GaoDeLocationManager mGaoDeLocationManager = getManager(GaoDeLocationManager.class);
        UserLocationInfo userLocationInfo = mGaoDeLocationManager.getUserLocationInfo();

        String province = "";
        String city = "";
        // With no location fix, province and city stay empty strings.
        if (userLocationInfo != null) {
            province = userLocationInfo.getProvince();
            city = userLocationInfo.getCity();
        }

        HWPAdvertManager.getAdvertInfo("", province, city, new HWPAdvertManager.HWPOnGetAdvertInfoCallback() {
            @Override
            public void onGetAdvertInfoStateChange(int result, List<Advert> advertList) {
                // Only result 0 with at least one advert counts as success, and only the first
                // advert's URL is kept. Any other outcome leaves the cached value as it was.
                if (result == 0 && advertList != null && advertList.size() > 0) {
                    Advert advert = advertList.get(0);
                    advertUrl = advert.getOpenUrl();
                    cacheManager.put("key_advert_url", advertUrl);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Codes 2 and 3 are literals. They match AlbumUtils.openAlbum(this, 2) and the crop step.
        switch (requestCode) {
            case REQUEST_CODE_SET_NICKNAME:
                // Any returned intent is applied, whatever the resultCode. The new name only
                // changes currentName here. It is not uploaded until the next saveUserProperties
                // call.
                if (null != intent) {
                    currentName = intent.getExtras()
                            .getString(EXTRADATA_KEY_SETNICKNAME);
                    nameText.setText(currentName);
                    businessCard.setName(currentName);
                }
                break;
            case 2: // 本地选择照片
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    // The source is remembered so that a cancelled crop can reopen the same
                    // picker.
                    photoSourceType = 2;
                    AlbumUtils.startPhotoZoom(AlbumUtils.getDirFromAlbumUri(intent.getData()), this);
                }
                break;
            case REQUEST_CODE_CAMERA: // 拍照
                if (resultCode == Activity.RESULT_OK) {
                    photoSourceType = 1;
                    // The crop reads the photo from this fixed file in external storage. That file
                    // must be where AlbumUtils.openCamera writes it.
                    AlbumUtils.startPhotoZoom(Environment.getExternalStorageDirectory() + "/img_master_temp", this);
                }
                break;
            case 3: // 裁剪图片

                // A null intent means the crop produced nothing. The camera or album is reopened,
                // and the source is reset to -1, so a later empty crop with no new pick does
                // nothing.
                if (intent == null) {
                    if (photoSourceType == 1) {
                        AlbumUtils.openCamera(this, REQUEST_CODE_CAMERA);
                    } else if (photoSourceType == 2) {
                        AlbumUtils.openAlbum(this, 2);
                    }

                    photoSourceType = -1;

                    return;
                }

                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // If "data" is missing, avatarBitmap keeps its earlier value. An earlier
                    // avatar would then be shown and saved again.
                    byte[] data = bundle.getByteArray("data");
                    if (data != null) {
                        avatarBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                    if (avatarBitmap != null) {
                        CircledDrawable avatarDrawable = new CircledDrawable(avatarBitmap);
                        avatarView.setImageDrawable(avatarDrawable);
                        // An avatar change is saved as soon as it is shown, with no separate save
                        // tap.
                        saveUserProperties();
                    }
                }
                break;
            //实名认证结果返回
            case REQUEST_CODE_REAL_NAME:
                // Any returned intent triggers a fresh real-name query, whatever the resultCode.
                // This applies the same display rule as initUserInfo.
                if (intent != null) {
                    pesUserManager.getRealNameAuthForBank(new OnResultListener<RealNameForBankInfo>() {
                        @Override
                        public void onResult(int i, RealNameForBankInfo realNameForBankInfo) {
                            if (realNameForBankInfo.getIsRealName()){
                                realNameContentText.setText(IdCardUtil.replaceSymbol(realNameForBankInfo.getRealName(), 1, 0, "*"));
                            }else {
                                realNameContentText.setText(getString(R.string.family_relationship_user_info_real_name_certification_no));
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onActionBarClickListener(int function) {
        // Back closes the screen without saving. The right-text button saves any pending
        // differences. The method always returns false.
        switch (function) {
            case HActionBar.FUNCTION_BACK: // 回退键
                finish();
                break;
            case HActionBar.FUNCTION_RIGHT_TEXT: // 保存按钮
                saveUserProperties();

                break;
            default:
                break;
        }
        return false;
    }

    private void loadBusinessCard() {
        // The advert lookup starts before the card is read. Its callback arrives later,
        // independent of the profile fields.
        fetchAdvertUrl();

        // The card is read from local storage for the current uid. The pairs below start equal, so
        // no field counts as changed yet.
        businessCard = userPropertyManager.getBusinessCardFromLocal(pesUserManager.getUid());
        if (businessCard != null) {
            originalName = businessCard.getName();
            currentName = originalName;
            originalGender = businessCard.getGender();
            currentGender = originalGender;
            originalBirthday = businessCard.getBirthday();
            currentBirthday = originalBirthday;
        }
    }

    private void initUserInfo() {
        // Injection must come first, because every view field used below is filled by it.
        ViewInjecter.inject(this);

        // 设置用户信息
        UserInfoDisplayer.DisplayParams displayParams = new UserInfoDisplayer.DisplayParamsBuilder(pesUserManager.getUid())
                .setAvatarView(avatarView)
                .setNameView(nameText)
                .setSexView(sexText)
                .setBirthdayView(birthdayText)
                .setAgeView(ageText)
                .setForceDownloadCardEnable(true)
                .apply();
        userInfoDisplayer.display(displayParams);
        getManager(PesUserManager.class).getRealNameAuthForBank(new OnResultListener<RealNameForBankInfo>() {
            @Override
            public void onResult(int i, RealNameForBankInfo realNameForBankInfo) {
                // A verified user sees a masked real name built by IdCardUtil.replaceSymbol.
                // Anyone else sees the "not certified" string.
                if (realNameForBankInfo.getIsRealName()){
                    realNameContentText.setText(IdCardUtil.replaceSymbol(realNameForBankInfo.getRealName(), 1, 0, "*"));
                }else {
                    realNameContentText.setText(getString(R.string.family_relationship_user_info_real_name_certification_no));
                }
            }
        });
    }

    private void bindClickListeners() {
        avatarLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        // the QR card, phone, password, patients and sign-out of the shared layout are the older ui.SettingPersonalInfoUI's
        for (int id : new int[]{R.id.setting_person_qrcodelayout, R.id.setting_person_phonelayout, R.id.setting_person_passwordlayout, R.id.setting_appointment_info, R.id.setting_personal_infoui_logoutbtn}) {
            findViewById(id).setVisibility(View.GONE);
        }
        HActionBar hActionBar = (HActionBar) findViewById(R.id.setting_person_actionbar);

        // Back and save taps on the action bar go to onActionBarClickListener.
        hActionBar.setOnActionBarClickListener(this);
    }

    private void showGenderDialog() {
        GenderDialog genderDialog = new GenderDialog(this);
        genderDialog.setOnCompleteChosenListener(new GenderDialog.OnCompleteChosenListener() {

            @Override
            public void onCompleteChosen(String text) {
                // Gender is coded 0 for male and 1 for female, matched against the localized
                // strings. Any other text changes nothing, but the scroll below still runs.
                if (text.equals(getString(R.string.sex_male))) {
                    currentGender = 0;
                    sexText.setText(getString(R.string.sex_male));
                    // The card is updated only when one was loaded. currentGender changes either
                    // way.
                    if (businessCard != null) businessCard.setGender((byte) 0);
                    // A gender choice is uploaded immediately.
                    saveUserProperties();
                }

                if (text.equals(getString(R.string.sex_female))) {
                    currentGender = 1;
                    sexText.setText(getString(R.string.sex_female));
                    if (businessCard != null) businessCard.setGender((byte) 1);
                    saveUserProperties();
                }
                // The scroll is posted rather than run directly, so it happens after the current
                // UI work finishes.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
        genderDialog.show();
    }

    private void showBirthdayPicker() {
        // 获取默认日期
        String date = currentBirthday + "";
        // Only an eight-digit value is split. For example, 19850312 gives year 1985, month 3, day
        // 12. A birthday of 0 becomes "0", so the picker keeps its previous values, or 1980/1/1.
        if (date.length() == 8) {
            pickerYear = Integer.valueOf(date.substring(0, 4));
            pickerMonth = Integer.valueOf(date.substring(4, 6));
            pickerDay = Integer.valueOf(date.substring(6));
        }

        final HealthDatePickerDialog birthdayDialog = new HealthDatePickerDialog(this);
        birthdayDialog.setDatePickerCancleBtnClickListener(new HealthDatePickerDialog.DatePickerCancleBtnClickListener() {

            @Override
            public void cancleButtonClicked(String text) {
                // Cancel discards the picked date by restoring currentBirthday from the original.
                // The text shown comes from the string passed below, which is the label's text
                // when the dialog opened.
                currentBirthday = originalBirthday;
                if (text == null || "".equals(text)) {
                    birthdayText.setText("");
                    ageText.setText("");
                } else {
                    birthdayText.setText(text);
                    // The text must be in yyyy/mm/dd form. For example, "1985/3/12" splits into
                    // 1985, 3 and 12 and is redisplayed as "1985/03/12".
                    String[] birthdaysplit = text.split("/");
                    pickerYear = Integer.parseInt(birthdaysplit[0]);
                    pickerMonth = Integer.parseInt(birthdaysplit[1]);
                    pickerDay = Integer.parseInt(birthdaysplit[2]);
                    birthdayText.setText(String.format(Locale.getDefault(), "%04d/%02d/%02d", pickerYear, pickerMonth, pickerDay));
                    // The age is worked out from the restored currentBirthday, not from the parsed
                    // text.
                    String ageStr = DateUtils.getAgeFromBirthday(SettingPersonalInfoUI.this,
                            DateUtils.dateFormatWithSlash(currentBirthday + ""));
                    ageText.setText(ageStr);
                }
            }
        }, birthdayText.getText().toString());
        birthdayDialog.setDatePickerSaveBtnClickListener(new HealthDatePickerDialog.DatePickerSaveBtnClickListener() {

            @Override
            public void saveButtonClicked() {
                // Saving uploads whatever date the change listener last stored in currentBirthday.
                saveUserProperties();
            }
        });

        DatePicker datePicker = birthdayDialog.getDatePicker();
        // Dates can be picked from 1900-01-01 up to today.
        datePicker.setStartDate(new DatePickerDate(1900, 1, 1));
        Calendar calendar = Calendar.getInstance();
        datePicker.setEndDate(new DatePickerDate(calendar));

        // 设置初始显示时间
        datePicker.setCurrentDate(new DatePickerDate(pickerYear, pickerMonth, pickerDay));

        datePicker.setOnDatePickerChangeListener(new DatePicker.OnDatePickerChangeListener() {

            @Override
            public void onDatePickerChange(DatePickerDate datePickerDate) {
                // Change events are ignored while the dialog is not showing, including any raised
                // before show() is called.
                if (birthdayDialog.isShowing()) {
                    pickerYear = datePickerDate.getYear();
                    pickerMonth = datePickerDate.getMonth();
                    pickerDay = datePickerDate.getDay();

                    birthdayText.setText(String.format(Locale.getDefault(), "%04d/%02d/%02d", pickerYear, pickerMonth, pickerDay));
                    // The picked parts are packed back into the yyyymmdd int. For example, 1985,
                    // 3, 12 becomes "19850312" and then 19850312.
                    currentBirthday = Integer.parseInt(String.format(Locale.getDefault(), "%04d%02d%02d", pickerYear, pickerMonth, pickerDay));

                    String ageStr = DateUtils.getAgeFromBirthday(SettingPersonalInfoUI.this,
                            DateUtils.dateFormatWithSlash(currentBirthday + ""));
                    ageText.setText(ageStr);
                }
            }
        });
        birthdayDialog.show();
        // This is called after show(), so the isShowing guard above lets the change through.
        datePicker.notifyDateChanged();

    }

    public void showAvatarDialog() {
        AvatarDialog avatarDialog = new AvatarDialog(this, R.style.avatardialogtheme);
        avatarDialog.setCanceledOnTouchOutside(true);
        avatarDialog.setOnAvatarDialogCameraItemClickListener(new AvatarDialog.OnAvatarDialogCameraItemClickListener() {
            @Override
            public void onAvatarDialogCameraItemClicked() {
                // The camera goes through the permission check, while the album opens directly
                // with code 2.
                requestCameraPermission();
            }
        });
        avatarDialog.setPhonePhotoDialogClickListener(new AvatarDialog.OnPhonePhotoDialogClickListener() {

            @Override
            public void OnPhonePhotoDialogClickListener() {
                AlbumUtils.openAlbum(SettingPersonalInfoUI.this, 2);
            }
        });
        avatarDialog.setOnAvatarDialogCancleListener(new AvatarDialog.OnAvatarDialogCancleListener() {
            @Override
            public void onAvatarDialogCancle() {

            }
        });
        avatarDialog.show();
        // Both calls come after show(), so they act on the dialog once it is displayed.
        avatarDialog.setTip("");
        avatarDialog.showPhonePhotoItem();
    }

    private Map<String, Object> collectChangedProperties() {
        Map<String, Object> changedPropertie = new HashMap<>();
        // avatarState is one more than the card's current avatar token, or 1 without a card. For
        // example, token 5 gives 6.
        if (avatarBitmap != null) {
            changedPropertie.put("avatarState", (businessCard == null ? 0 : businessCard.getAvatarToken()) + 1);
        }
        // currentName stays null without a stored business card or a nickname result.
        if (currentName != null && !currentName.equals(originalName)) {
            changedPropertie.put("name", currentName);
        }
        if (currentGender != originalGender) {
            changedPropertie.put("gender", currentGender);
        }
        if (currentBirthday != originalBirthday) {
            changedPropertie.put("birthday", currentBirthday);
        }
        return changedPropertie;
    }

    /**
     * 更新用户信息
     */
    private void saveUserProperties() {
        // Without a network, only a toast is shown. The edits stay in the current fields, so a
        // later save can still send them.
        if (!NetworkManager.hasNet()) {
            showToast(R.string.net_nonet_tip);
            return;
        }

        final Map<String, Object> map = collectChangedProperties();

        // When nothing differs, only the "no change" toast appears. This includes pressing save
        // after a dialog has already saved.
        if (map.size() != 0) {
            showUploadingDialog();

            // The avatar bitmap and currentGender are passed beside the map. The bitmap may be
            // null when the avatar has not changed.
            userPropertyManager.saveUserProperty(this, map, avatarBitmap, currentGender,
                    new UserPropertyManger.OnSaveUserPropertiesCallback() {
                        @Override
                        public void onSaveUserPropertiesStateChanged(int result) {
                            // The progress dialog is closed before either toast, on both success
                            // and failure.
                            dismissUploadingDialog();
                            if (result == 0) {
                                showToast(R.string.set_userpropeties_success);
                                // The originals advance only once the server has the change.
                                if (map.containsKey("gender")) originalGender = (Integer) map.get("gender");
                                if (map.containsKey("birthday")) originalBirthday = (Integer) map.get("birthday");
                            } else {
                                showToast(R.string.set_userpropeties_failed);
                            }
                        }
                    });
        } else {
            showToast(R.string.input_info_userpropertiessave_no_change);
        }
    }

    public void showUploadingDialog() {
        // A single dialog instance is reused, so repeated saves show the same dialog again.
        if (uploadingDialog == null) {
            uploadingDialog = CustomProgressDialog.createDialog(this);
        }
        uploadingDialog.show();
    }

    public void dismissUploadingDialog() {
        // The save callback can arrive after the screen is destroyed. In that case the dialog is
        // left alone.
        if (isActivityDestroyed()) {
            return;
        }
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.cancel();
        }
    }

     /**
      * There are three outcomes. If the permission is already granted, the camera opens at once.
      * If a rationale is due, the explanation dialog is shown first. Otherwise the permission is
      * requested directly.
      */
     private void requestCameraPermission() {
        // STEP 1：检查是否已经有该权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager
                .PERMISSION_GRANTED) {
            // STEP 2：检查是否显示有关该权限的说明
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_msg_camera);
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The request is made only after the user accepts the explanation.
                        // Dismissing the dialog leaves the permission unrequested.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                    }
                });
                builder.show();
            } else {
                // STEP 3：申请权限
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        } else {
            AlbumUtils.openCamera(this, REQUEST_CODE_CAMERA); // 拍照
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA: {
                // An empty grantResults array is treated the same as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_msg_camera_failed);
                } else {
                    AlbumUtils.openCamera(this, REQUEST_CODE_CAMERA);
                }
            }
        }

        // The superclass is still called after this handling, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
