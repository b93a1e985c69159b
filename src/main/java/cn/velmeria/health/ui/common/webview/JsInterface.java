package cn.velmeria.health.ui.common.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The object the share browser's pages reach from their scripts: it tells a page which article
 * it shows.
 */
public class JsInterface {

    private String articleId = "";

    public JsInterface(Context context) {
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @JavascriptInterface
    public String getArticleId() {
        return articleId;
    }
}
