/*
 * An activity that shows a web page in a SimpleWebView under a header with back, share and collect
 * buttons. onCreate reads the intent extras and picks one mode, checked in this order: an article
 * id (fetch the article, then load its web URL), an advertisement (load its jump content), a plain
 * URL, or else a ShareBrowserNeedInfo extra. The fields newsInfo, needInfo, articleId,
 * advertisementInfo and commonUrl drive the header text, the article id handed to the page's
 * JavaScript interface, and the share dialog content. Collecting toggles state through
 * UserCollectionManager, then mirrors a success into the local database and broadcasts a message.
 * The lifecycle overrides pass pause and resume to the web view and tear it down on destroy.
 */
package cn.velmeria.health.ui.common.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.entity.ShareBrowserNeedInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.advertisement.AdvertisementInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.manager.health39.UserCollectionManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;
import cn.velmeria.health.manager.mine.events.GetArticleDetailRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.dialog.ArticleShareDialog;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.SimpleWebView;

public class ShareBrowserUI extends SystemBarTintActivity implements View.OnClickListener, SimpleWebView.WebViewChangeListener {

    /**
     * Intent extra keys. The static starters set only ARTICLE_ID, COMMON_URL or
     * ADVERTISEMENT_INFO; KNOWLEDGE_INFO and SHARE_NEED_INFO are read in readIntentExtras and must
     * come from other callers.
     */
    public static String ARTICLE_ID = "article_id";
    public static String COMMON_URL = "common_url";
    public static String KNOWLEDGE_INFO = "knowledge_info";
    public static String SHARE_NEED_INFO = "share_need_info";
    public static String ADVERTISEMENT_INFO = "advertisement_info";

    /**
     * Filled by ViewInjecter.inject in onCreate, so the injected views are null until then.
     */
    @FindViewById(R.id.share_browser_title)
    private TextView titleView;

    @FindViewById(R.id.share_browser_webView)
    private SimpleWebView webView;

    private String articleId;
    private ShareBrowserNeedInfo needInfo;
    private NewsInfo newsInfo;
    private AdvertisementInfo advertisementInfo;
    private String commonUrl;
    private String title;

    @HApplication.Manager
    private PesUserManager userManager;

    @HApplication.Manager
    private DBManager dbManager;

    @HApplication.Manager
    private UserCollectionManager collectionManager;

    private final String tag = ShareBrowserUI.class.getSimpleName();

    @FindViewById(R.id.share_browser_rootView)
    private ViewGroup rootView;

    @FindViewById(R.id.share_browser_share)
    private ImageButton shareButton;

    @FindViewById(R.id.share_browser_back)
    private ImageButton backButton;

    @FindViewById(R.id.share_browser_collect)
    private ImageButton collectButton;

    /**
     * Mirrors the collect button's selected state. It is set from the local database lookup in
     * updateHeader and after each successful add or remove, and onClick uses it to choose between
     * removeCollect and addCollect.
     */
    private boolean collected = false;

    public static void startActivityWithUrl(Context context, String commonUrl) {
        Intent intent = new Intent();
        intent.setClass(context, ShareBrowserUI.class);
        intent.putExtra(COMMON_URL, commonUrl);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String articleId) {
        Intent intent = new Intent();
        intent.setClass(context, ShareBrowserUI.class);
        intent.putExtra(ARTICLE_ID, articleId);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, AdvertisementInfo info) {
        Intent intent = new Intent();
        intent.setClass(context, ShareBrowserUI.class);
        intent.putExtra(ADVERTISEMENT_INFO, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_browser);
        ViewInjecter.inject(this);
        readIntentExtras();
        if (!TextUtils.isEmpty(articleId)) {
            loadArticleDetail();
        } else if (advertisementInfo != null) {
            showAdvertisement();
        } else if (!TextUtils.isEmpty(commonUrl)) {
            showCommonUrl();
        } else {
            updateHeader();
            bindListeners();
            loadUrl(needInfo.getCurrentLoadUrl());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showAdvertisement() {
        // Share and collect are hidden in this mode. The title callback keeps writing the
        // description, so page titles never replace it.
        String description = advertisementInfo.getDescription();
        if (!CommonUtils.isStringEmpty(description)) {
            titleView.setText(description);
        }
        shareButton.setVisibility(View.INVISIBLE);
        collectButton.setVisibility(View.INVISIBLE);
        bindListeners();
        loadUrl(advertisementInfo.getJumpContent());
        webView.setOnTitleChange(new SimpleWebView.OnTitleChange() {

            @Override
            public void onTitleChange(String title) {
                titleView.setText(description);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showCommonUrl() {
        // The header starts empty and then follows each title reported by the page.
        titleView.setText("");
        shareButton.setVisibility(View.INVISIBLE);
        collectButton.setVisibility(View.INVISIBLE);
        bindListeners();
        loadUrl(commonUrl);
        webView.setOnTitleChange(new SimpleWebView.OnTitleChange() {

            @Override
            public void onTitleChange(String title) {
                titleView.setText(title);
            }
        });
    }

    private void loadArticleDetail() {
        // The progress dialog stays up until the requester answers. handleResult checks
        // isActivityFinished first, so a reply that arrives after the activity has finished
        // touches no views.
        showIndeterminateProgressDialog();
        new GetArticleDetailRequester(articleId, new OnResultListener() {

            @Override
            public void onResult(int resultCode, Object data) {
                // The data object is cast to NewsInfo, so the requester is expected to deliver a
                // NewsInfo or null.
                handleResult(resultCode, (NewsInfo) data);
            }

            private void handleResult(int resultCode, NewsInfo data) {
                if (isActivityFinished()) {
                    return;
                } else {
                    dismissIndeterminateProgressDialog();
                    // A result code of 0 counts as success. Any other code hides the web view and
                    // shows the network error toast.
                    if (resultCode == 0) {
                        // newsInfo is assigned before updateHeader so that the header, the collect
                        // lookup and getShareUrl all use the fetched article.
                        newsInfo = data;
                        updateHeader();
                        bindListeners();
                        showArticleDetail();
                    } else {
                        webView.setVisibility(View.GONE);
                        showToast(R.string.net_error);
                    }
                }
            }
        }).execute();
    }

    private void showArticleDetail() {
        String newsTitle = newsInfo.getTitle();
        if (!CommonUtils.isStringEmpty(newsTitle)) {
            titleView.setText(newsTitle);
        }
        // newsInfo is non-null here, so getShareUrl returns the article's web URL.
        loadUrl(getShareUrl());
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Each extra that is missing leaves its field null, and the mode chosen in onCreate
        // depends on which fields end up set.
        articleId = intent.getStringExtra(ARTICLE_ID);
        newsInfo = (NewsInfo) intent.getSerializableExtra(KNOWLEDGE_INFO);
        needInfo = intent.getParcelableExtra(SHARE_NEED_INFO);
        advertisementInfo = intent.getParcelableExtra(ADVERTISEMENT_INFO);
        commonUrl = intent.getStringExtra(COMMON_URL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void updateHeader() {
        // needInfo's title takes precedence over newsInfo's. A null title becomes "", and only a
        // non-empty title is written to the header.
        if (needInfo == null) {
            if (newsInfo != null) {
                title = newsInfo.getTitle();
            }
        } else {
            title = needInfo.getTitle();
        }
        if (title == null) {
            title = "";
        }
        if (!CommonUtils.isStringEmpty(title)) {
            titleView.setText(title);
        }

        if (needInfo != null) {
            // Only the value 2 hides the share button; every other value, and a missing needInfo,
            // shows it.
            if (needInfo.getIsNeedShareContent() == 2) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
            }
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }
        if (newsInfo != null) {
            collectButton.setVisibility(View.VISIBLE);
            // Collection state is looked up off the UI thread by user id, article id and type 4.
            // Any stored row marks the article as collected; no row clears the state.
            new HAsyncTask<UserCollectionInfo>() {

                @Override
                public HAsyncTaskExecuteResult<UserCollectionInfo> runOnBackground(HAsyncTaskExecuteResult<UserCollectionInfo> taskResult) {
                    HealthDBHelper dbHelper = ShareBrowserUI.this.dbManager.getHealthDBHelper();
                    UserCollectionInfo collectionInfo = dbHelper.getDbUserCollection().getOneUserCollectionInfo(ShareBrowserUI.this.userManager.getUid(),
                            newsInfo.getId(), 4);
                    if (collectionInfo != null) {
                        taskResult.setData(collectionInfo);
                    }
                    return taskResult;
                }

                @Override
                public void runOnUIThread(HAsyncTaskExecuteResult<UserCollectionInfo> taskExecuteResult) {
                    if (taskExecuteResult.getData() == null) {
                        collected = false;
                        collectButton.setSelected(false);
                    } else {
                        collected = true;
                        collectButton.setSelected(true);
                    }
                }

            }.execute();
        } else {
            collectButton.setVisibility(View.GONE);
        }

    }

    /**
     * One click handler serves all three buttons, and onClick dispatches by view id.
     */
    private void bindListeners() {
        collectButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        webView.setWebViewChangeListener(this);
    }

    @SuppressLint("addJavascriptInterface")
    private void loadUrl(String showUrl) {
        // A new JsInterface is built for each load. Its article id is taken, in order, from
        // articleId, newsInfo's id, needInfo's title, or else "". For example, with articleId
        // "123" and a fetched article, "123" is used.
        JsInterface jsInterface = new JsInterface(getContext());
        if (!TextUtils.isEmpty(articleId)) {
            jsInterface.setArticleId(articleId);
        } else if (newsInfo != null) {
            jsInterface.setArticleId(newsInfo.getId() + "");
        } else if (needInfo != null) {
            jsInterface.setArticleId(needInfo.getTitle());
        } else {
            jsInterface.setArticleId("");
        }

        // The interface is added before the URL loads, because a WebView exposes an added
        // interface only to pages loaded after it.
        webView.addJavascriptInterface(jsInterface);
        webView.loadWebUrl(showUrl);
    }

    private String getShareTitle() {
        if (needInfo == null) {
            if (newsInfo != null) {
                return newsInfo.getTitle();
            } else {
                return "";
            }
        }
        return needInfo.getTitle();
    }

    /**
     * Precedence: newsInfo's web URL, the advertisement's jump content, needInfo's current URL,
     * commonUrl, then "".
     */
    private String getShareUrl() {
        if (newsInfo != null) {
            return newsInfo.getArtWebUrl();
        }
        if (advertisementInfo != null) {
            return advertisementInfo.getJumpContent();
        }
        if (needInfo != null) {
            return needInfo.getCurrentLoadUrl();
        }
        if (!TextUtils.isEmpty(commonUrl)) {
            return commonUrl;
        }
        return "";
    }

    private String getShareImageUrl() {
        if (newsInfo != null) {
            return newsInfo.getImageUrl();
        }
        return "";
    }

    private String getShareContent() {
        if (newsInfo != null) {
            return newsInfo.getContent();
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // The web view is emptied and destroyed before its reference is cleared, and the root view
        // is emptied before the superclass tears down.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        rootView.removeAllViews();
        rootView.clearAnimation();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The lifecycle method name is passed to SimpleWebView, which is asked to apply it to the
        // underlying web view.
        webView.setCallHiddenWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.setCallHiddenWebViewMethod("onResume");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_browser_share:
            showShareDialog();
            break;
        case R.id.share_browser_collect:
            // Collecting needs an article. Users who must log in are sent to login instead of
            // changing any state.
            if (newsInfo == null)
                return;
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getActivity(), -1);
                return;
            }
            if (collected) {
                removeCollect();
            } else {
                addCollect();
            }
            break;
        case R.id.share_browser_back:
            goBack();
            break;
        }
    }

    private void addCollect() {
        showIndeterminateProgressDialog();
        // The values 2 and 4 are passed through unchanged. The progress dialog is dismissed on
        // every result before the outcome is handled.
        collectionManager.addCollcet(2, newsInfo.getId(), 4, new UserCollectionManager.OnCollectCallback() {

            @Override
            public void onCollectStateChanged(int collectType, int result) {
                dismissIndeterminateProgressDialog();
                switch (result) {
                // On success, message 21 is broadcast with the article id and collect type, the
                // article is saved locally, and the button switches to selected.
                case 0:
                    Message msg = new Message();
                    msg.what = 21;
                    msg.arg1 = newsInfo.getId();
                    msg.arg2 = collectType;
                    MessageSender.sendMessage(msg);
                    addToLocalDatabase(collectType);
                    collected = true;
                    collectButton.setSelected(true);
                    showToast(R.string.collect_success);
                    break;
                default:
                    showToast(R.string.collect_fail);
                    break;
                }
            }
        });
    }

    /**
     * The article is inserted only when no knowledge-collection row exists for this content id and
     * user, so a repeated add leaves a single row.
     */
    private void addToLocalDatabase(int collectType) {
        HealthDBHelper dbHelpter = dbManager.getHealthDBHelper();
        if (dbHelpter.getDbKnowledgeCollection().getKnowledgeCollectionByContentId(newsInfo.getId(), userManager.getUid()) == null) {
            dbHelpter.getDbKnowledgeCollection().insertKnowledge(newsInfo, userManager.getUid());
        }
    }

    private void removeCollect() {
        // Unlike addCollect, no progress dialog is shown while the delete runs.
        collectionManager.deleteCollect(2, newsInfo.getId(), 4,
                new UserCollectionManager.OnCollectCallback() {

                    @Override
                    public void onCollectStateChanged(int collectType, int result) {
                        switch (result) {
                        // On success, message 22 is broadcast with the same arguments used by
                        // addCollect, then both local tables are cleared for the article.
                        case 0:
                            Message msg = new Message();
                            msg.what = 22;
                            msg.arg1 = newsInfo.getId();
                            msg.arg2 = collectType;
                            MessageSender.sendMessage(msg);
                            deletCollection(collectType);
                            collected = false;
                            collectButton.setSelected(false);
                            showToast(R.string.cancle_collect_success);
                            break;
                        default:
                            showToast(R.string.cancle_collect_fail);
                            break;
                        }
                    }

                });

    }

    private void deletCollection(int collectType) {
        HealthDBHelper dbHelpter = dbManager.getHealthDBHelper();
        // Removes the user-collection row with type 4 and the knowledge-collection row, matching
        // what updateHeader and addToLocalDatabase read and write.
        dbHelpter.getDbUserCollection().deleteUserCollectOne(userManager.getUid(), newsInfo.getId(), 4);
        dbHelpter.getDbKnowledgeCollection().deleteKnowledge(newsInfo.getId(), userManager.getUid());
    }

    private void showShareDialog() {

        ArticleShareDialog shareDialog = new ArticleShareDialog(getActivity());
        String shareTitle = null;
        String shareContent = null;
        String shareUrl;
        String iconUrl;
        // The bundled banner image is the default icon. iconRes becomes -1 when an image URL is
        // available, so the dialog can use the URL instead.
        int iconRes = R.raw.banner_share_pic;
        // Without an article id, every share field comes from needInfo, so this branch needs the
        // needInfo extra. Advertisement and plain-URL modes hide the share button, so they do not
        // reach here.
        if (TextUtils.isEmpty(articleId)) {
            if (newsInfo != null && !TextUtils.isEmpty(newsInfo.getImageUrl())) {
                iconRes = -1;
            }
            shareUrl = CommonUtils.replaceUrlParameter(needInfo.getShareLoadUrl());
            shareContent = needInfo.getContent();
            shareTitle = needInfo.getTitle();
            iconUrl = needInfo.getImagePic();
            shareDialog.setContent(shareContent);
            shareDialog.setTitle(shareTitle);
            shareDialog.setContentUrl(shareUrl);
            shareDialog.setIconUrl(iconUrl);
            shareDialog.setIconRec(iconRes);
        } else {
            // With an article id, the share getters read the fetched article. For example, an
            // article with a non-empty image URL gives iconRes -1 and that URL as the icon.
            shareUrl = CommonUtils.replaceUrlParameter(getShareUrl());
            if (!TextUtils.isEmpty(getShareImageUrl())) {
                iconRes = -1;
            }
            shareDialog.setContent(getShareContent());
            shareDialog.setTitle(getShareTitle());
            shareDialog.setIconUrl(getShareImageUrl());
            shareDialog.setContentUrl(shareUrl);
            shareDialog.setIconRec(iconRes);
        }

        shareDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled. Repeats from a held key go to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // When isMainActivityOn reports false, TabHostAct is started before finishing so that the
        // app's main screen stays reachable.
        if (isMainActivityOn()) {
            finish();
        } else {
            TabHostAct.startActivity(getContext());
            finish();
        }

    }

    @Override
    public void titleChange(String title) {
        if (!TextUtils.isEmpty(title) && !Patterns.WEB_URL.matcher(title).matches()) {
            titleView.setText(title);
        }
    }

    @Override
    public void urlIsEmpty(boolean isEmpty) {
        // The activity closes when the web view reports an empty URL.
        if (isEmpty) {
            finish();
        }
    }

    @Override
    public void urlAndViewChange(WebView view, String url) {
        // The reported URL is loaded into the web view passed in.
        view.loadUrl(url);
    }

}
