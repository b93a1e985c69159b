/*
 * Shows the report for one health metric, chosen by an int code passed in the launching intent.
 * onCreate reads the code and closes the activity when it is missing. Otherwise the code sets the
 * action bar title and picks which report fragment is added to the frame. The fragment calls back
 * into this activity when its more-depth button is tapped, and the activity then sends the user
 * either to login or to DepthReportUI.
 */
package cn.velmeria.health.ui.old;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.model.MoreDepthBtnClickListener;
import cn.velmeria.health.manager.account.PesUserManager;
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
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.customView.HActionBar;

public class SingleDepthReportUI extends BaseActivity implements MoreDepthBtnClickListener {

    private final String TAG = SingleDepthReportUI.class.getSimpleName();

    /**
     * Intent extra key for the int metric code. The code selects both the title and the fragment;
     * the codes handled are 1 to 5, 7 to 12 and 14 to 17.
     */
    public static final String EXTRA_KEY_ENTER_TYPE = "cn.velmeria.health.ui.extra_key_enter_type";

    /**
     * Metric code read from the launching intent, or -1 when the extra is absent.
     */
    private int enterType;
    private HActionBar actionBar;
    /**
     * Not assigned in this class, but read in onMoreDepthBtnClicked without a null check, so it
     * must be set by the time the fragment's button fires.
     */
    @HApplication.Manager
    private PesUserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_depth_report);
        // finish() only marks the activity to close and does not end onCreate, so this early
        // return is what keeps initViews from running with the -1 code.
        if (!readEnterType()) return;
        initViews();
    }

    private boolean readEnterType() {
        Intent intent = getIntent();
        // -1 is the sentinel for a missing extra, so a caller that explicitly passes -1 is
        // rejected the same way.
        enterType = intent.getIntExtra(EXTRA_KEY_ENTER_TYPE, -1);
        if (enterType == -1) {
            finish();
            return false;
        }
        return true;
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_single_depth_report_actionbar);
        // The title and the fragment are both derived from enterType, so they always describe the
        // same metric.
        actionBar.setTitleText(getTitleResId());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_single_depth_report_frame, createFragment());
        // commitAllowingStateLoss commits even after the activity's state has been saved, where
        // commit would throw IllegalStateException; the cost is that this add may not be kept in
        // the saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Maps the metric code to a string resource for the action bar. Codes 14 and 15 get different
     * titles even though createFragment gives both the same fragment class. An unlisted code such
     * as 6 or 13 falls back to app_name.
     */
    private int getTitleResId() {
        int resId;
        switch (enterType) {
            case 1:
                resId = R.string.myhealth_briereport_name_bloodpressure;
                break;
            case 2:
                resId = R.string.myhealth_briereport_name_height;
                break;
            case 3:
                resId = R.string.myhealth_briereport_name_weight;
                break;
            case 4:
                resId = R.string.myhealth_briereport_name_heartrate;
                break;
            case 5:
                resId = R.string.myhealth_briereport_name_bloodglucose;
                break;
            case 7:
                resId = R.string.myhealth_briereport_name_bmr;
                break;
            case 8:
                resId = R.string.myhealth_briereport_name_water;
                break;
            case 9:
                resId = R.string.myhealth_briereport_name_visceralfat;
                break;
            case 10:
                resId = R.string.myhealth_briereport_name_bmi;
                break;
            case 11:
                resId = R.string.myhealth_briereport_name_step;
                break;
            case 12:
                resId = R.string.myhealth_briereport_name_sleep;
                break;
            case 14:
                resId = R.string.myhealth_briereport_name_musclerate_deep;
                break;
            case 15:
                resId = R.string.myhealth_briereport_name_fatrate_deep;
                break;
            case 16:
                resId = R.string.myhealth_briereport_name_bone_mass;
                break;
            case 17:
                resId = R.string.myhealth_briereport_name_protein;
                break;
            default:
                resId = R.string.app_name;
                break;
        }
        return resId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the report fragment for the current code and returns null for any code with no case.
     * Each non-null fragment is put in single-report mode and given this activity as its
     * more-depth listener, which routes its button to onMoreDepthBtnClicked.
     */
    private BaseFragment createFragment() {
        BaseFragment fragment = null;
        switch (enterType) {
            case 7:
                fragment = new BasicMetabolismFragment();
                break;
            case 5:
                fragment = new BloodGlucoseFragment();
                break;
            case 1:
                fragment = new BloodPressureFragment();
                break;
            case 4:
                fragment = new HeartRateFragment();
                break;
            case 3:
                fragment = new WeightFragment();
                break;
            case 8:
                fragment = new WaterFragment();
                break;
            case 9:
                fragment = new VisceralFatFragment();
                break;
            case 11:
                fragment = new StepCountFragment();
                break;
            case 12:
                fragment = new SleepFragment();
                break;
            case 2:
                fragment = new HeightFragment();
                break;
            case 14:
            case 15:
                fragment = new FMRateFragment();
                break;
            case 10:
                fragment = new BMIFragment();
                break;
            case 16:
                fragment = new BoneFragment();
                break;
            case 17:
                fragment = new ProteinFragment();
                break;
        }
        if (fragment != null) {
            fragment.setMoreDepthBtnClickListener(this);
            fragment.setIsSingleReport(true);
        }
        return fragment;
    }

    @Override
    public void onMoreDepthBtnClicked(int type) {
        if (userManager.isNeedLogin()) {
            ActivitySwitcher.triggerLogin(SingleDepthReportUI.this, -1);
        } else {
            Intent intent = new Intent(getActivity(), DepthReportUI.class);
            startActivity(intent);
        }
    }
}
