package cn.velmeria.health.ui;

import android.content.Intent;
import android.net.Uri;

import cn.velmeria.health.dialog.DialogItem;

/**
 * BrowserUI's "open in browser" action: hands the page being shown to the phone's browser.
 */
class OpenInBrowserItem extends DialogItem {

	private final BrowserUI ui;

	OpenInBrowserItem(BrowserUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
		try {
			ui.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ui.url)));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
