package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.DialogItem;

/**
 * The "male" row of the personal info sex dialog: the gender becomes 0 and is saved.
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
		ui.sexTextView.setText(ui.getString(R.string.sex_male));
		if (ui.businessCard != null) ui.businessCard.setGender((byte) 0);
		ui.saveChanges();
	}
}
