/*
 * Shows the points-lottery web page from HConfig.INTEGRAL_LOTTERY_URL in a SimpleWebView, with
 * JavaScript enabled. The page title is mirrored into the action bar. The back button first steps
 * back through the web view's history and leaves only when there is no history left, returning
 * RESULT_OK.
 */
package cn.velmeria.health.ui.mine.score.market.myorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.SimpleWebView;

/**
 * 积分抽奖界面
 */
public class IntegralLotteryUI extends BaseActivity{
    @FindViewById(R.id.activity_lottery_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_lottery_web_view)
    private SimpleWebView webView;

    public static void startActivityForResult(Activity context, int reqCode){
        Intent intent=new Intent(context,IntegralLotteryUI.class);
        context.startActivityForResult(intent,reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_lottery_layout);
        ViewInjecter.inject(this);

        loadPage();
    }

    private void loadPage() {
        loadUrl(HConfig.INTEGRAL_LOTTERY_URL);
        bindListeners();
    }

    private void bindListeners() {
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int itemId) {
                switch (itemId){
                    // back button of the action bar
                    case HActionBar.FUNCTION_BACK:
                        // Routes the action bar's back item through onBackPressed, so it follows
                        // the same web-history rule as the hardware back key.
                        onBackPressed();
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        webView.setOnTitleChange(new SimpleWebView.OnTitleChange() {
            @Override
            public void onTitleChange(String title) {
                actionBar.setTitleText(title);
            }
        });
    }

    @SuppressLint("addJavascriptInterface")
    private void loadUrl(String url) {
        webView.loadWebUrl(url);
        // JavaScript is switched on right after the load call, so the lottery page can run its
        // scripts.
        webView.setIsOpenJs(true);
    }

    @Override
    public void onBackPressed() {
        // Goes back one page inside the web view while there is history to go back to.
        if(webView.judgeWebViewIsGoBack()){
            webView.getGoBack();
        }else{
            // RESULT_OK is returned whenever the screen is left, whatever happened on the page.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before super.onDestroy.
        webView.destroy();
        super.onDestroy();
    }
}
