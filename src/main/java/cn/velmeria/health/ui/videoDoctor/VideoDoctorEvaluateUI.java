/*
 * Collects a star rating and optional written advice about a video consultation and sends them
 * through VideoDoctorManager. The doctor and the inquiry id arrive as intent extras, and initData
 * shows the doctor's avatar, name and position and sets the advice counter to 0. A TextWatcher
 * keeps the counter in step with the typed text. Tapping the edit box scrolls the form, and
 * tapping the root layout hides the keyboard. The action bar's right text button submits, but only
 * when the rating is at least one whole star.
 */
package cn.velmeria.health.ui.videoDoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;

public class VideoDoctorEvaluateUI extends SystemBarTintActivity implements HActionBar.OnActionBarClickListerner{

	/**
	 * Package-visible because the static AdviceEditClickListener reaches it through its activity
	 * reference.
	 */
	ScrollView scrollView;

    private HActionBar actionBar;
    private AsyncImageView doctorAvatar;
    private TextView doctorNameView;
    private TextView doctorPositionView;
    private RatingBar ratingBar;
    EditText adviceEdit;
   TextView adviceSizeView;
    private RelativeLayout rootLayout;

    private VideoDoctorInfo doctorInfo;
    private String inquiryId;

    /**
     * The doctor goes under "KEY_INFO" and the inquiry id under "KEY_ID". initData reads both with
     * getSerializableExtra, which also works for the id because String is Serializable.
     */
    public static void startActivity(Context context, String id, VideoDoctorInfo info){
        Intent mIntent = new Intent();
        mIntent.setClass(context, VideoDoctorEvaluateUI.class);
        mIntent.putExtra("KEY_INFO", info);
        mIntent.putExtra("KEY_ID", id);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_evaluate);
        
        initViews();
        initData();
        initListeners();
    }
    
    private void initViews(){
    	actionBar = (HActionBar) findViewById(R.id.activity_service_evaluate_actionbar);
    	doctorAvatar = (AsyncImageView) findViewById(R.id.activity_service_evaluate_doctor_aiv);
    	doctorNameView = (TextView) findViewById(R.id.activity_service_evaluate_doctor_name_tv); 
    	doctorPositionView = (TextView) findViewById(R.id.activity_service_evaluate_doctor_position_tv);
    	ratingBar = (RatingBar) findViewById(R.id.activity_service_evaluate_evaluated_state_rb);
    	adviceEdit = (EditText) findViewById(R.id.activity_service_evaluate_evaluated_advice_et);
    	adviceSizeView = (TextView) findViewById(R.id.activity_service_evaluate_evaluated_advice_size_tv);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_service_evaluate_rl);
        scrollView = (ScrollView) findView(R.id.activity_service_evaluate_scrollview);
    }
    
    private void initData() {
        // doctorInfo is used below without a null check, so every launch must supply "KEY_INFO".
        doctorInfo = (VideoDoctorInfo) getIntent().getSerializableExtra("KEY_INFO");
        inquiryId = (String) getIntent().getSerializableExtra("KEY_ID");
        VideoDoctorManager.getInstances().showdVideoDoctorAvatar(getContext(), doctorAvatar, doctorInfo.getAvatarUrl());
        doctorNameView.setText(doctorInfo.getName());
        doctorPositionView.setText(doctorInfo.getBelong() + " , " + doctorInfo.getJob());

        // The counter text comes from formatting the service_evaluate_advice_size string with a
        // length, starting here at 0.
        adviceSizeView.setText(String.format(getResources().getString(R.string.service_evaluate_advice_size), 0));
    }

    private void initListeners(){
    	actionBar.setOnActionBarClickListerner(this);
    	adviceEdit.addTextChangedListener(adviceWatcher);
    	adviceEdit.setOnClickListener(new AdviceEditClickListener(this));
        rootLayout.setOnClickListener(new RootLayoutClickListener(this));
    }
    
    private TextWatcher adviceWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Counts the raw text, spaces included, while getAdviceText trims before sending; for
			// example "  ok " shows 5 but sends "ok".
			adviceSizeView.setText(String.format(getResources().getString(R.string.service_evaluate_advice_size), s.toString().length()));
		}
	};

    /**
     * A static nested class that keeps an explicit activity reference instead of capturing the
     * outer instance.
     */
    static class AdviceEditClickListener implements View.OnClickListener{
        private VideoDoctorEvaluateUI ui;
        AdviceEditClickListener(VideoDoctorEvaluateUI ui){
            this.ui = ui;
        }
        @Override
        public void onClick(View v) {
            // scrollTo moves to the absolute y offset of 200 pixels, not by 200, so repeated taps
            // leave the form at the same place.
            ui.scrollView.scrollTo(0,200);
        }
    }

    static class RootLayoutClickListener implements View.OnClickListener{
        private VideoDoctorEvaluateUI ui;
        RootLayoutClickListener(VideoDoctorEvaluateUI ui){
            this.ui = ui;
        }
        @Override
        public void onClick(View v) {
            // Taps on the background call the activity's hideInputMethodManager.
            ui.hideInputMethodManager();
        }
    }

    private String getAdviceText(){
    	// Trimmed, so advice made only of spaces is sent as an empty string.
    	return adviceEdit.getText().toString().trim();
    }
    
    private int getScore(){
    	// The float rating is cast to int, which truncates: 3.5 becomes 3, and anything below 1.0
    	// becomes 0, which checkScoreNotNull rejects.
    	return (int)ratingBar.getRating();
    }
    
    private int getDoctorId(){
		return doctorInfo.getId();
	}
    
	@Override
	public boolean onActionBarClickListener(int function) {
		boolean unhandled = false;
    	switch (function) {
		case HActionBar.FUNCTION_BACK:
			unhandled = true;
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:
    		if(checkScoreNotNull()){
    			showIndeterminateProgressDialog(R.string.service_evaluate_advice_ing);
    			// Sends the trimmed advice, inquiry id, whole-number score and doctor id after
    			// showing a progress dialog. AddCommentCallback is built on this activity to
    			// handle the reply.
    			VideoDoctorManager.getInstances().addForDoctorComment(getAdviceText(), inquiryId,getScore(), getDoctorId(),
                       new AddCommentCallback(this));
    		}
		}
		return unhandled;
	}


	/**
	 * Returns false and shows a toast when the truncated score is 0, so no request is sent.
	 */
	private boolean checkScoreNotNull() {
		boolean isTrue = true;
		if(getScore() == 0){
			showToast(R.string.service_evaluate_score_can_not_null);
			isTrue = false;
		}
		return isTrue;
	}
}
