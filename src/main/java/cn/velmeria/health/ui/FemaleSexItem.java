package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.DialogItem;

/**
 * Sex dialog item "female" (gender 1): shown at once and saved.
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
		ui.sexTextView.setText(R.string.sex_female);
		ui.saveChanges();
	}
}
