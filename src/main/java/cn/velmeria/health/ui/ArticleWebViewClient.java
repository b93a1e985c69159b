/*
 * Link clicks load in the same web view, and the page start and finish events show and hide the
 * progress line.
 */
package cn.velmeria.health.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ShareBrowserUI's page client: links open inside the screen, and the progress line shows while a
 * page loads.
 */
class ArticleWebViewClient extends WebViewClient {

	private final ShareBrowserUI ui;

	ArticleWebViewClient(ShareBrowserUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading in this view and returning true keeps navigation inside the screen, not in
		// another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The progress bar may be null, so it is only touched when set.
		if (ui.progressBar != null) {
			ui.progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (ui.progressBar != null) {
			ui.progressBar.setVisibility(View.GONE);
		}
	}
}
