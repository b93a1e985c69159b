/*
 * Opens a province platform's web page inside this screen, first asking a requester for the URL
 * that belongs to a province number. startActivity shows a blocking progress dialog and runs the
 * request. On result 0 it passes the returned URL to startActivityAsWeb, which launches this
 * activity with a "url" extra. onCreate reads that extra, injects the views, sets up the WebView
 * and loads the page. The page title then fills the action bar, load progress drives a horizontal
 * bar, and back presses walk the page history before closing the screen.
 */
package cn.velmeria.health.ui.home.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.manager.registration.ProvincePlatformIndexRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.HorizontalProgressBar;

/**
 * 省平台首页
 */
public class ProvincePlatformIndexUI extends BaseActivity {

    @FindViewById(R.id.action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.progress_view)
    private HorizontalProgressBar progressBar;
    @FindViewById(R.id.web_view)
    private WebView webView;
    private String url;

    /**
     * 点击进入省平台，需要通过该方法
     *
     * @param activity {@link BaseActivity}
     */
    public static void startActivity(BaseActivity activity, String provinceNo) {
        // 需要访问接口获取对应url
        activity.showIndeterminateProgressDialog();
        new ProvincePlatformIndexRequester(provinceNo, new OnResultListener() {
            @Override
            public void onResult(int result, Object json) {
                // The cast assumes the requester delivers the URL as a String, so any other
                // payload type fails here with a ClassCastException.
                handleResult(result, (String) json);
            }
            public void handleResult(int result, String url) {
                // The dialog is dismissed before branching, so it closes whether the lookup
                // succeeded or failed.
                activity.dismissIndeterminateProgressDialog();
                if(result == 0){
                    startActivityAsWeb(activity, url);
                }else{
                    activity.showToast(R.string.net_error);
                }
            }
        }).execute();
    }

    /**
     * Callers that already hold a URL can use this directly and skip the province lookup.
     */
    public static void startActivityAsWeb(BaseActivity activity, String url) {
        Intent intent = new Intent(activity, ProvincePlatformIndexUI.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_platform_index);

        String url = getIntent().getStringExtra("url");
        // Injection must run before initWebView, because the annotated fields stay null until it
        // fills them.
        ViewInjecter.inject(this);
        initWebView();
        logDebug("----> onCreate() " + url);
        webView.loadUrl(url);
    }

    private void logDebug(String msg) {
        System.out.println(msg);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // The bar starts hidden, and onProgressChanged shows it again once a load reports progress
        // below 100.
        progressBar.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logDebug("----> onPageStarted() " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                logDebug("----> onPageFinished() " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logDebug("----> shouldOverrideUrlLoading() " + url);
                // Returning the default result leaves every link to load inside this same WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The action bar title follows whatever title the loaded page reports.
                actionBar.setTitleText(title);
            }

            @Override
            public void onCloseWindow(WebView view) {
                super.onCloseWindow(view);
                logDebug("----> onCloseWindow()");
                // If a page closes its window through script, the whole activity closes with it.
                finish();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                logDebug("----> onProgressChanged() " + newProgress);
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Progress is clamped to at least 5 so a load that has just started still shows a
                // sliver: 2 displays as 5, while 40 stays 40.
                progressBar.setProgress(newProgress > 5 ? newProgress : 5);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and only leaves the activity when no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
