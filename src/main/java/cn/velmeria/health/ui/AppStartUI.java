/*
 * Launch screen that first checks the app's package name. It then either waits 1.5 seconds and
 * routes the user, or starts the HManager service if the app has not started yet. Routing happens
 * in handleMessage on WHAT_ENTER_MAINUI: a first launch goes to the guide pages. Later launches go
 * to the tab host, or to the profile wizard for a non-guest without a named profile.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.tab.TabHostAct;

/**
 * 欢迎页面
 */
public class AppStartUI extends BaseActivity {
	private final String TAG = AppStartUI.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 校验包名
		if (!isPackageNameValid()) {
			finish();
			return;
		}
		// 注册消息
		registerStartMessage();
		startMainFlow();
	}

	private boolean isPackageNameValid() {
		// The name is joined from pieces and compared with the running package. Any other package
		// closes the screen before anything else runs.
		StringBuilder builder = new StringBuilder().append("cn.").append("velmeria.").append("health");
		return getPackageName().equals(builder.toString());
	}

	private final int WHAT_ENTER_MAINUI = 0;

	private void registerStartMessage() {
		// Registered before startMainFlow, which may post this message.
		registMessage(WHAT_ENTER_MAINUI);
	}

	private void startMainFlow() {
		if (MemoryDataManager.isAppStarted()) {
			getHandler().sendEmptyMessageDelayed(WHAT_ENTER_MAINUI, 1500);
		} else {
			// On this path only the service is started, and no message is posted here.
			startService(new Intent(this, HManager.class));
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case WHAT_ENTER_MAINUI:
			Intent intent;

			// 第一次启动本应用，则跳转到指导页面
			if (HealthPreferences.getBooleanValue("app_is_fristin", true)) {
				intent = new Intent(this, GuidePageUI.class);
				startActivity(intent);
				finish();
				HealthPreferences.setBooleanValue("app_is_fristin", false);
			} else {
				// 当前用户是否完善过资料
				BusinessCard userBusinessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(
						PesLoginManager.getInstance().getUid());
				// Guests skip the profile check. A card counts as complete unless its name is
				// exactly empty, so a null name also counts as complete because "".equals(null) is
				// false.
				if (PesLoginManager.getInstance().isGuest() || (userBusinessCard != null && !"".equals(userBusinessCard.getName()))) {
					intent = new Intent(this, TabHostAct.class);
				} else {
					intent = new Intent(this, AccountInputInfoUI.class);
				}
				// The launch extras are forwarded to the next screen with the same defaults.
				intent.putExtra("isNoticeLaunch", getIntent().getBooleanExtra("isNoticeLaunch", false));
				intent.putExtra("recordType", getIntent().getIntExtra("recordType", -1));
				intent.putExtra("deviceType", getIntent().getIntExtra("deviceType", -1));
				startActivity(intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

}
