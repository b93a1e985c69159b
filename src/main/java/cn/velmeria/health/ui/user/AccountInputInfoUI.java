/*
 * A four-step wizard that collects gender, height, weight and age from the user and then saves
 * them. Tapping a gender moves to the height panel; the previous and next buttons and the action
 * bar back function all call changeStep with the shared currentStep, and ruler callbacks write
 * into whichever value belongs to that step. On the last step the save runs as a chain: user
 * properties, then a height record, then a weight record, each started only from the previous
 * one's success callback. Any failure clears isSubmitting, dismisses the dialog and shows a toast,
 * and the hardware back key is consumed.
 */
package cn.velmeria.health.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.RulerView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 引导用户完善资料界面
 */
public class AccountInputInfoUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListener, RulerView.OnRulerValueChangeListener {

    private final String TAG = AccountInputInfoUI.class.getSimpleName();

    /**
     * 用户性别
     */
    public static final String TAG_USER_GENDER = "tag_user_gender";
    /**
     * 用户昵称
     */
    public static final String TAG_USER_NAME = "tag_user_name";

    private HActionBar actionBar;
    private TextView manTv;
    private TextView womanTv;
    private TextView heightValueTv;
    private RulerView heightRuler;
    private ImageView genderBodyImage;
    private TextView weightValueTv;
    private RulerView weightRuler;
    private ImageView genderBodyWeightImage;
    private TextView ageTv;
    private RulerView ageRuler;
    private ImageView genderBodyAgeImage;

    private LinearLayout genderLayout;
    private RelativeLayout otherLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout weightLayout;
    private RelativeLayout ageLayout;

    private Button preButton;
    private Button nextButton;

    /**
     * Holds one of the STEP_ constants; changeStep and onRulerValueChange both branch on it, so it
     * must be updated whenever the visible panel changes.
     */
    private int currentStep;
    /**
     * Stored as a yyyyMMdd integer produced by getBirthdayFromAge; the chosen age itself is not
     * kept.
     */
    private int birthday;
    /**
     * Kept as decimal strings and parsed only at upload (Integer.valueOf for height, Float.valueOf
     * for weight), so they must always hold plain numbers.
     */
    private String heightValue;
    private String weightValue;
    /**
     * 用户属性保存中对话框
     */
    private CustomProgressDialog uploadingDialog;

    /**
     * 选择性别步骤
     */
    private final int STEP_GENDER = 0;

    /**
     * 选择身高步骤
     */
    private final int STEP_HEIGHT = 1;

    /**
     * 选择体重步骤
     */
    private final int STEP_WEIGHT = 2;

    /**
     * 选择年龄步骤
     */
    private final int STEP_AGE = 3;

    /**
     * Neither manager is assigned in this class; both are read only through the
     * HApplication.Manager annotation.
     */
    @HApplication.Manager
    private UserPropertyManger userPropertyManager;
    @HApplication.Manager
    private MesureDataSaveManager measureDataSaveManager;

    /**
     * Starts at -1, is replaced in initViews by the intent extra (default -1), and becomes 0 for
     * male or 1 for female when a gender is tapped.
     */
    private byte gender = -1;
    /**
     * Blocks a second tap on the final next button from starting another save chain while one is
     * running; every failure path and the weight callback reset it.
     */
    private boolean isSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_input_info);

        initViews();
        bindListeners();
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.account_input_info_actionbar);
        manTv = (TextView) findViewById(R.id.activity_account_input_info_man_tv);
        womanTv = (TextView) findViewById(R.id.activity_account_input_info_woman_tv);
        heightValueTv = (TextView) findViewById(R.id.activity_account_input_info_height_value_tv);
        heightRuler = (RulerView) findViewById(R.id.activity_account_input_info_height_ruler_rv);
        genderBodyImage = (ImageView) findViewById(R.id.activity_account_input_info_gender_body_iv);
        weightValueTv = (TextView) findViewById(R.id.activity_account_input_info_weight_value_tv);
        weightRuler = (RulerView) findViewById(R.id.activity_account_input_info_weight_ruler_rv);
        genderBodyWeightImage = (ImageView) findViewById(R.id.activity_account_input_info_gender_body_weight_iv);
        ageTv = (TextView) findViewById(R.id.activity_account_input_info_age_tv);
        ageRuler = (RulerView) findViewById(R.id.activity_account_input_info_age_ruler_rv);
        genderBodyAgeImage = (ImageView) findViewById(R.id.activity_account_input_info_gender_body_age_iv);

        genderLayout = (LinearLayout) findViewById(R.id.activity_account_input_info_gender_ll);
        otherLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_other_rl);
        heightLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_height_rl);
        weightLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_weight_rl);
        ageLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_age_rl);

        preButton = (Button) findViewById(R.id.activity_account_input_info_pre_btn);
        nextButton = (Button) findViewById(R.id.activity_account_input_info_next_btn);

        // The texts and the stored values below use the same defaults, so saving without touching
        // any ruler still uploads what the user sees.
        currentStep = 0;
        heightValueTv.setText("165");
        weightValueTv.setText("50");
        ageTv.setText("25");

        heightValue = "165";
        weightValue = "50";

        // Gives birthday a value matching the displayed age of 25 even if the age ruler is never
        // moved.
        birthday = getBirthdayFromAge(25);

        // getIntExtra returns an int, which is narrowed to a byte here; a missing extra leaves -1.
        gender = (byte) getIntent().getIntExtra(TAG_USER_GENDER, -1);
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListener(this);
        manTv.setOnClickListener(this);
        womanTv.setOnClickListener(this);

        heightRuler.setOnRulerValueChangeListener(this);
        weightRuler.setOnRulerValueChangeListener(this);
        ageRuler.setOnRulerValueChangeListener(this);

        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Sets the step directly instead of going through changeStep, and adds the back function to
     * the action bar once the gender panel is left.
     */
    private void showHeightStep() {
        actionBar.addFunction(HActionBar.FUNCTION_BACK);
        genderLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.VISIBLE);
        heightLayout.setVisibility(View.VISIBLE);
        currentStep = STEP_HEIGHT;
    }

    /**
     * The parameter shadows the field: the switch reads the passed value while the branches write
     * this.currentStep. At STEP_GENDER both directions call finish().
     */
    private void changeStep(int currentStep, boolean isNextStep) {
        switch (currentStep) {
            case STEP_GENDER:
                finish();
                break;
            case STEP_HEIGHT:
                if (!isNextStep) {
                    genderLayout.setVisibility(View.VISIBLE);
                    otherLayout.setVisibility(View.GONE);
                    heightLayout.setVisibility(View.GONE);
                    this.currentStep = STEP_GENDER;
                } else {
                    heightLayout.setVisibility(View.GONE);
                    weightLayout.setVisibility(View.VISIBLE);
                    this.currentStep = STEP_WEIGHT;
                }
                break;
            case STEP_WEIGHT:
                if (!isNextStep) {
                    heightLayout.setVisibility(View.VISIBLE);
                    weightLayout.setVisibility(View.GONE);
                    this.currentStep = STEP_HEIGHT;
                } else {
                    weightLayout.setVisibility(View.GONE);
                    ageLayout.setVisibility(View.VISIBLE);
                    this.currentStep = STEP_AGE;
                    // The next button is relabelled only on entering the age step and restored
                    // when going back from it.
                    nextButton.setText(getString(R.string.input_info_start_physical));
                }
                break;
            case STEP_AGE:
                if (!isNextStep) {
                    weightLayout.setVisibility(View.VISIBLE);
                    ageLayout.setVisibility(View.GONE);
                    this.currentStep = STEP_WEIGHT;
                    nextButton.setText(getString(R.string.measure_next_step));
                } else {
                    /* 正在保存资料则不执行操作 */
                    if (!isSubmitting) {
                        isSubmitting = true;
                        showUploadingDialog();
                        saveUserProperties();
                    }
                }
                break;
        }
    }

    private void setBodyImage(int imageId) {
        genderBodyImage.setBackgroundResource(imageId);
        genderBodyWeightImage.setBackgroundResource(imageId);
        genderBodyAgeImage.setBackgroundResource(imageId);
    }

    private void saveUserProperties() {
        // Looks up the local business card for the current uid; a default name is added only when
        // the stored name is empty, so an existing name is not overwritten.
        int uid = getManager(PesUserManager.class).getPesUserInfo().getUid();
        BusinessCard user = userPropertyManager.getBusinessCardFromLocal(uid);
        Map<String, Object> map = new HashMap<>();
        map.put("birthday", birthday);
        if (TextUtils.isEmpty(user.getName())) {
            map.put("name", getString(R.string.fragment_mine_loged));
        }
        map.put("gender", gender);
        userPropertyManager.saveUserProperty(this, map, null, gender, new UserPropertyManger.OnSaveUserPropertiesCallback() {
            @Override
            public void onSaveUserPropertiesStateChanged(int action) {
                // Action 0 is treated as success and continues to the height upload; any other
                // value ends the chain here.
                if (action == 0) {
                    uploadHeightResult();
                } else {
                    isSubmitting = false;
                    dismissUploadingDialog();
                    showToast(R.string.input_info_userpropertiessave_faile_tip);
                }
            }
        });
    }

    private void uploadHeightResult() {
        // The height string is parsed to an Integer and stamped with the current time.
        measureDataSaveManager.uploadHeightMeasureResult(Integer.valueOf(heightValue), 0, System.currentTimeMillis(), new MesureDataSaveManager.IOnSaveHeightMesureResultCallback() {
            @Override
            public void onSaveHeightMesureResultStateChanged(int action, HeightInfo currentHeightInfo) {
                if (action == 0) {
                    // The weight upload starts only after the height record succeeded, keeping the
                    // three saves strictly in order.
                    uploadWeightResult();
                } else {
                    isSubmitting = false;
                    dismissUploadingDialog();
                    showToast(R.string.input_info_userpropertiessave_faile_tip);
                }
            }
        });
    }

    private void uploadWeightResult() {
        measureDataSaveManager.uploadWeightMeasureResult(Float.valueOf(weightValue), 0, System.currentTimeMillis(), new MesureDataSaveManager.IOnSaveWeightMesureResultCallback() {
            @Override
            public void onSaveWeightMesureResultStateChanged(int i, WeightInfo weightInfo) {
                if (i == 0) {
                    // On success an empty message 2 is sent, the activity finishes and the
                    // need-perfect-information flag is cleared.
                    MessageSender.sendEmptyMessage(2);
                    finish();
                    getManager(PesUserManager.class).setNeedPerfectInformation(false);
                } else {
                    showToast(R.string.input_info_userpropertiessave_faile_tip);
                }
                // Runs on both success and failure; dismissUploadingDialog itself returns early if
                // the activity is already destroyed.
                isSubmitting = false;
                dismissUploadingDialog();
            }

            @Override
            public void onSaveWeightMesureResultStateChanged(int i, WeightInfo weightInfo, BMIInfo bmiInfo, FatRateInfo fatRateInfo, MuscleRateInfo muscleRateInfo, BMRInfo bmrInfo, WaterInfo waterInfo, VisceralFatInfo visceralFatInfo, BoneInfo boneInfo, ProteinInfo proteinInfo) {

            }
        });
    }

    /**
     * Creates the dialog lazily on first use and reuses the same instance afterwards.
     */
    public void showUploadingDialog() {
        if (uploadingDialog == null) {
            uploadingDialog = CustomProgressDialog.createDialog(this);
        }
        uploadingDialog.show();
    }

    /**
     * 关闭保存中对话框
     */
    public void dismissUploadingDialog() {
        // Save callbacks can arrive after the activity is gone, so the dialog is left untouched in
        // that case.
        if (isActivityDestroyed()) {
            return;
        }
        if (uploadingDialog != null && uploadingDialog.isShowing()) {
            uploadingDialog.cancel();
        }
    }

    /**
     * 通过年龄计算生日，精确到天，格式为yyyyMMdd
     */
    private int getBirthdayFromAge(int age) {
        // Subtracts the age in whole years from today while keeping the month and day;
        // Calendar.add moves a day that doesn't exist in the target year, such as the 29th of
        // February, to the last valid day of that month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -age);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // Zero padding makes the string exactly eight digits in yyyyMMdd order before parsing, so
        // month 3 and day 5 become 03 and 05 instead of shortening the number.
        return Integer.parseInt(String.format("%04d%02d%02d", year, month, date));
    }

    /**
     * Gender taps set all three body images before the height step is shown; previous and next
     * pass the current step with the direction.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_account_input_info_man_tv:
                //male
                setBodyImage(R.drawable.ic_account_info_male_body);
                showHeightStep();
                gender = 0;
                break;
            case R.id.activity_account_input_info_woman_tv:
                //female
                setBodyImage(R.drawable.ic_account_info_female_body);
                showHeightStep();
                gender = 1;
                break;
            case R.id.activity_account_input_info_pre_btn:
                changeStep(currentStep, false);
                break;
            case R.id.activity_account_input_info_next_btn:
                changeStep(currentStep, true);
                break;
        }
    }

    /**
     * One listener serves all three rulers and routes by currentStep, not by which ruler fired; a
     * change during STEP_GENDER is ignored.
     */
    @Override
    public void onRulerValueChange(int value) {
        switch (currentStep) {
            case STEP_HEIGHT:
                heightValueTv.setText("" + value);
                // The text and the stored string are updated together so the uploaded value always
                // matches the display.
                heightValue = "" + value;
                break;
            case STEP_WEIGHT:
                weightValueTv.setText("" + value);
                weightValue = "" + value;
                break;
            case STEP_AGE:
                ageTv.setText("" + value);
                // The age is turned into a birthday at once, so only birthday reaches the saved
                // properties.
                birthday = getBirthdayFromAge(value);
                break;
        }
    }

    @Override
    public boolean onActionBarClickListener(int function) {
        // The action bar back function behaves like the previous button, and false is always
        // returned.
        if (function == HActionBar.FUNCTION_BACK) {
            changeStep(currentStep, false);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the wizard is left only through changeStep from
        // the gender step or after the weight record is saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /* 不允许返回键返回 */
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
