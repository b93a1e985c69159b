/*
 * Click handler of the update prompt: it clears the shared showing flag, dismisses the prompt, and
 * compares free external storage with the package size before either giving up or starting the
 * download dialog.
 */
package cn.velmeria.health.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import cn.velmeria.health.R;

/**
 * “下载并安装”：存储空间够安装包大小时开始下载（显示下载进度框）
 */
class DownloadInstallClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final long size;
	private final VersionManager.IonCancleClick ioncancleclick;

	DownloadInstallClickListener(Context context, long size, VersionManager.IonCancleClick ioncancleclick) {
		this.context = context;
		this.size = size;
		this.ioncancleclick = ioncancleclick;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cleared before the space check, so both the no-space path and the download path leave
		// the flag false.
		MemoryDataManager.setShowingUpdateDialog(false);
		dialog.dismiss();
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// For example, 40 MB free against a 50 MB package stops here with a toast and the cancel
		// hook.
		if (statFs.getAvailableBytes() < size) {
			Toast.makeText(context, R.string.sdcard_no_space, Toast.LENGTH_SHORT).show();
			if (ioncancleclick != null) {
				ioncancleclick.onCancleClick();
			}
			return;
		}
		VersionManager.startDialog(context, ioncancleclick);
	}
}
