package cn.velmeria.health.ui;

import android.content.DialogInterface;

/** "Cancel" in the accept dialog: the dialog closes and nothing is accepted. */
class AcceptCancelClickListener implements DialogInterface.OnClickListener {
	private final TopicDetailUI ui;

	AcceptCancelClickListener(TopicDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
