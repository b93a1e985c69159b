package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.DialogItem;

/**
 * Sex dialog item "male" (gender 0): shown at once and saved.
 */
class MaleSexItem extends DialogItem {
	private final SettingPersonalInfoUI ui;

	MaleSexItem(SettingPersonalInfoUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
		ui.gender = 0;
		ui.sexTextView.setText(R.string.sex_male);
		ui.saveChanges();
	}
}
