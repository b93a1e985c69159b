package cn.velmeria.health.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.manager.UserVIPManager;

/**
 * Account information and topic detail screens: when the VIP information changes
 * ("com.health.action.reload.vip.info"), it is queried again and the screen shows it anew.
 */
class VipInfoReloadReceiver extends BroadcastReceiver {
	private final UserVIPManager.OnQueryVIPInfoCallback ui;

	VipInfoReloadReceiver(UserVIPManager.OnQueryVIPInfoCallback ui) {
		this.ui = ui;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UserVIPManager.getInstance().queryVIPInfo(ui);
	}
}
