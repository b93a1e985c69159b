package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.DialogItem;

/**
 * Sex dialog item "cancel": closes the dialog and changes nothing.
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
