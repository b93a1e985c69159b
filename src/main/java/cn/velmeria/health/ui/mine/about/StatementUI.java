/*
 * Displays a web page, by default the user agreement, in a SimpleWebView under an action bar.
 * Callers use the static startActivity helper, which puts the URL and title into the intent.
 * onCreate injects the annotated views, reads those extras with defaults for missing or empty
 * values, then loads the page. The action bar shows the given title first and is replaced by each
 * title the web view reports.
 */
package cn.velmeria.health.ui.mine.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.SimpleWebView;

public class StatementUI extends BaseActivity {
    private static final String EXTRA_AGREEMENT_URL = "extra_agreement_url";
    private static final String EXTRA_AGREEMENT_TITLE = "extra_agreement_title";
    @FindViewById(R.id.statement_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.statement_webview)
    private SimpleWebView webView;
    private String agreementTitle;
    private String agreementUrl;

    public static void startActivity(Context context, String agreementUrl, String agreementTitle) {
        Intent intent = new Intent(context, StatementUI.class);
        intent.putExtra(EXTRA_AGREEMENT_URL, agreementUrl);
        intent.putExtra(EXTRA_AGREEMENT_TITLE, agreementTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        // actionBar and webView are assigned only through this injection, so it must follow
        // setContentView and come before initViews uses them.
        ViewInjecter.inject(this);
        initArguments();
        initViews();
    }
    private void initArguments(){
        agreementUrl = getIntent().getStringExtra(EXTRA_AGREEMENT_URL);
        agreementTitle = getIntent().getStringExtra(EXTRA_AGREEMENT_TITLE);
        // A null or empty extra falls back to HConfig.USER_AGREEMENT_URL, so the helper may be
        // called with a null URL. A missing title likewise falls back to the agreement string
        // resource.
        if (TextUtils.isEmpty(agreementUrl)) {
            agreementUrl = HConfig.USER_AGREEMENT_URL;
        }
        if (TextUtils.isEmpty(agreementTitle)){
            agreementTitle = getString(R.string.set_statement_agreement);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        actionBar.setTitleText(agreementTitle);
        webView.loadWebUrl(agreementUrl);
        // Once the page reports its own title, it overwrites the one passed in the intent.
        webView.setOnTitleChange(new SimpleWebView.OnTitleChange() {
            @Override
            public void onTitleChange(String title) {
                actionBar.setTitleText(title);
            }
        });
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int viewId) {
                // View id 256 closes the screen and returns false; every other id returns true.
                if (viewId == 256) {
                    finish();
                    return false;
                } else {
                    return true;
                }
            }
        });
    }
}
