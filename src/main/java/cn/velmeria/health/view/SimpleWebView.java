package cn.velmeria.health.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

/**
 * WebView used by the browser screens: it loads a page, follows links in place (through the
 * change listener when one is set) and reports the page title.
 */
public class SimpleWebView extends WebView {

    /**
     * The name under which addJavascriptInterface exposes its object to the page's scripts.
     */
    public static final String JS_INTERFACE_NAME = "android";

    private OnTitleChange onTitleChange;
    private WebViewChangeListener webViewChangeListener;

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setUseWideViewPort(false);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new SimpleWebViewClient());
        setWebChromeClient(new SimpleChromeClient());
    }

    public void setOnTitleChange(OnTitleChange onTitleChange) {
        this.onTitleChange = onTitleChange;
    }

    public void setWebViewChangeListener(WebViewChangeListener listener) {
        this.webViewChangeListener = listener;
    }

    /**
     * Loads the url; an empty url loads nothing and is reported to the change listener.
     */
    public void loadWebUrl(String url) {
        boolean isEmpty = TextUtils.isEmpty(url);
        if (webViewChangeListener != null) {
            webViewChangeListener.urlIsEmpty(isEmpty);
        }
        if (!isEmpty) {
            loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setIsOpenJs(boolean isOpenJs) {
        getSettings().setJavaScriptEnabled(isOpenJs);
    }

    /**
     * Exposes object to the page's scripts as {@link #JS_INTERFACE_NAME}; scripts are turned on
     * for that.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object) {
        setIsOpenJs(true);
        addJavascriptInterface(object, JS_INTERFACE_NAME);
    }

    public boolean judgeWebViewIsGoBack() {
        return canGoBack();
    }

    public boolean judgeWebViewCanGoForward() {
        return canGoForward();
    }

    public void getGoBack() {
        goBack();
    }

    public void setGoForward() {
        goForward();
    }

    public void setReload() {
        reload();
    }

    /**
     * Calls a WebView method without arguments by name (onPause / onResume follow the activity).
     */
    public void setCallHiddenWebViewMethod(String methodName) {
        try {
            Method method = WebView.class.getMethod(methodName);
            method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class SimpleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (webViewChangeListener != null) {
                webViewChangeListener.urlAndViewChange(view, url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webViewChangeListener != null) {
                webViewChangeListener.titleChange(view.getTitle());
            }
        }
    }

    private class SimpleChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (onTitleChange != null) {
                onTitleChange.onTitleChange(title);
            }
        }
    }

    public interface OnTitleChange {
        void onTitleChange(String title);
    }

    public interface WebViewChangeListener {
        void titleChange(String title);

        void urlIsEmpty(boolean isEmpty);

        void urlAndViewChange(WebView view, String url);
    }
}
