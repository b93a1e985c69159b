/*
 * Shows the VIP membership page. It queries the user's VIP status once on create and sets the
 * title and tip text from the answer. Tapping the health card row opens HealthCardUI, and the
 * privilege heading is pinned at the top once the scroll view passes the content block. The scroll
 * listener is attached in initViews, but the threshold it compares against is only measured when
 * the window gains focus.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.TopAdsorbentScrollView;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.UserVIPManager;

/**
 * 成为VIP会员
 */
public class BecomeVIPUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner, TopAdsorbentScrollView.OnScrollListener, UserVIPManager.OnQueryVIPInfoCallback{

	private HActionBar actionBar;

	private RelativeLayout healthCardLayout;
	private TopAdsorbentScrollView scrollView;
	
	private TextView privilegeText;
	private TextView tipsText;
	LinearLayout topContainer;
	LinearLayout bottomContainer;
	RelativeLayout contentLayout;
	
	/**
	 * Scroll offset in pixels at which the privilege text moves to the top container; it stays 0
	 * until the first focus gain, so before then every y of 0 or more counts as past it.
	 */
	private int scrollThreshold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_vip);
        
        initViews();
        loadVipInfo();
        bindListeners();
	}

	private void initViews() {
		healthCardLayout = (RelativeLayout) findViewById(R.id.activity_health_card_layout);
		
		privilegeText = (TextView) findViewById(R.id.privilege_introduced_text);
		scrollView = (TopAdsorbentScrollView)findViewById(R.id.become_vip_scrollView);
		topContainer = (LinearLayout) findViewById(R.id.topText1);
		bottomContainer = (LinearLayout) findViewById(R.id.toptext2);
		
		contentLayout = (RelativeLayout) findViewById(R.id.become_vip_rlayout);
		
		tipsText = (TextView) findViewById(R.id.activity_account_information_become_text_tips);
	
		actionBar = (HActionBar) findViewById(R.id.become_vip_actionbar);
		scrollView.setOnScrollListener(this);
	}
	
	private void loadVipInfo() {
		UserVIPManager.getInstance().queryVIPInfo(this);
	}
	
	private void bindListeners(){
		healthCardLayout.setOnClickListener(this);
		actionBar.setOnActionBarClickListerner(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.activity_health_card_layout:
			intent = new Intent(BecomeVIPUI.this, HealthCardUI.class);
			break;
		default:
			break;
		}
		
		if(intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// By the time the window gains focus the views are laid out, so getBottom gives a real
			// position.
			scrollThreshold = contentLayout.getBottom();
		}
	}

	@Override
	public void onScroll(int y) {
		// The parent checks make repeated scroll events on the same side do nothing; the text is
		// only removed and re-added when y crosses the threshold.
		if (y >= scrollThreshold) {
			if (privilegeText.getParent() != topContainer) {
				bottomContainer.removeView(privilegeText);
				topContainer.addView(privilegeText);
			}
		} else {
			if (privilegeText.getParent() != bottomContainer) {
				topContainer.removeView(privilegeText);
				bottomContainer.addView(privilegeText);
			}
		}

	}

	@Override
	public void OnQueryVIPInfoChange(UserVIPInfo vipInfo) {
		// Only a non-null info whose getIsVIP() is 0 selects the renew strings; null info and
		// every other value select the become-VIP strings.
		if(vipInfo != null && vipInfo.getIsVIP() == 0){
			actionBar.setTitleText(getResources().getString(R.string.me_upgrade_vip_renew));
			tipsText.setText(getResources().getString(R.string.set_method_renew_vip));
		} else {
			actionBar.setTitleText(getResources().getString(R.string.me_be_become_vip));
			tipsText.setText(getResources().getString(R.string.set_method_become_vip));
		}
	}

	@Override
	public boolean onActionBarClickListener(int what) {
		switch (what) {
		case HActionBar.FUNCTION_BACK:
			finish();
			break;

		default:
			break;
		}
		// Returns false for every function, back included.
		return false;
	}
}
