package cn.velmeria.health.ui;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * The Weibo sign-in a Weibo share goes through when its app is missing: the share goes on once
 * signed in; a failed or cancelled sign-in closes UmengShareEntryUI.
 */
class ShareAuthListener implements SocializeListeners.UMAuthListener {

	private final UmengShareEntryUI ui;

	ShareAuthListener(UmengShareEntryUI ui) {
		this.ui = ui;
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
	}

	@Override
	public void onError(Throwable error, SHARE_MEDIA platform) {
		ui.finish();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		ui.finish();
	}
}
