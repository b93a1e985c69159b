package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.UserCollectionManager;

/**
 * ShareBrowserUI's answer to removing its article from the collection: 0 marks it not collected.
 */
class DeleteCollectCallback implements UserCollectionManager.OnCollectCallback {

	private final ShareBrowserUI ui;

	DeleteCollectCallback(ShareBrowserUI ui) {
		this.ui = ui;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret == 0) {
			ui.collected = false;
			ui.collectButton.setSelected(false);
			ui.showToast(R.string.cancle_collect_success);
		} else {
			ui.showToast(R.string.cancle_collect_fail);
		}
	}
}
