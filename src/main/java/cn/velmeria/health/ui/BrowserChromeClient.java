package cn.velmeria.health.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * BrowserUI's chrome client: the top bar shows the loading progress, and a browser opened without
 * a title takes the page's own title.
 */
class BrowserChromeClient extends WebChromeClient {

	private final BrowserUI ui;

	BrowserChromeClient(BrowserUI ui) {
		this.ui = ui;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (ui.loadingBar == null) {
			return;
		}
		ui.loadingBar.setProgress(newProgress);
		ui.loadingBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (ui.title.equals("") && title != null) {
			ui.actionBar.setTitleText(title);
		}
	}
}
