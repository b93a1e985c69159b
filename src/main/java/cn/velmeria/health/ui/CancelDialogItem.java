package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.DialogItem;

/**
 * The cancel row of the ask screen's sex dialog: nothing changes.
 */
class CancelDialogItem extends DialogItem {
	private final AskDoctorUI ui;

	CancelDialogItem(AskDoctorUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
	}
}
