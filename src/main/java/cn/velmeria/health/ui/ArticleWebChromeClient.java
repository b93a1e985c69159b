/*
 * The web view reports loading progress here, and the screen's progress line mirrors it.
 */
package cn.velmeria.health.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * ShareBrowserUI's chrome client: the progress line follows the page's loading progress.
 */
class ArticleWebChromeClient extends WebChromeClient {

	private final ShareBrowserUI ui;

	ArticleWebChromeClient(ShareBrowserUI ui) {
		this.ui = ui;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The screen's progress bar can be null, and then nothing is drawn.
		if (ui.progressBar == null) {
			return;
		}
		ui.progressBar.setProgress(newProgress);
		// Progress 40 shows the line at 40; 100 hides it.
		ui.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
