package cn.velmeria.health.ui;

import android.content.DialogInterface;

import cn.velmeria.health.entity.RecentLoginAccount;
import cn.velmeria.health.manager.account.RecentLoginAccountManager;

/**
 * Confirms deleting a recent account: the record is removed, and the fields are cleared when they
 * showed that account.
 */
class DeleteAccountListener implements DialogInterface.OnClickListener {
	private final AccountLoginUI ui;
	private final int position;

	DeleteAccountListener(AccountLoginUI ui, int position) {
		this.ui = ui;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RecentLoginAccount account = ui.recentAccounts.remove(position);
		RecentLoginAccountManager.getInstance().deleteRecentLoginAccount(account.getAccount());
		String shown = ui.phoneEdit.getText().toString().trim();
		if (shown.equals(account.getPhoneNum().replace("+86", ""))) {
			ui.phoneEdit.setText("");
			ui.passwordEdit.setText("");
		}
		dialog.dismiss();
	}
}
