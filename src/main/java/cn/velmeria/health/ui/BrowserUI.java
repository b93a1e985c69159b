/*
 * Shows a web page inside the app. A caller passes a URL and a title as intent extras. onCreate
 * reads them, fills the {uid}, {loginAuthKey} and {phone} placeholders from the logged-in user's
 * info, sets up the WebView and an optional bottom back/forward/refresh bar, then loads the page.
 * The WebView history drives the bar's button states through updateNavButtons, and the hardware
 * back key walks that history before the default handling runs. The action bar's more icon opens a
 * three-item dialog, and downloads are handed to another app.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.dialog.DialogFactory;
import cn.velmeria.health.dialog.DialogItem;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.PesUserInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * WebView 浏览器页面 Activity
 */
public class BrowserUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner {
    private final String logTag = BrowserUI.class.getSimpleName();

    HActionBar actionBar;
    ProgressBar loadingBar; // 加载进度条
    private WebView webView; // 显示网页的控件
    private ImageView backButton; // 后退按钮
    private ImageView forwardButton; // 前进按钮
    private ImageView refreshButton; // 刷新按钮
    String title; // 页面标题
    String url; // 当前地址
    /**
     * Read from the showOtherControl extra and defaults to false when the extra is absent.
     */
    private boolean showBottomControl = false; // 显示底部工具栏

    /**
     * Built on the first showMoreDialog call and reused afterwards, so the dialog items are
     * created once per Activity.
     */
    private ArrayList<DialogItem> actionItems;

    private ViewGroup rootView; // 根视图

    ClipboardManager clipboardManager; // 复制板管理器

    /**
     * 启动BrowserUI
     *
     * @param ctx 上下文
     * @param url 地址
     * @param title 标题
     */
    public static void startActivity(Context ctx, String url, String title) {
        Intent intent = new Intent();

        // Uses the url_name and title keys that initData reads back. showOtherControl is never set
        // here, so pages opened through this helper get no bottom bar.
        intent.putExtra("url_name", url);
        intent.putExtra("title", title);

        intent.setClass(ctx, BrowserUI.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        // Order matters: the extras must be read before placeholders are replaced, and the views
        // must exist before listeners are attached. loadPage comes last because it may finish the
        // Activity when no URL arrived.
        initData();
        replaceUrlPlaceholders();
        initViews();
        setListeners();
        loadPage();
    }

    private void initData() {
        Intent intent = getIntent();

        showBottomControl = intent.getBooleanExtra("showOtherControl", false);// 是否显示底部控制工具条
        url = intent.getStringExtra("url_name");
        title = intent.getStringExtra("title");

        // A missing title becomes empty, so initViews can call equals on it safely and leave the
        // action bar's own title in place.
        if (title == null) {
            title = "";
        }

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    /**
     * 处理URL占位符
     */
    private void replaceUrlPlaceholders() {
        // Every occurrence of each placeholder is replaced. For example, with uid 42, page?u={uid}
        // becomes page?u=42; the uid is turned into text by appending an empty string. Nothing
        // runs when the URL extra is absent, and loadPage then reports the problem.
        if (url != null) {
            PesUserInfo userInfo = PesLoginManager.getInstance().getPesUserInfo();
            // 替换uid为当前用户ID
            url = url.replace("{uid}", userInfo.getUid() + "");
            url = url.replace("{loginAuthKey}", userInfo.getLoginAuthKey());
            url = url.replace("{phone}", userInfo.getPhoneNum());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        rootView = (ViewGroup) findView(R.id.rootView);
        actionBar = (HActionBar) findViewById(R.id.activity_browser_actionbar);

        if (!title.equals("")) {
            actionBar.setTitleText(title);
        }

        webView = (WebView) findViewById(R.id.activity_browser_browser_wv);
        backButton = (ImageView) findViewById(R.id.activity_browser_bottom_left_iv);
        forwardButton = (ImageView) findViewById(R.id.activity_browser_bottom_right_iv);
        refreshButton = (ImageView) findViewById(R.id.activity_browser_bottom_refresh_iv);
        loadingBar = (ProgressBar) findViewById(R.id.activity_browser_top_loading_pb);
        View bottomLayout = findViewById(R.id.activity_browser_bottom_layout);
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        if (showBottomControl) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认编码

        // Pinch zoom comes from the built-in zoom controls, while setDisplayZoomControls(false)
        // below hides the on-screen zoom buttons.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // 启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 根据SDK版本决定是否存在displayZoomControls方法，防止找不到API
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // Set before any page is loaded, so a download started by the first page is already
        // handled.
        webView.setDownloadListener(new DownloadStartListener());
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        
        actionBar.setOnActionBarClickListerner(this);
    }

    /**
     * Description: 加载网页
     */
    private void loadPage() {
        // A null URL means no url_name extra was given. The user gets a toast and the Activity
        // closes before any load.
        if (this.url == null) {
            showToast(R.string.url_wrong_check_you_url);
            finish();
        } else {
            // 加载网页
            webView.loadUrl(url);
            // Called right after the load starts, so the buttons begin in step with the WebView's
            // history.
            updateNavButtons();
            // 开启WebViewClient,如果不开启的话，默认程序调用外部浏览器，不会回调onPageStarted方法,默认情况下，可以设置webview加载页面前，和加载页面完成后的操作
            webView.setWebViewClient(new BrowserWebViewClient(this));
            // 开启WebChromeClient,主要处理解析，渲染网页等浏览器做的事情
            webView.setWebChromeClient(new BrowserChromeClient(this));
        }
    }

    /**
     * Description: 更新前进后退按钮的状态
     */
    final void updateNavButtons() {
        // Each button's icon and enabled flag follow canGoBack or canGoForward, so a button that
        // can't move is also unclickable.
        if (webView.canGoBack()) {
            backButton.setImageResource(R.drawable.ic_browser_left_enable);
            backButton.setEnabled(true);
        } else {
            backButton.setImageResource(R.drawable.ic_browser_left_disable);
            backButton.setEnabled(false);
        }
        if (webView.canGoForward()) {
            forwardButton.setImageResource(R.drawable.ic_browser_right_enable);
            forwardButton.setEnabled(true);
        } else {
            forwardButton.setImageResource(R.drawable.ic_browser_right_disable);
            forwardButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cache and history are cleared, and every child of the root view is removed before
        // destroy(), so the WebView is out of the view tree when it is torn down.
        webView.clearCache(true);
        webView.clearHistory();
        rootView.removeAllViews();
        webView.destroy();
        loadingBar.setIndeterminateDrawable(null);
        super.onDestroy();
        
        loadingBar = null;
    }

    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download is not saved here. Its URL goes into an ACTION_VIEW intent so another
            // installed app handles it; the user agent, content disposition, MIME type and length
            // are ignored.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        // WebView.onPause is looked up by name at runtime. The page is paused before the
        // Activity's own pause, and onResume below resumes it before super.onResume.
        invokeWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        invokeWebViewMethod("onResume");
        super.onResume();
    }

    /**
     * Description: WebView支持onResume方法和onPause方法，通过反射的方式进行调用
     * @param methodName 方法名称
     */
    @SuppressWarnings("unchecked")
    private void invokeWebViewMethod(String methodName) {
        // Any lookup or invocation failure is printed and swallowed, so the lifecycle callback
        // carries on.
        if (webView != null) {
            try {
                Class webViewClass = WebView.class;
                Method m = webViewClass.getMethod(methodName);
                m.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onActionBarClickListener(int id) {
        switch (id) {
            case HActionBar.FUNCTION_BACK: // 返回
                finish();
                break;
            case HActionBar.FUNCTION_RIGHT_ICON: // 更多
                showMoreDialog();
                break;
            default:
                break;
        }

        // Returns false for every id, including the two it handles.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击了返回按钮
            case R.id.activity_browser_bottom_left_iv:
                // Both navigation clicks check the history first, so a click never moves past
                // either end of it.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            // 点击了前进按钮
            case R.id.activity_browser_bottom_right_iv:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            // 点击了刷新按钮
            case R.id.activity_browser_bottom_refresh_iv:
                webView.reload();
                break;
            default:
                break;
        }
    }

    /**
     * 监听某个按键点击时的处理事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 当手机返回键点击时，webView可以返回到前一面
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first event of a held back key (repeat count 0) with history behind it goes
            // back a page. With no history, or for any other key, the base handling runs.
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Converts dip to pixels and rounds to the nearest whole pixel. For example, 10 dip at density
     * 1.5 gives 15 + 0.5 = 15.5, truncated to 15, and 3 dip gives 4.5 + 0.5 = 5.0, which is 5.
     */
    public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }



    /**
     * Description: 显示更多操作对话框
     */
    private void showMoreDialog() {
        if (actionItems==null) {
            actionItems = new ArrayList<>();
            actionItems.add(new OpenInBrowserItem(this, R.string.openinbrower, R.layout.custom_dialog_normal));
            actionItems.add(new CopyLinkItem(this, R.string.copylink, R.layout.custom_dialog_normal));
            actionItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));      
        }
        
        // One color entry per dialog item, all the same blue, so the two lists stay the same
        // length.
        List<Integer> itemColors = new ArrayList<Integer>();
        for (int i = 0; i < actionItems.size(); i++) {
            itemColors.add(R.color.custormdialog_fontcolor_blue);
        }
        // Tapping outside the dialog dismisses it.
        DialogFactory.createCustomDialog(this, actionItems, itemColors).setCanceledOnTouchOutside(true);
    }
}
