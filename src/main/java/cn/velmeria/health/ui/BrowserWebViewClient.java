package cn.velmeria.health.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * BrowserUI's page client: links open inside the browser, the top loading bar shows while a page
 * loads, and the back/forward buttons follow the history once it has loaded.
 */
class BrowserWebViewClient extends WebViewClient {

	private final BrowserUI ui;

	BrowserWebViewClient(BrowserUI ui) {
		this.ui = ui;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		ui.url = url;
		if (ui.loadingBar != null) {
			ui.loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (ui.loadingBar != null) {
			ui.loadingBar.setVisibility(View.GONE);
		}
		ui.updateNavButtons();
	}
}
