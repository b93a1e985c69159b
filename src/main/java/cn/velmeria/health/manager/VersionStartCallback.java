/*
 * Opens the new version prompt with the stored cancel listener only when the request finished with
 * code 0; any other code shows nothing.
 */
package cn.velmeria.health.manager;

import android.content.Context;

import cn.velmeria.health.util.IRequestCallback;

/**
 * 版本信息读取完成后弹出新版本提示
 */
class VersionStartCallback implements IRequestCallback<Void> {
	private final Context context;
	private final VersionManager.IonCancleClick ioncancleclick;

	VersionStartCallback(Context context, VersionManager.IonCancleClick ioncancleclick) {
		this.context = context;
		this.ioncancleclick = ioncancleclick;
	}

	@Override
	public void onRequestFinish(int code, Void result) {
		if (code == 0) {
			VersionManager.openNewVersionPrompt(context, ioncancleclick);
		}
	}
}
