package cn.velmeria.health.view.appointment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.util.ActivitySwitcher;

/**
 * The "ask a doctor" button of the registration screens: a tap opens a picture-text inquiry
 * (MsgInterviewUI, as its startActivity(Context, InquiryFrom) opens it) that names where it came
 * from, or the sign-in when nobody is signed in. init gives it the application and the inquiry
 * source; unInit lets them go.
 */
public class RegistrationInquiryView extends TextView implements View.OnClickListener {

    private static final Class<?> INTERVIEW_UI = cn.velmeria.health.ui.msg.MsgInterviewUI.class;
    /** MsgInterviewUI.KEY_INQUIRY_TYPE and its TYPE_TX_IMG_INQUIRY. */
    private static final String KEY_INQUIRY_TYPE = "key_inquiry_type";
    private static final int TYPE_TX_IMG_INQUIRY = 0;

    private HApplication application;
    private InquiryFrom inquiryFrom;

    public RegistrationInquiryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.registration_inquiry_view_text);
        setOnClickListener(this);
    }

    public void init(HApplication application, InquiryFrom inquiryFrom) {
        this.application = application;
        this.inquiryFrom = inquiryFrom;
    }

    public void unInit() {
        application = null;
        inquiryFrom = null;
    }

    /** Slides the button in from the right edge. */
    public void startEnterAnimation() {
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (application == null) {
            return;
        }
        if (application.getManager(PesUserManager.class).isNeedLogin()) {
            ActivitySwitcher.triggerLogin(getContext(), -1);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getContext(), INTERVIEW_UI);
        intent.putExtra("inquiry_from", inquiryFrom);
        intent.putExtra(KEY_INQUIRY_TYPE, TYPE_TX_IMG_INQUIRY);
        getContext().startActivity(intent);
    }
}
