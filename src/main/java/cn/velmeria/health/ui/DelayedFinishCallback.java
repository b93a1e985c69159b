package cn.velmeria.health.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Closes UmengShareEntryUI when its delayed message arrives (back from WeChat with no answer).
 */
class DelayedFinishCallback implements Handler.Callback {

	private final UmengShareEntryUI ui;

	DelayedFinishCallback(UmengShareEntryUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean handleMessage(Message msg) {
		ui.finish();
		return true;
	}
}
