package cn.velmeria.health.ui;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * UmengSocialAuthUI's sign-in: once signed in, the platform's user id is kept and the user's
 * profile is asked for (SocialDataCallback answers); a failed or cancelled sign-in closes the
 * screen with RESULT_CANCELED.
 */
class SocialAuthCallback implements SocializeListeners.UMAuthListener {

	private final UmengSocialAuthUI ui;

	SocialAuthCallback(UmengSocialAuthUI ui) {
		this.ui = ui;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
		ui.waitingForAuth = true;
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
		ui.userBundle = new Bundle();
		if (value != null) {
			ui.userBundle.putString(UmengSocialAuthUI.USER_ID, value.getString("uid"));
		}
		ui.mController.getPlatformInfo(ui, platform, ui.dataListener);
	}

	@Override
	public void onError(Throwable error, SHARE_MEDIA platform) {
		ui.setResult(Activity.RESULT_CANCELED);
		ui.finish();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		ui.setResult(Activity.RESULT_CANCELED);
		ui.finish();
	}
}
