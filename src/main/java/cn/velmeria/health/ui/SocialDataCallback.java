package cn.velmeria.health.ui;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * The signed-in user's profile for UmengSocialAuthUI: name, gender and avatar join the user id in
 * the bundle that goes back to the caller under USER_BUNDLE; no profile closes with
 * RESULT_CANCELED.
 */
class SocialDataCallback implements SocializeListeners.UMDataListener {

	private final UmengSocialAuthUI ui;

	SocialDataCallback(UmengSocialAuthUI ui) {
		this.ui = ui;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(int status, Map<String, Object> info) {
		if (status == SocializeListeners.STATUS_OK && info != null) {
			ui.userBundle.putString(UmengSocialAuthUI.USER_NAME, ui.getUserName(info));
			ui.userBundle.putInt(UmengSocialAuthUI.USER_GENDER, ui.getGender(info));
			ui.userBundle.putString(UmengSocialAuthUI.USER_AVATAR_URL, ui.getAvatarUrl(info));
			Intent data = new Intent();
			data.putExtra(UmengSocialAuthUI.USER_BUNDLE, ui.userBundle);
			ui.setResult(Activity.RESULT_OK, data);
		} else {
			ui.setResult(Activity.RESULT_CANCELED);
		}
		ui.finish();
	}
}
