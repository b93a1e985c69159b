package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.DialogItem;

/**
 * The "male" row of the ask screen's sex dialog: the asker's sex becomes 1.
 */
class MaleDialogItem extends DialogItem {
	private final AskDoctorUI ui;

	MaleDialogItem(AskDoctorUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
		ui.sex = 1;
		ui.sexTv.setText(ui.getString(R.string.sex_male));
	}
}
