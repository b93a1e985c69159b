package cn.velmeria.health.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.manager.UserVIPManager;

/**
 * Account information screen: when the VIP information changes ("com.health.action.reload.vip.info"),
 * it is queried again and the privileges are shown anew.
 */
class VipInfoReloadReceiver extends BroadcastReceiver {
	private final AccountInformationUI ui;

	VipInfoReloadReceiver(AccountInformationUI ui) {
		this.ui = ui;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		UserVIPManager.getInstance().queryVIPInfo(ui);
	}
}
