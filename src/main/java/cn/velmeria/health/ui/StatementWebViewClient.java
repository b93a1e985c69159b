package cn.velmeria.health.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the statement page inside the statement screen's web view.
 */
class StatementWebViewClient extends WebViewClient {
    private final StatementUI ui;

    StatementWebViewClient(StatementUI ui) {
        this.ui = ui;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
