/*
 * When a broadcast with the login-request action arrives, copies the stored master account's PES
 * address and port into HManager; other actions do nothing.
 */
package cn.velmeria.health.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.util.log.Loger;

public class LoginRequestBroadcastReceiver extends BroadcastReceiver {
	private final String tag=LoginRequestBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Loger.log(tag, tag + "->" + "onReceive()->action:" + intent.getAction());
		if (intent.getAction().equals("com.health.action.action.request_login")) {
			HMaster hMaster=HMasterManager.getInstance().getMasterInfo();
			// No stored master info means the PES settings are left as they were.
			if(hMaster!=null){
				HManager.setPesInfo(hMaster.getPesIp(), hMaster.getPesPort());
			}
		}		
	}
}
