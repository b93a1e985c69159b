package cn.velmeria.health.ui;

import android.content.DialogInterface;

/** "I see" in the no-accepts-left dialog closes it. */
class AcceptNoticeClickListener implements DialogInterface.OnClickListener {
	private final TopicDetailUI ui;

	AcceptNoticeClickListener(TopicDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
