package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.DialogItem;

/**
 * The "female" row of the personal info sex dialog: the gender becomes 1 and is saved.
 */
class FemaleSexItem extends DialogItem {
	private final SettingPersonalInfoUI ui;

	FemaleSexItem(SettingPersonalInfoUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
		ui.gender = 1;
		ui.sexTextView.setText(ui.getString(R.string.sex_female));
		if (ui.businessCard != null) ui.businessCard.setGender((byte) 1);
		ui.saveChanges();
	}
}
