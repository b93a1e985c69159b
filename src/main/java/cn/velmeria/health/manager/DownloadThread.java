/*
 * Downloads on its own thread while a main-thread runnable copies VersionManager.downloadProgress
 * into the shared progress dialog; the static downloading flag controls how long that polling
 * lasts.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.app.HApplication;

/**
 * 下载新版本安装包，下载期间每半秒刷新进度框，完成后关闭进度框
 */
class DownloadThread extends Thread {

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (VersionManager.progressDialog != null) {
				VersionManager.progressDialog.setProgress(VersionManager.downloadProgress);
			}
			if (VersionManager.downloading) {
				// Re-posts itself every 500 ms and stops polling once downloading is false.
				VersionManager.mainHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public void run() {
		VersionManager.downloading = true;
		VersionManager.mainHandler.post(progressUpdater);
		// Runs synchronously on this thread, so the dismiss below is posted only after it returns.
		VersionManager.getRemoteFile(HApplication.getAppApplicationContext());
		VersionManager.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (VersionManager.progressDialog != null && VersionManager.progressDialog.isShowing()) {
					VersionManager.progressDialog.dismiss();
				}
			}
		});
	}
}
