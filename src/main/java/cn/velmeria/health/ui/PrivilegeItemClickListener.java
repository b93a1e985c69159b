package cn.velmeria.health.ui;

import android.content.Intent;
import android.view.View;

import cn.velmeria.health.entity.PrivilegeItem;

/**
 * A privilege row on the account information screen: tapping it clears the row's "new" mark and
 * opens the VIP page that describes the privileges.
 */
class PrivilegeItemClickListener implements View.OnClickListener {
	private final AccountInformationUI ui;
	private final PrivilegeItem item;
	private final int tag;

	PrivilegeItemClickListener(AccountInformationUI ui, PrivilegeItem item, int tag) {
		this.ui = ui;
		this.item = item;
		this.tag = tag;
	}

	@Override
	public void onClick(View v) {
		if (tag < ui.statusIcons.size()) {
			ui.statusIcons.get(tag).setVisibility(View.GONE);
		}
		ui.startActivity(new Intent(ui, BecomeVIPUI.class));
	}
}
