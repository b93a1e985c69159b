/*
 * Provides a template screen for an inquiry's details. onCreate inflates the shared layout and
 * binds the annotated view fields. It then calls setListener, setDocInfo, setInquiryInfo and
 * addSubView in that order, so subclasses fill data into views that already exist and already have
 * listeners. Clicks on four views and on the action bar's right text go to empty protected hooks
 * that subclasses override. The evaluate button's look follows evaluation results reported through
 * videoDoctorManager; that listener is registered in setListener and removed in onDestroy.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.av.OnEvaluateResultListener;
import cn.velmeria.health.manager.av.VideoDoctorManager;
import cn.velmeria.health.manager.av.doctor.GZDoctorManager;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

public class BaseInquiryDetailUI extends BaseActivity {
    /**
     * Protected key string for subclasses; nothing in this class reads it.
     */
    protected static final String KEY_INQUIRY_INFO = "key_inquiry_info";

    @HApplication.Manager
    PesUserManager pesUserManager;

    /**
     * Must be non-null by the time onCreate reaches setListener, which registers the evaluation
     * listener on it, and still set in onDestroy for the removal.
     */
    @HApplication.Manager
    VideoDoctorManager videoDoctorManager;

    @HApplication.Manager
    GZDoctorManager gzDoctorManager;

    /**
     * These view fields stay unset until ViewInjecter.inject runs in onCreate, so no code may
     * touch them before that call.
     */
    @FindViewById(R.id.inquiry_detail_header)
    HActionBar actionBar;

    @FindViewById(R.id.doctor_avatar)
    AsyncImageView doctorAvatar;

    @FindViewById(R.id.name)
    TextView nameText;

    @FindViewById(R.id.job)
    TextView jobText;

    @FindViewById(R.id.inquiry_time)
    TextView inquiryTimeText;

    @FindViewById(R.id.inquiry_time_length)
    TextView inquiryTimeLengthText;

    @FindViewById(R.id.inquiry_delete_record)
    TextView deleteRecordBtn;

    @FindViewById(R.id.inquiry_first_diagnosi)
    TextView firstDiagnosisText;

    @FindViewById(R.id.inquiry_health_suggestion_title)
    TextView healthSuggestionTitle;

    @FindViewById(R.id.inquiry_health_suggestion_container)
    LinearLayout healthSuggestionContainer;

    @FindViewById(R.id.to_evaluate_btn)
    TextView evaluateBtn;

    @FindViewById(R.id.inquiry_health_suggestion_lin)
    LinearLayout healthSuggestionLayout;

    @FindViewById(R.id.hospital)
    TextView hospitalText;

    @FindViewById(R.id.pay_money_much)
    TextView payMoneyText;

    @FindViewById(R.id.pay_state)
    TextView payStateText;

    @FindViewById(R.id.inquiry_patient_container)
    RelativeLayout patientContainer;

    @FindViewById(R.id.inquiry_patient_name)
    TextView patientNameText;

    @FindViewById(R.id.inquiry_refund_state)
    TextView refundStateText;

    @FindViewById(R.id.pay_state_container) LinearLayout payStateContainer;

    @FindViewById(R.id.inquiry_number)
    TextView inquiryNumberText;

    @FindViewById(R.id.inquiry)
    TextView replayInquiryBtn;

    @FindViewById(R.id.inquiry_ended_layout)
    LinearLayout inquiryEndedLayout;

    //问诊单详情里的会员信息栏
    @FindViewById(R.id.vip_info)
    LinearLayout vipInfoContainer;
    @FindViewById(R.id.now_price)
    TextView vipCostText;
    @FindViewById(R.id.original_price)
    TextView originalPriceText;
    @FindViewById(R.id.vip_des)
    TextView vipDesText;
    /**
     * The member-info views, including this button, get no click listener in setListener, so a
     * subclass that needs clicks on them must attach its own.
     */
    @FindViewById(R.id.vip_registration)
    TextView vipRegistrationBtn;

    /**
     * Only the right-text function reaches setOnActionBarRightClick, and that path returns false;
     * every other function returns true without calling any hook.
     */
    private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int function) {
            // 2 is the right button of the action bar
            if (function != HActionBar.FUNCTION_RIGHT_TEXT) {
                return true;
            }
            setOnActionBarRightClick();
            return false;
        }
    };

    /**
     * A valid value of 0 marks the evaluation as done and disables the button; any other value
     * re-enables it with the to-evaluate text.
     */
    private OnEvaluateResultListener evaluateResultListener = new OnEvaluateResultListener() {
        @Override
        public void onEvaluateResultChange(int valid, String evaluate) {
            if (valid == 0) {
                setEvaluateFinished();
            } else {
                setEvaluateNo();
            }
        }
    };

    /**
     * Dispatches by view id to the matching hook; an id other than the four registered in
     * setListener falls through with no action.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.inquiry_delete_record:
                    setOnDeleteInquiryRecordClick();
                    break;
                case R.id.inquiry:
                    setOnInquiryAgainClick();
                    break;
                case R.id.doctor_avatar:
                    setOnClickAvatar();
                    break;
                case R.id.to_evaluate_btn:
                    setOnToEvaluateClick();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_detail);
        // Injection must come before setListener and the data hooks, because they all dereference
        // the injected view fields.
        ViewInjecter.inject(this);
        // Listeners are set before data is bound, so hook code can assume click routing is already
        // in place.
        setListener();
        setDocInfo();
        setInquiryInfo();
        addSubView();
    }

    protected void addSubView() {
    }

    protected void setInquiryInfo() {
    }

    protected void setDocInfo() {
    }

    //子类可以用此方法进行监听的设置
    protected void setListener() {
        // Overrides must call super, because this registration is paired with the removal in
        // onDestroy; without it the evaluate button never reacts to results.
        videoDoctorManager.addEvaluateResultListener(evaluateResultListener);

        actionBar.setOnActionBarClickListener(actionBarClickListener);
        replayInquiryBtn.setOnClickListener(viewClickListener);
        deleteRecordBtn.setOnClickListener(viewClickListener);
        evaluateBtn.setOnClickListener(viewClickListener);
        doctorAvatar.setOnClickListener(viewClickListener);
    }

    protected void setOnActionBarRightClick() {
    }

    protected void setOnInquiryAgainClick() {
    }

    protected void setOnDeleteInquiryRecordClick() {
    }

    protected void setOnClickAvatar() {
    }

    protected void setOnToEvaluateClick() {

    }

    /**
     * Restores the enabled, orange to-evaluate state, the reverse of setEvaluateFinished, which
     * greys the button out and disables it.
     */
    protected void setEvaluateNo() {
        evaluateBtn.setBackgroundResource(R.drawable.bg_inquiry_evaluate_btn_click);
        evaluateBtn.setTextColor(Color.parseColor("#ec9000"));
        evaluateBtn.setText(getContext().getString(R.string.inquiry_to_evaluate));
        evaluateBtn.setEnabled(true);

    }

    protected void setEvaluateFinished() {
        evaluateBtn.setBackgroundResource(R.drawable.bg_inquiry_evaluate_btn_unclick);
        evaluateBtn.setTextColor(Color.parseColor("#c4c7cc"));
        evaluateBtn.setText(getContext().getString(R.string.inquiry_yet_evaluate));
        evaluateBtn.setEnabled(false);

    }

    /**
     * The color is applied as a plain background color, which replaces any drawable background
     * from the layout.
     */
    protected void setReplayInquiryBtn(int color, String strName) {
        replayInquiryBtn.setBackgroundColor(color);
        replayInquiryBtn.setText(strName);
    }

    /**
     * Both drawables must be non-null. setCompoundDrawables draws them with their current bounds,
     * so each first gets bounds of its minimum width and height; without that step they may draw
     * with empty bounds and not appear.
     */
    protected void setSubViewTitleProperty(Drawable drawableLeft, Drawable drawableRight, String title) {
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        healthSuggestionTitle.setCompoundDrawables(drawableLeft, null, drawableRight, null);
        healthSuggestionTitle.setText(title);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener before super.onDestroy stops later evaluation results from
        // reaching this activity's views after it is destroyed.
        videoDoctorManager.removeEvaluateResultListener(evaluateResultListener);
        super.onDestroy();
    }
}
