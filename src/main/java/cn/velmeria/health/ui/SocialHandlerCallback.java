package cn.velmeria.health.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Closes UmengSocialAuthUI when message 0 arrives (back from WeChat with no answer).
 */
class SocialHandlerCallback implements Handler.Callback {

	private final UmengSocialAuthUI ui;

	SocialHandlerCallback(UmengSocialAuthUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {
			ui.finish();
		}
		return true;
	}
}
