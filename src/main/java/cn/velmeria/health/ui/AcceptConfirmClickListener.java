package cn.velmeria.health.ui;

import android.content.DialogInterface;

/** "Accept" in the accept dialog: the reply at the index is accepted. */
class AcceptConfirmClickListener implements DialogInterface.OnClickListener {
	private final TopicDetailUI ui;
	private final int index;

	AcceptConfirmClickListener(TopicDetailUI ui, int index) {
		this.ui = ui;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ui.appraiseReply(index);
	}
}
