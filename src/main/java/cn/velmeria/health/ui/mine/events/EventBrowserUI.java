/*
 * Shows the detail of a single event in an embedded web page, chosen by an integer id passed in
 * the launch intent. onCreate reads that id, fetches an EventDetail with GetEventDetailRequester,
 * then shows its title in the action bar and loads its web URL with JavaScript enabled. Back
 * presses step through the page history first and leave the activity only when none is left; the
 * right action bar icon opens a share dialog. Leaving through finish always sets the "key_active"
 * red point value to "false", and the pause, resume and destroy callbacks are passed on to the web
 * view.
 */
package cn.velmeria.health.ui.mine.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.events.EventDetail;
import cn.velmeria.health.manager.mine.events.GetEventDetailRequester;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.dialog.ArticleShareDialog;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.SimpleWebView;

public class EventBrowserUI extends BaseActivity implements HActionBar.OnActionBarClickListener, SimpleWebView.WebViewChangeListener {
    /**
     * Intent extra key written by startActivity and read by loadEventId; both sides must use the
     * same key.
     */
    public static String EVENT_ID = "event_id";
    @FindViewById(R.id.activity_event_browser_wv)
    private SimpleWebView webView;
    @FindViewById(R.id.activity_event_browser_rootView)
    private ViewGroup rootView;
    @FindViewById(R.id.activity_event_browser_actionbar)
    private HActionBar actionBar;

    /**
     * Stays null until a request returns result code 0; the getters below fall back to "" while it
     * is null.
     */
    private EventDetail eventDetail;
    private int eventId;

    public static void startActivity(Context context, int eventId) {
        Intent intent = new Intent();
        intent.setClass(context, EventBrowserUI.class);
        intent.putExtra(EVENT_ID, eventId);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        HApplication.getInstance().getManager(RedPointManager.class).setRedPointValue("key_active", "false");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_browser);
        ViewInjecter.inject(this);
        loadEventId();
        requestEventDetail();
        bindListeners();
    }

    private void loadEventId() {
        // -2 is the value used when the extra is missing, and requestEventDetail checks for
        // exactly that value.
        eventId = getIntent().getIntExtra(EVENT_ID, -2);
    }

    private void requestEventDetail() {
        // For example, an id of 5 shows the progress dialog and starts the request; a missing
        // extra gives -2, so only a toast is shown and the web view is never loaded.
        if (eventId != -2) {
            showIndeterminateProgressDialog();
            new GetEventDetailRequester(eventId, new OnResultListener<EventDetail>() {
                @Override
                public void onResult(int resultCode, EventDetail eventDetail) {
                    onEventDetailLoaded(resultCode, eventDetail);
                }
            }).execute();
        } else {
            showToast(R.string.fragment_reservation_time_timeout);
        }
    }

    private void onEventDetailLoaded(int resultCode, EventDetail eventDetail) {
        // The dialog is dismissed before the null check so it is closed in every case.
        dismissIndeterminateProgressDialog();
        // When getActivity() returns null the result is dropped and no view is touched.
        if (getActivity() == null) {
            return;
        }
        if (resultCode == 0) {
            this.eventDetail = eventDetail;
            showEventDetail();
        } else {
            // On any nonzero result code the web view is hidden, leaving only the action bar.
            webView.setVisibility(View.GONE);
            showToast(R.string.net_error);
        }

    }

    private void showEventDetail() {
        String eventTitle = eventDetail.getTitle();
        // An empty title leaves the bar as it is, so titleChange can still fill it from the loaded
        // page.
        if (!CommonUtils.isStringEmpty(eventTitle))
            actionBar.setTitleText(eventTitle);
        // JavaScript is switched on before the URL is loaded so it applies to the first page.
        webView.setIsOpenJs(true);
        webView.loadWebUrl(getEventWebUrl());
    }

    private String getEventTitle() {
        if (eventDetail != null) return eventDetail.getTitle();
        return "";
    }

    private String getEventImageUrl() {
        if (eventDetail != null) return eventDetail.getEventImgUrl();
        return "";
    }

    /**
     * Returns "" when the detail is not loaded yet, which is also what the share dialog gets if
     * opened before the result.
     */
    private String getEventWebUrl() {
        if (eventDetail != null) return eventDetail.getWebUrl();
        return "";
    }

    private String getEventShareUrl() {
        if (eventDetail != null) return eventDetail.getShareUrl();
        return "";
    }

    private String getEventAbstract() {
        if (eventDetail != null) return eventDetail.getAbstractContent();
        return "";
    }

    private void bindListeners() {
        webView.setWebViewChangeListener(this);
        actionBar.setOnActionBarClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled and consumed; repeats from a held
        // key go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleBackPress() {
        // Both branches go back in the web history first; when the main activity is not running,
        // TabHostAct is started before finishing so the user lands on the tabs.
        if (isMainActivityOn()) {
            if (webView.judgeWebViewIsGoBack()) {
                webView.getGoBack();
            } else {
                finish();
            }
        } else {
            if (webView.judgeWebViewIsGoBack()) {
                webView.getGoBack();
            } else {
                TabHostAct.startActivity(getContext());
                finish();
            }
        }
    }

    @Override
    public boolean onActionBarClickListener(int actionId) {
        switch (actionId) {
            case HActionBar.FUNCTION_BACK:
                handleBackPress();
                break;
            case HActionBar.FUNCTION_RIGHT_ICON:
                showShareDialog();
                break;
            case HActionBar.FUNCTION_CLOSE:
                finish();
                break;
        }
        // Returns false for every action, including ones not matched by the switch.
        return false;
    }

    private void showShareDialog() {
        // The share URL is passed through replaceUrlParameter before it goes to the dialog.
        String url = CommonUtils.replaceUrlParameter(getEventShareUrl());
        ArticleShareDialog dialog = new ArticleShareDialog(getActivity());
        dialog.setContent(getEventAbstract());
        dialog.setTitle(getEventTitle());
        dialog.setIconUrl(getEventImageUrl());
        dialog.setContentUrl(url);
        dialog.setIconRec(R.raw.banner_share_pic);
        dialog.show();
    }

    @Override
    protected void onPause() {
        // The lifecycle method name is passed as a string for the web view to call.
        webView.setCallHiddenWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.setCallHiddenWebViewMethod("onResume");
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // The web view is emptied and destroyed, and its field set to null, before the root is
        // cleared and super.onDestroy runs.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        rootView.removeAllViews();
        rootView.clearAnimation();
        super.onDestroy();
    }

    @Override
    public void titleChange(String tag) {
        // A page title is shown only when the event itself has no title.
        if (TextUtils.isEmpty(getEventTitle())) {
            actionBar.setTitleText(tag);
        }
    }

    @Override
    public void urlIsEmpty(boolean isEmpty) {
        if (isEmpty) {
            // An empty URL reported by the web view closes the activity.
            finish();
        }
    }

    @Override
    public void urlAndViewChange(WebView view, String url) {
        // The new URL is loaded into the same view that reported it.
        view.loadUrl(url);
    }
}
