package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.DialogItem;

/**
 * The "female" row of the ask screen's sex dialog: the asker's sex becomes 2.
 */
class FemaleDialogItem extends DialogItem {
	private final AskDoctorUI ui;

	FemaleDialogItem(AskDoctorUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
		ui.sex = 2;
		ui.sexTv.setText(ui.getString(R.string.sex_female));
	}
}
