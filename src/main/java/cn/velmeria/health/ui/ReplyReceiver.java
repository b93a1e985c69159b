package cn.velmeria.health.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.manager.UserVIPManager;

/**
 * The ask result screen: a VIP change reads the VIP information again; a doctor's reply records
 * the replied topic, so the advanced ask is refused for it.
 */
class ReplyReceiver extends BroadcastReceiver {
	private final AddTopicSuccessUI ui;

	ReplyReceiver(AddTopicSuccessUI ui) {
		this.ui = ui;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.health.action.reload.vip.info".equals(intent.getAction())) {
			UserVIPManager.getInstance().queryVIPInfo(ui);
		} else if ("com.health.action.action.new.doctor.reply".equals(intent.getAction())) {
			ui.repliedTopicId = intent.getIntExtra("askId", -1);
		}
	}
}
