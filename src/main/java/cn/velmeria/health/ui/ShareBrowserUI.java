/*
 * Shows a web page in an embedded browser, with back, share and optional collect buttons. onCreate
 * runs a fixed order: read the extras, fill user placeholders into the URL, bind views and browser
 * settings, attach click handlers, then load; each step relies on fields the earlier ones set. The
 * collect button works only when a KnowledgeItemInfo extra is passed, and guests are sent to log
 * in instead. Lifecycle overrides pause, resume and tear down the WebView along with the activity.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Method;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.dialog.ArticleShareDialog;
import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.PesUserInfo;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;

public class ShareBrowserUI extends BaseActivity implements View.OnClickListener {

    private final String TAG = ShareBrowserUI.class.getSimpleName();

    WebView webView;
    private ViewGroup rootView;
    private String webUrl;  // 浏览器URL
    private String title;
    ProgressBar progressBar; // 显示进度
    KnowledgeItemInfo info;
    private ImageButton shareButton;
    private ImageButton backButton;
    ImageButton collectButton;
    /**
     * Starts false and decides whether a collect tap adds or removes the item.
     */
    boolean collected = false;
    TextView titleView;
    private int picRec;
    private String picUrl;
    private String content;

    /**
     * The URL that is actually loaded; it stays null when no web_url extra was given, which makes
     * loadPage close the screen.
     */
    String resolvedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_browser);
        readIntent();
        resolveUrl();
        initViews();
        bindListeners();
        loadPage();
    }

    private void readIntent() {
        Intent intent = getIntent();
        info = (KnowledgeItemInfo) intent.getSerializableExtra("info");
        webUrl = intent.getStringExtra("web_url");
        title = intent.getStringExtra("title");
        if (title == null) {
            // Defaulting to an empty string keeps the title check and the share dialog away from
            // null.
            title = "";
        }
        content = intent.getStringExtra("content");
        picUrl = intent.getStringExtra("pic_url");
        picRec = intent.getIntExtra("pic_rec", -1);
    }

    private void resolveUrl() {
        if (webUrl != null) {
            PesUserInfo userInfo = PesLoginManager.getInstance().getPesUserInfo();
            // Replaces every {uid}, {loginAuthKey} and {phone} token with the current user's
            // values; for example, with uid 42 a template a?u={uid} becomes a?u=42. String.replace
            // throws on a null replacement, so the key and phone must be non-null here.
            String url = webUrl.replace("{uid}", "" + userInfo.getUid());
            url = url.replace("{loginAuthKey}", userInfo.getLoginAuthKey());
            url = url.replace("{phone}", userInfo.getPhoneNum());
            resolvedUrl = url;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.rootView);
        shareButton = (ImageButton) findViewById(R.id.share);
        backButton = (ImageButton) findViewById(R.id.back);
        collectButton = (ImageButton) findViewById(R.id.collect);
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.activity_browser_browser_wv);
        progressBar = (ProgressBar) findViewById(R.id.activity_browser_top_loading_pb);
        if (!CommonUtils.isStringEmpty(title)) {
            titleView.setText(title);
        }
        // Without an item there is nothing to collect, so the button is hidden; otherwise
        // CollectStateTask is run with this activity.
        if (info != null) {
            new CollectStateTask(this).execute();
        } else {
            collectButton.setVisibility(View.GONE);
        }
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(true);
        // Built-in zoom gives pinch zoom. Turning off display controls below removes the on-screen
        // zoom buttons, an API that exists only from Honeycomb on, hence the version check.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.setDownloadListener(new DownloadStartListener());
    }

    private void bindListeners() {
        collectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void loadPage() {
        // Shows an error toast and closes the screen when no URL could be built.
        if (resolvedUrl == null) {
            showToast(R.string.url_wrong_check_you_url);
            finish();
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(resolvedUrl);
            webView.setWebViewClient(new ArticleWebViewClient(this));
            webView.setWebChromeClient(new ArticleWebChromeClient(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the cache and history and destroys the WebView before super.onDestroy, then
        // empties the root view so the destroyed browser is no longer attached to it.
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        rootView.removeAllViews();
        rootView.clearAnimation();
        progressBar.setIndeterminateDrawable(null);
        progressBar = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        invokeWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        invokeWebViewMethod("onResume");
        super.onResume();
    }

    /**
     * Looks up a public no-argument method by name on WebView and calls it. If the lookup or the
     * call fails, the stack trace is printed and the lifecycle call still goes on.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:// 返回
                finish();
                break;
            case R.id.collect:// 收藏
                if (info != null) {
                    // Guests are sent to log in, with -1 as the second argument; logged-in users
                    // toggle the collect state.
                    boolean isGuest = PesLoginManager.getInstance().getPesUserInfo().isGuest();
                    if (isGuest) {
                        ActivitySwitcher.triggerLogin(getActivity(), -1);
                    } else {
                        if (collected) {
                            removeCollect();
                        } else {
                            addCollect();
                        }
                    }
                }
                break;
            case R.id.share:// 分享
                share();
                break;
            default:
                break;
        }
    }

    private void addCollect() {
        // Only adding shows a progress dialog; both calls pass the item id with the same type code
        // 4 and a callback holding this activity.
        showIndeterminateProgressDialog(R.string.is_collecting);
        UserCollectionManager.getInstances().addCollcet(info.getId(), 4,
                new ShareBrowserCollectCallback(this));

    }

    private void removeCollect() {
        UserCollectionManager.getInstances().deleteCollect(info.getId(), 4,
                new DeleteCollectCallback(this));
    }

    private void share() {
        ArticleShareDialog shareDialog = new ArticleShareDialog(getActivity());
        shareDialog.setContent(content);
        shareDialog.setTitle(title);
        shareDialog.setIconUrl(picUrl);
        // Passes the unresolved webUrl, so the shared link keeps its placeholders rather than the
        // user's uid, key and phone.
        shareDialog.setContentUrl(webUrl);
        shareDialog.setIconRec(picRec);
        shareDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down, when the page has history, steps the WebView back and
        // consumes the event; otherwise, including held repeats, the activity handles the key.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && 0 == event.getRepeatCount()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands any download URL the page starts to another app through an ACTION_VIEW intent, rather
     * than downloading inside the WebView.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

}
