/*
 * The collect result always closes the progress dialog first, then a toast reports success or
 * failure.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.UserCollectionManager;

/**
 * ShareBrowserUI's answer to collecting its article: 0 marks it collected.
 */
class ShareBrowserCollectCallback implements UserCollectionManager.OnCollectCallback {

	private final ShareBrowserUI ui;

	ShareBrowserCollectCallback(ShareBrowserUI ui) {
		this.ui = ui;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		ui.dismissIndeterminateProgressDialog();
		if (ret == 0) {
			// Only success sets the flag and selects the button; on failure both keep their
			// earlier state.
			ui.collected = true;
			ui.collectButton.setSelected(true);
			ui.showToast(R.string.collect_success);
		} else {
			ui.showToast(R.string.collect_fail);
		}
	}
}
