package cn.velmeria.health.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The ask tab's broadcasts: a changed avatar is shown again; a new doctor reply count shows the
 * new-reply badge while it is above 0.
 */
class AskDoctorReceiver extends BroadcastReceiver {
	private final AskDoctorFragment fragment;

	AskDoctorReceiver(AskDoctorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.health.action.reload.avatar".equals(action)) {
			fragment.displayUserAvatar();
		} else if ("com.health.action.action.update.new.reply.num".equals(action)) {
			if (fragment.newReplyBadge != null) {
				fragment.newReplyBadge.setVisibility(intent.getIntExtra("unread_num", 0) > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}
}
