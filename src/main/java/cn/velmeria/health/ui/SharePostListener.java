package cn.velmeria.health.ui;

import cn.velmeria.health.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * UmengShareEntryUI's share: once started, the platform app has been left for (so coming back to a
 * WeChat share closes the screen); when it ends, the outcome is shown and the screen closes.
 */
class SharePostListener implements SocializeListeners.SnsPostListener {

	private final UmengShareEntryUI ui;

	SharePostListener(UmengShareEntryUI ui) {
		this.ui = ui;
	}

	@Override
	public void onStart() {
		ui.awaitingReturn = true;
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int status) {
		if (status == SocializeListeners.STATUS_OK) {
			ui.showToast(R.string.share_successful);
		} else if (status == SocializeListeners.STATUS_CANCELLED) {
			ui.showToast(R.string.share_cancel_text);
		} else {
			ui.showToast(R.string.miss_title_or_content_share_tip);
		}
		ui.finish();
	}
}
