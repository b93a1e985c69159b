/*
 * Confirm handler: it closes the dialog, signs out through the main tab screen, then opens login
 * from that screen.
 */
package cn.velmeria.health.ui;

import android.content.DialogInterface;

import cn.velmeria.health.util.ActivitySwitcher;

/**
 * 重复登录 / 认证失败提示的确认：退出当前账号并转到登录
 */
class DialogConfirmListener implements DialogInterface.OnClickListener {
	private final TabMainUI tabMainUI;

	DialogConfirmListener(TabMainUI tabMainUI) {
		this.tabMainUI = tabMainUI;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		tabMainUI.logout();
		// This runs only after logout has been called, and the -1 is passed as given.
		ActivitySwitcher.triggerLogin(tabMainUI, -1);
	}
}
