/*
 * Shows one health report chosen by an integer enter type from the launching intent; the type
 * picks both the action bar title and the fragment put into the frame. Both lookups share the same
 * case set (1 to 5, 7 to 12, 14 to 17), so a new type must be added to both. The fragment is
 * marked as a single report and sends its more-depth taps back here, where guests are sent to log
 * in and others open DepthReportUI.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.fragment.BMIFragment;
import cn.velmeria.health.fragment.BasicMetabolismFragment;
import cn.velmeria.health.fragment.BloodGlucoseFragment;
import cn.velmeria.health.fragment.BloodPressureFragment;
import cn.velmeria.health.fragment.BoneFragment;
import cn.velmeria.health.fragment.FMRateFragment;
import cn.velmeria.health.fragment.HeartRateFragment;
import cn.velmeria.health.fragment.HeightFragment;
import cn.velmeria.health.fragment.ProteinFragment;
import cn.velmeria.health.fragment.SleepFragment;
import cn.velmeria.health.fragment.StepCountFragment;
import cn.velmeria.health.fragment.VisceralFatFragment;
import cn.velmeria.health.fragment.WaterFragment;
import cn.velmeria.health.fragment.WeightFragment;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.util.ActivitySwitcher;

/**
 * 单项报告界面
 */
public class SingleDepthReportUI extends BaseActivity implements MoreDepthBtnClickListener {

    private final String TAG = SingleDepthReportUI.class.getSimpleName();
    /**
     * Key under which callers put the int enter type; a missing value reads as -1.
     */
    public static final String EXTRA_KEY_ENTER_TYPE = "cn.velmeria.health.ui.extra_key_enter_type";
    private HActionBar actionBar;
    private int enterType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_depth_report);
        readEnterType();
        initActionBarAndFragment();
    }

    private void readEnterType() {
        // finish() does not stop onCreate, so with -1 initActionBarAndFragment still runs, getting
        // title 0 and no fragment.
        enterType = getIntent().getIntExtra(EXTRA_KEY_ENTER_TYPE, -1);
        if (enterType == -1) finish();
    }

    private void initActionBarAndFragment() {
        actionBar = (HActionBar) findViewById(R.id.activity_single_depth_report_actionbar);
        // The title is set before the fragment is added; both read enterType, so readEnterType
        // must run first.
        actionBar.setTitleText(getTitleRes());

        FragmentManager FM = getSupportFragmentManager();
        FragmentTransaction FT = FM.beginTransaction();
        BaseFragment fragment = createFragment();
        // A type with no case, such as 6 or 13, yields null, so the transaction is committed empty
        // and the frame stays blank.
        if (fragment != null) {
            FT.add(R.id.activity_single_depth_report_frame, fragment);
        }
        // commitAllowingStateLoss commits even after the activity state has been saved, accepting
        // that this add may be lost on restore.
        FT.commitAllowingStateLoss();
    }

    private int getTitleRes() {
        // 0 is returned for any type without a case.
        int titleRes = 0;
        switch (enterType) {
            case 1:
                titleRes = R.string.myhealth_briereport_name_bloodpressure;
                break;
            case 2:
                titleRes = R.string.myhealth_briereport_name_height;
                break;
            case 3:
                titleRes = R.string.myhealth_briereport_name_weight;
                break;
            case 4:
                titleRes = R.string.myhealth_briereport_name_heartrate;
                break;
            case 5:
                titleRes = R.string.myhealth_briereport_name_bloodglucose;
                break;
            case 7:
                titleRes = R.string.myhealth_briereport_name_bmr;
                break;
            case 8:
                titleRes = R.string.myhealth_briereport_name_water;
                break;
            case 9:
                titleRes = R.string.myhealth_briereport_name_visceralfat;
                break;
            case 10:
                titleRes = R.string.myhealth_briereport_name_bmi;
                break;
            case 11:
                titleRes = R.string.myhealth_briereport_name_step;
                break;
            case 12:
                titleRes = R.string.myhealth_briereport_name_sleep;
                break;
            case 14:
                titleRes = R.string.myhealth_briereport_name_musclerate_deep;
                break;
            case 15:
                titleRes = R.string.myhealth_briereport_name_fatrate_deep;
                break;
            case 16:
                titleRes = R.string.myhealth_briereport_name_bone_mass;
                break;
            case 17:
                titleRes = R.string.myhealth_briereport_name_protein;
                break;
            default:
                break;
        }
        return titleRes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private BaseFragment createFragment() {
        BaseFragment fragment = null;
        switch (enterType) {
            case 1:
                fragment = new BloodPressureFragment();
                break;
            case 2:
                fragment = new HeightFragment();
                break;
            case 3:
                fragment = new WeightFragment();
                break;
            case 4:
                fragment = new HeartRateFragment();
                break;
            case 5:
                fragment = new BloodGlucoseFragment();
                break;
            case 7:
                fragment = new BasicMetabolismFragment();
                break;
            case 8:
                fragment = new WaterFragment();
                break;
            case 9:
                fragment = new VisceralFatFragment();
                break;
            case 10:
                fragment = new BMIFragment();
                break;
            case 11:
                fragment = new StepCountFragment();
                break;
            case 12:
                fragment = new SleepFragment();
                break;
            // 14 and 15 share FMRateFragment but get different titles; for example, type 15 shows
            // the fat rate title over an FMRateFragment, and 14 shows the muscle rate title.
            case 14:
            case 15:
                fragment = new FMRateFragment();
                break;
            case 16:
                fragment = new BoneFragment();
                break;
            case 17:
                fragment = new ProteinFragment();
                break;
            default:
                break;
        }
        // Each created fragment reports its more-depth button to this activity and is flagged as a
        // single report.
        if (fragment != null) {
            fragment.setMoreDepthBtnClickListener(this);
            fragment.setIsSingleReport(true);
        }
        return fragment;
    }

    @Override
    public void onMoreDepthBtnClicked(int enterType) {
        boolean isGuest = PesLoginManager.getInstance().getPesUserInfo().isGuest();
        if (isGuest) {
            ActivitySwitcher.triggerLogin(this, -1);
        } else {
            Intent intent = new Intent(getActivity(), DepthReportUI.class);
            startActivity(intent);
        }
    }
}
