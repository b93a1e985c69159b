/*
 * Reads the update notes, checksum and package size from VersionManager on the running thread. It
 * stores them only when the notes have exactly two entries and the size is positive, and posts
 * code 0 or -1 to the callback on VersionManager's main handler.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.preference.VersionInfoPreferences;
import cn.velmeria.health.util.IRequestCallback;

import java.util.List;

/**
 * 读取新版本的更新说明、MD5（版本 xml）和安装包大小，存入 VersionInfoPreferences，完成后在主线程回调
 */
class VersionInitTask implements Runnable {
	/**
	 * Must not be null, because run calls it without a check.
	 */
	private final IRequestCallback<Void> callback;

	VersionInitTask(IRequestCallback<Void> callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		List<String> updateInfo = VersionManager.getUpdateInfo();
		long size = VersionManager.getFileSize();
		final int code;
		if (updateInfo.size() == 2 && size > 0) {
			VersionInfoPreferences.setNewVersion(VersionManager.getLatestVersion());
			VersionInfoPreferences.setFeature(updateInfo.get(0));
			VersionInfoPreferences.setMd5(updateInfo.get(1));
			VersionInfoPreferences.setSize(size);
			code = 0;
		} else {
			code = -1;
		}
		VersionManager.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onRequestFinish(code, null);
			}
		});
	}
}
