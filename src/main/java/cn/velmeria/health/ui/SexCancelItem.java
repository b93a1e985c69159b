package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.DialogItem;

/**
 * The cancel row of the personal info sex dialog: nothing changes.
 */
class SexCancelItem extends DialogItem {
	private final SettingPersonalInfoUI ui;

	SexCancelItem(SettingPersonalInfoUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
	}
}
