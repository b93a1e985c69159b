/*
 * Loads the user agreement page from HConfig.USER_AGREEMENT_URL into a WebView with JavaScript on
 * and a StatementWebViewClient holding this activity.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HConfig;

/*** 免责声明 */
public class StatementUI extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.statement_webview);
        webView.setWebViewClient(new StatementWebViewClient(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // gb2312 is the encoding used for the page when it does not declare its own charset.
        settings.setDefaultTextEncodingName("gb2312");
        webView.loadUrl(HConfig.USER_AGREEMENT_URL);
    }
}
