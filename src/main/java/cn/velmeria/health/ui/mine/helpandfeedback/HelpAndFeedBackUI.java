/*
 * Shows a help page inside a SimpleWebView, under an action bar and above a bottom bar with two
 * entries: feedback and a call to customer service. The page address and title come from intent
 * extras written by startActivity, and initData falls back to default values when they are empty.
 * Each time the page title changes, the action bar title is updated and updateBottomBar runs
 * again. The bar and the group tip are shown only while there is network and the web view has no
 * back history. Back presses and the action bar's back button step back through web history before
 * they close the screen, and the pause and resume calls are passed on to the web view.
 */
package cn.velmeria.health.ui.mine.helpandfeedback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.mine.helpandfeedback.suggestion.SuggestionSendBackUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.NetWorkUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.SimpleWebView;

public class HelpAndFeedBackUI extends BaseActivity implements SimpleWebView.WebViewChangeListener {
    /**
     * The extra keys are written by startActivity and read back in initData. A missing or empty
     * value falls back to a default string or to HConfig.HELP_AND_FEEDBACK_URL.
     */
    private static final String EXTRA_HELP_URL = "help_url";
    private static final String EXTRA_HELP_TITLE = "help_title";
    private static final String HELP_PHONE_NUMBER = "400-000-0000";

    @FindViewById(R.id.activity_help_and_feed_back_actionbar)
    private HActionBar m_actionBar;
    @FindViewById(R.id.activity_help_and_feed_back_bottombar)
    private LinearLayout m_bottomBar;
    @FindViewById(R.id.activity_help_and_feed_back_feedback)
    private LinearLayout m_layout_feedback;
    @FindViewById(R.id.activity_help_and_feed_back_contact)
    private LinearLayout m_layout_contact;
    @FindViewById(R.id.webView)
    private SimpleWebView m_webView;
    @FindViewById(R.id.tv_qq_group_tip)
    private TextView m_tvQqGroupTip;
    @HApplication.Manager
    private PesUserManager userManager;
    private String helpUrl;

    /**
     * Feedback needs an account: a user who must log in is sent to login with -1 as the second
     * argument, and anyone else opens SuggestionSendBackUI.
     */
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userManager.isNeedLogin()) {
                ActivitySwitcher.triggerLogin(getContext(), -1);
            } else {
                startActivity(new Intent(getContext(), SuggestionSendBackUI.class));
            }
        }
    };

    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCallDialog();
        }
    };

    /**
     * Either argument may be null or empty; initData then uses the default title or URL.
     */
    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, HelpAndFeedBackUI.class);
        intent.putExtra(EXTRA_HELP_URL, url);
        intent.putExtra(EXTRA_HELP_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * The back button follows the same rule as onBackPressed, stepping back through web history
     * before it finishes. Every branch returns false.
     */
    private HActionBar.OnActionBarClickListener m_actionBarClickListener = new HActionBar.OnActionBarClickListener() {
        @Override
        public boolean onActionBarClickListener(int id) {
            switch (id) {
                case HActionBar.FUNCTION_RIGHT_TEXT:
                    finish();
                    break;
                case HActionBar.FUNCTION_BACK:
                    if (m_webView.judgeWebViewIsGoBack()) {
                        m_webView.getGoBack();
                    } else {
                        finish();
                    }
                    break;
                // An id of 256 closes the screen, the same as FUNCTION_RIGHT_TEXT.
                case 256:
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feed_back_ui);
        // Injection has to follow setContentView so the annotated views can be found in the
        // layout. It also has to come before initData and bindListeners, which both use those
        // fields.
        ViewInjecter.inject(this);
        initData();
        initWebView();
        bindListeners();
    }

    private void initData() {
        String title = getIntent().getStringExtra(EXTRA_HELP_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.set_help_and_feedback);
        }
        helpUrl = getIntent().getStringExtra(EXTRA_HELP_URL);
        if (TextUtils.isEmpty(helpUrl)) {
            helpUrl = HConfig.HELP_AND_FEEDBACK_URL;
        }
        m_actionBar.setTitleText(title);

        // The tip starts out visible. updateBottomBar sets it again on every title change.
        setQqGroupTipVisibility(View.VISIBLE);
    }

    private void initWebView() {
        // The page is loaded before the title listener is registered.
        loadHelpUrl(helpUrl);
        /**
         * 动态获取web页面的title
         */
        m_webView.setOnTitleChange(new SimpleWebView.OnTitleChange() {
            @Override
            public void onTitleChange(String titleName) {
                // An empty page title keeps the previous action bar text. The bar state is still
                // refreshed, because a title change is the only signal here that navigation
                // happened.
                if (!TextUtils.isEmpty(titleName)) {
                    m_actionBar.setTitleText(titleName);
                }
                updateBottomBar();
            }
        });
    }

    private void bindListeners() {
        m_actionBar.setOnActionBarClickListener(m_actionBarClickListener);
        m_layout_feedback.setOnClickListener(feedbackClickListener);
        m_layout_contact.setOnClickListener(contactClickListener);
        m_webView.setWebViewChangeListener(this);
    }

    private void updateBottomBar() {
        // onDestroy sets m_webView to null, so a title callback that arrives late stops here.
        if (m_webView == null) {
            return;
        }
        if (NetWorkUtils.checkEnable(this)) {
            // judgeWebViewIsGoBack is the same check onBackPressed uses to decide whether to step
            // back. The bar and tip therefore show only while there is no back history.
            if (!m_webView.judgeWebViewIsGoBack()) {
                m_bottomBar.setVisibility(View.VISIBLE);
                setQqGroupTipVisibility(View.VISIBLE);
            } else {
                m_bottomBar.setVisibility(View.GONE);
                setQqGroupTipVisibility(View.GONE);
            }
        } else {
            // With no network both the bar and the tip are hidden.
            m_bottomBar.setVisibility(View.GONE);
            setQqGroupTipVisibility(View.GONE);
        }
    }

    private void setQqGroupTipVisibility(int visibility) {
        m_tvQqGroupTip.setVisibility(visibility);
    }

    @SuppressLint("addJavascriptInterface")
    private void loadHelpUrl(String url) {
        m_webView.loadWebUrl(url);
        // JavaScript is turned on right after the load call, which is why the lint warning on this
        // method is suppressed.
        m_webView.setIsOpenJs(true);
    }

    /**
     * 拨打客服电话提示
     */
    private void showCallDialog() {
        // Cancel only closes the dialog. Confirm closes it and then opens the dialer through
        // callPhone.
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setTitle(getString(R.string.dialog_tip));
        b.setMessage(getString(R.string.fragment_mine_setting_about_call_tips));
        b.setNegativeButton(getString(R.string.activity_modify_visiting_person_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setPositiveButton(getString(R.string.fragment_mine_setting_about_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callPhone();
            }
        });
        b.show();
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. If
        // starting the activity fails, for example because no app handles the intent, the error is
        // logged and a toast is shown.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HELP_PHONE_NUMBER));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.call_phone_exception_tips);
        }
    }

    @Override
    public void onBackPressed() {
        if (m_webView.judgeWebViewIsGoBack()) {
            m_webView.getGoBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The pause and resume calls are passed to the web view by method name before the
        // activity's own lifecycle step runs.
        m_webView.setCallHiddenWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        m_webView.setCallHiddenWebViewMethod("onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The child views are removed and the reference is set to null, which the null check in
        // updateBottomBar relies on.
        m_webView.removeAllViews();
        m_webView = null;
        super.onDestroy();
    }

    @Override
    public void urlIsEmpty(boolean isEmpty) {
        // The web view reports an empty URL, and then there is nothing to show, so the screen
        // closes.
        if (isEmpty) {
            finish();
        }
    }

    @Override
    public void titleChange(String title) {

    }

    @Override
    public void urlAndViewChange(WebView webView, String url) {
        // Each URL is loaded into the same web view that reported it, so links stay inside this
        // screen.
        webView.loadUrl(url);
    }
}
