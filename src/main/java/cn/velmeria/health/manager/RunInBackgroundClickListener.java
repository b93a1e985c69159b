/*
 * The click only dismisses the dialog it came from; it starts and stops nothing itself.
 */
package cn.velmeria.health.manager;

import android.content.DialogInterface;

/**
 * “后台下载”：关闭进度框，下载继续
 */
class RunInBackgroundClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
