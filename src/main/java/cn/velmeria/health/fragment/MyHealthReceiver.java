package cn.velmeria.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.preference.HealthPreferences;

/**
 * The my-health page's broadcasts: a changed avatar is shown again; a changed count of unread
 * doctor replies shows or hides the new-reply badge.
 */
class MyHealthReceiver extends BroadcastReceiver {
	private final MyHealthFragment fragment;

	MyHealthReceiver(MyHealthFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.health.action.reload.avatar".equals(action)) {
			fragment.displayUserAvatar();
		} else if ("com.health.action.action.update.new.reply.num".equals(action) && fragment.newReplyBadge != null) {
			int unread = HealthPreferences.getIntValue("new_doctor_reply_unread_count_"
					+ HMasterManager.getInstance().getMasterInfo().getUserId(), 0);
			fragment.newReplyBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
