package cn.velmeria.health.ui;

import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.DialogItem;

/**
 * BrowserUI's "copy link" action: puts the page's address on the clipboard.
 */
class CopyLinkItem extends DialogItem {

	private final BrowserUI ui;

	CopyLinkItem(BrowserUI ui, int textId, int viewId) {
		super(textId, viewId);
		this.ui = ui;
	}

	@Override
	public void onClick() {
		ui.clipboardManager.setText(ui.url);
		Toast.makeText(ui, ui.getString(R.string.linkcopyed), Toast.LENGTH_SHORT).show();
	}
}
