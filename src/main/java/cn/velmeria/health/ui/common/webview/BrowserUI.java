/*
 * Shows a web page in a SimpleWebView under an action bar, with an optional back/forward/refresh
 * strip and an optional animated VIP welcome banner over it. The static launchers fill Intent
 * extras, and onCreate reads them to set the title, wire the listeners and load the URL. Page
 * titles go through updateTitle, which stores currentTitle and sets the action bar's right button;
 * the right-button and close handlers later branch on that stored title. The backEnabled flag
 * guards both back paths and is cleared while the banner slides in. A nested BrowserUI started for
 * result can make this one finish through IS_CLOSE_ACTIVITY.
 */
package cn.velmeria.health.ui.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.account.vip.VipInfo;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.dialog.DialogFactory;
import cn.velmeria.health.dialog.DialogItem;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.view.SimpleWebView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class BrowserUI extends SystemBarTintActivity implements View.OnClickListener, HActionBar.OnActionBarClickListener, SimpleWebView.OnTitleChange,SimpleWebView.WebViewChangeListener {

    @FindViewById(R.id.rootView)
    private ViewGroup rootView;

    @FindViewById(R.id.activity_browser_bottom_webView_container)
    private LinearLayout bottomWebViewContainer;

    @FindViewById(R.id.activity_browser_bottom_layout)
    private View bottomLayout;

    @FindViewById(R.id.left_image)
    private ImageView leftImage;

    @FindViewById(R.id.right_image)
    private ImageView rightImage;

    @FindViewById(R.id.vip_end_time)
    private TextView vipEndTime;

    @FindViewById(R.id.vip_card_type)
    private TextView vipCardType;

    @FindViewById(R.id.vip_level_text)
    private TextView vipLevelText;

    @FindViewById(R.id.welcome_text)
    private TextView welcomeText;

    @FindViewById(R.id.welcome_text_second)
    private TextView welcomeTextSecond;

    @FindViewById(R.id.vip_contain)
    private RelativeLayout vipContain;


    /**
     * Request code used when this screen opens the exchange page as a nested BrowserUI;
     * onActivityResult treats only results with this code as a possible request to close.
     */
    public static int REQUEST_CODE_CLOSE = 0xb7;

    private String title;
    private boolean useThirdBrowser;
    private String url;
    private ArrayList<DialogItem> dialogItems;

    private ClipboardManager clipboardManager;

    /**
     * Extra keys read by initIntentData and initVipBanner; when absent, SHOULD_OVERRIDE_TITLE and
     * IS_USE_THIRD_BROWSER both default to true and IS_SHOW_VIP to false.
     */
    public static String URL_NAME = "url_name";
    public static String TITLE = "title";
    public static String SHOULD_OVERRIDE_TITLE = "should_override_title";
    public static String IS_SHOW_VIP = "is_show_vip";
    public static String IS_CLOSE_ACTIVITY = "is_close_activity";
    public static String IS_USE_THIRD_BROWSER = "IS_USE_THIRD_BROWSER";

    /**
     * Last title passed to updateTitle; it starts empty so the contains() checks in the click
     * handlers never see null before a page reports a title.
     */
    private String currentTitle = "";

    /**
     * When false, titleChange ignores page titles; onTitleChange still applies them.
     */
    private boolean shouldOverrideTitle = true;

    @HApplication.Manager
    private PesUserManager pesUserManager;
    private VipInfo vipInfo;
    /**
     * Gates both the back key and the action-bar back; it is false from the start of the right
     * image's slide until 1500 ms after that slide ends.
     */
    private boolean backEnabled = true;

    public static void startActivity(Context context, String url,
                                     String title, boolean shouldOverrideTitle) {
        Intent intent = new Intent();
        intent.putExtra(URL_NAME, url);
        intent.putExtra(TITLE, title);
        intent.putExtra(SHOULD_OVERRIDE_TITLE, shouldOverrideTitle);
        intent.setClass(context, BrowserUI.class);
        context.startActivity(intent);
    }

    /**
     * Does not set SHOULD_OVERRIDE_TITLE, so initIntentData falls back to true and page titles
     * replace the given one.
     */
    public static void startActivity(Context context, String url,
                                     String title) {
        Intent intent = new Intent();
        intent.putExtra(URL_NAME, url);
        intent.putExtra(TITLE, title);
        intent.setClass(context, BrowserUI.class);
        context.startActivity(intent);
    }

    /**
     * Sets IS_SHOW_VIP, which makes initVipBanner show and animate the banner.
     */
    public static void startActivity(Activity activity, String url, boolean isShowVip, String title, View targetView) {
        Intent intent = new Intent();
        intent.putExtra(URL_NAME, url);
        intent.putExtra(TITLE, title);
        intent.putExtra(IS_SHOW_VIP, isShowVip);
        intent.setClass(activity, BrowserUI.class);
        activity.startActivity(intent);
    }

    /**
     * Puts no IS_SHOW_VIP extra, so the banner stays hidden; the caller gets this screen's result
     * in its onActivityResult.
     */
    public static void startActivityForResult(Activity activity, String url, String title, int requestCode) {
        Intent intent = new Intent(activity, BrowserUI.class);
        intent.putExtra(URL_NAME, url);
        intent.putExtra(TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }

    @FindViewById(R.id.activity_browser_actionbar)
    private HActionBar actionBar;

    @FindViewById(R.id.activity_browser_browser_wv)
    private SimpleWebView webView;
    @FindViewById(R.id.activity_browser_bottom_left_iv)
    private ImageView bottomLeftImage;
    @FindViewById(R.id.activity_browser_bottom_right_iv)
    private ImageView bottomRightImage;
    @FindViewById(R.id.activity_browser_bottom_refresh_iv)
    private ImageView bottomRefreshImage;

    private boolean showOtherControl = false;
    private boolean needReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Injection must follow setContentView so the annotated views resolve; initIntentData must
        // run before loadPage because it sets url, and bindListeners runs first so callbacks from
        // the first load reach this activity.
        ViewInjecter.inject(this);
        initVipBanner();
        initIntentData();
        initTitleBar();
        bindListeners();
        loadPage();
    }

    private void initVipBanner() {
        boolean isShowVip = getIntent().getBooleanExtra(IS_SHOW_VIP, false);
        if (isShowVip) {
            vipContain.setVisibility(View.VISIBLE);
            View bgView = findViewById(R.id.vip_backgroud);
            // Alpha is set to 0 before the animator starts so the background fades in from
            // invisible instead of flashing at full opacity.
            bgView.setAlpha(0f);
            ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f).start();
            PesUserManager userManager = HApplication.getInstance().getManager(PesUserManager.class);
            UserPropertyManger manger = HApplication.getInstance().getManager(UserPropertyManger.class);
            // The card may be null or have an empty name; the non-VIP greeting then falls back to
            // a default phrase.
            BusinessCard businessCard = manger.getBusinessCardFromLocal(userManager.getUid());
            vipInfo = userManager.getPesUserInfo().getVipInfo();
            if (vipInfo == null || !vipInfo.isVip()) {
                vipEndTime.setText("立即开通,尊享特权服务");
                vipCardType.setText("VIP 会员");
                vipLevelText.setText("尊敬的" +
                        ((businessCard == null || TextUtils.isEmpty(businessCard.getName()))?
                                "贵健康用户" : businessCard.getName()) +"\n诚邀您开通VIP会员");
            } else {
                // End time is held in seconds and widened with 1000L before scaling, since for
                // example 1700000000 * 1000 would overflow an int.
                vipEndTime.setText(DateUtils.getTimeStringByMillisecondsWithFormatString(vipInfo.getEndTime() * 1000L, "yyyy年MM月dd日") + " 到期");
                vipCardType.setText("VIP " + vipInfo.getVipName() + "会员");
                vipLevelText.setText("尊敬的" + vipInfo.getVipName() + "会员");
            }
            // Cancels the window transition so the banner's own animations are the only entrance
            // effect.
            overridePendingTransition(0, 0);
            startTranslateAnimation();
            animateWelcomeTexts();
        } else {
            vipContain.setVisibility(View.GONE);
        }
    }

    private void initIntentData() {
        Intent intent = getIntent();
        // This key is a literal, not one of the public constants, and no launcher here sets it, so
        // the bottom strip shows only if a caller adds the extra itself.
        showOtherControl = intent.getBooleanExtra("showOtherControl", false);
        url = intent.getStringExtra(URL_NAME);
        title = intent.getStringExtra(TITLE);
        shouldOverrideTitle = intent.getBooleanExtra(SHOULD_OVERRIDE_TITLE, true);
        useThirdBrowser = intent.getBooleanExtra(IS_USE_THIRD_BROWSER, true);
        // When third-party opening is turned off, the right icon is removed from the action bar
        // before any title logic runs.
        if (!useThirdBrowser) {
            actionBar.removeFunction(HActionBar.FUNCTION_RIGHT_ICON);
        }
        needReload = false;
        // A null title becomes an empty string so the action bar is never given null.
        if (title == null) {
            title = "";
        }
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void initTitleBar() {
        actionBar.setTitleText(title);
        if (showOtherControl) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        bottomLeftImage.setOnClickListener(this);
        bottomRightImage.setOnClickListener(this);
        bottomRefreshImage.setOnClickListener(this);
        actionBar.setOnActionBarClickListener(this);
        webView.setWebViewChangeListener(this);
        webView.setOnTitleChange(this);
    }

    private void loadPage() {
        bottomWebViewContainer.setVisibility(View.VISIBLE);
        // JavaScript is enabled through setIsOpenJs after loadWebUrl is called.
        webView.loadWebUrl(url);
        webView.setIsOpenJs(true);


        // Reflects the web history at the moment loading starts; this is the only call to
        // updateNavButtons in this class.
        updateNavButtons();
    }

    /**
     * Each arrow shows its enabled icon and becomes clickable only when the web view reports it
     * can move that way; otherwise it gets the disabled icon and ignores taps.
     */
    private void updateNavButtons() {
        if (webView.judgeWebViewIsGoBack()) {
            bottomLeftImage.setImageResource(R.drawable.ic_browser_left_enable);
            bottomLeftImage.setEnabled(true);
        } else {
            bottomLeftImage.setImageResource(R.drawable.ic_browser_left_disable);
            bottomLeftImage.setEnabled(false);
        }

        if (webView.judgeWebViewCanGoForward()) {
            bottomRightImage.setImageResource(R.drawable.ic_browser_right_enable);
            bottomRightImage.setEnabled(true);
        } else {
            bottomRightImage.setImageResource(R.drawable.ic_browser_right_disable);
            bottomRightImage.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Children are removed from the root before destroy so the web view is detached from the
        // hierarchy while it is torn down.
        rootView.removeAllViews();
        webView.destroy();
        super.onDestroy();
        webView = null;

    }

    @Override
    protected void onPause() {
        // The method name is passed as a string for SimpleWebView to invoke; onResume passes its
        // counterpart.
        webView.setCallHiddenWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.setCallHiddenWebViewMethod("onResume");
        // A reload happens only when needReload is true.
        if (needReload) {
            webView.setReload();
        }
        // Re-applies the stored title so the right button reflects the current login state, which
        // updateTitle reads from pesUserManager.
        updateTitle(currentTitle);
        super.onResume();
    }

    @Override
    public boolean onActionBarClickListener(int funcKeyCode) {
        switch (funcKeyCode) {
            case HActionBar.FUNCTION_BACK:
                if(backEnabled) {
                    handleBack();
                }
                break;
            // 2 and 16 share the right-button action
            case HActionBar.FUNCTION_RIGHT_TEXT:
            case HActionBar.FUNCTION_RIGHT_ICON:
                // On the exchange page the right button opens SweepUI, on the VIP home page it
                // opens the exchange URL as a nested browser, and on any other page it shows the
                // more-actions dialog.
                if (currentTitle.contains(getString(R.string.mine_vip_exchange_title))) {
                    Intent startIntent = new Intent(getContext(), SweepUI.class);
                    startIntent.putExtra("cn.velmeria.health.ui.extra_key_code_type", 3);
                    startActivity(startIntent);
                } else if(currentTitle.contains(getString(R.string.mine_vip_home_title))){
                    String url = HConfig.vipExchangeUrl;
                    // Uses REQUEST_CODE_CLOSE so that closing the nested exchange page with the
                    // close flag also finishes this screen in onActivityResult.
                    BrowserUI.startActivityForResult(getActivity(), url, "", REQUEST_CODE_CLOSE);
                } else {
                    showMoreDialog();
                }
                break;

            case HActionBar.FUNCTION_CLOSE:
                // Closing from the exchange page returns RESULT_OK with IS_CLOSE_ACTIVITY so a
                // parent BrowserUI that launched it with REQUEST_CODE_CLOSE finishes as well.
                if (currentTitle.contains(getString(R.string.mine_vip_exchange_title))) {
                    Intent intent = new Intent();
                    intent.putExtra(IS_CLOSE_ACTIVITY, true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        // Returns false for every key.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.activity_browser_bottom_left_iv:
                // Rechecks history before moving, since the arrow state is set only once in
                // loadPage and may be stale.
                if (webView.judgeWebViewIsGoBack()) {
                    webView.getGoBack();
                }
                break;

            case R.id.activity_browser_bottom_right_iv:
                if (webView.judgeWebViewCanGoForward()) {
                    webView.setGoForward();
                }
                break;
            case R.id.activity_browser_bottom_refresh_iv:
                webView.setReload();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 means holding the key acts once; true is returned even while backEnabled
        // is false, so the press is consumed and the default handling cannot finish the activity
        // during the banner.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(backEnabled) {
                handleBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dpValue * scale + 0.5F);
    }

    private void showMoreDialog() {
        // Items are built on first use and reused; both actions read the url field, which holds
        // the launch URL rather than the page the web view now shows.
        if (dialogItems == null) {
            dialogItems = new ArrayList<DialogItem>();
            dialogItems.add(new DialogItem(R.string.openinbrower,
                    R.layout.custom_dialog_normal) {

                @Override
                public void onClick() {
                    // Any Throwable, such as no app handling ACTION_VIEW for the URI, is caught
                    // and printed so the tap cannot crash the screen.
                    try {
                        Uri oUri = Uri.parse(url);
                        Intent oIntent = new Intent(Intent.ACTION_VIEW, oUri);
                        startActivity(oIntent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            dialogItems.add(new DialogItem(R.string.copylink,
                    R.layout.custom_dialog_normal) {

                @Override
                public void onClick() {
                    clipboardManager.setText(url);
                    Toast.makeText(BrowserUI.this,
                            getString(R.string.linkcopyed), Toast.LENGTH_SHORT)
                            .show();
                }
            });
            // The cancel item overrides no onClick, so it relies on DialogItem's default
            // behaviour.
            dialogItems.add(new DialogItem(R.string.cancel,
                    R.layout.custom_dialog_cancel));
        }
        // One color entry per dialog item, all the same blue resource, so the color list always
        // matches the items by index.
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < dialogItems.size(); ++i)
            colors.add(R.color.custormdialog_fontcolor_blue);
        DialogFactory.createCustomDialog(this, dialogItems,
                colors).setCanceledOnTouchOutside(true);
    }


    /**
     * When the main activity is running, back steps through web history and finishes only at its
     * start; otherwise TabHostAct is launched first so closing this page leaves the tab host
     * behind.
     */
    private void handleBack() {
        if (isMainActivityOn()) {
            if (webView.judgeWebViewIsGoBack()) {
                webView.getGoBack();
            } else {
                finish();
            }
        } else {
            TabHostAct.startActivity(getContext());
            finish();
        }
    }

    @Override
    public void onTitleChange(String title) {
        updateTitle(title);
    }

    @Override
    public void titleChange(String title) {
        if (!TextUtils.isEmpty(title) && !Patterns.WEB_URL.matcher(title).matches()) {
            if (shouldOverrideTitle) updateTitle(title);
        }
    }

    @Override
    public void urlIsEmpty(boolean urlIsEmpty) {
        // Finishes the screen when the web view reports it has no URL to show.
        if (urlIsEmpty) finish();
    }

    @Override
    public void urlAndViewChange(WebView view, String url) {
        // Adds the close function so the user can leave without stepping back through every page,
        // then loads the new URL into the same view.
        actionBar.addFunction(HActionBar.FUNCTION_CLOSE);
        view.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a non-OK result or missing data goes to the superclass.
        if (requestCode == REQUEST_CODE_CLOSE && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra(IS_CLOSE_ACTIVITY, false)) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The title must be non-null because contains() is called on it; the exchange check comes
     * first, so a title containing both strings gets the scan icon.
     */
    private void updateTitle(String title) {
        actionBar.setTitleText(title);
        currentTitle = title;
        if (title.contains(getString(R.string.mine_vip_exchange_title))) {
            actionBar.setRightText("");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_browser_scan);
            actionBar.setRightSrc(drawable);
            actionBar.getRightButton().setVisibility(View.VISIBLE);
            actionBar.hideRightTextView();
        } else if (title.contains(getString(R.string.mine_vip_home_title)) && !pesUserManager.isNeedLogin()) {
            actionBar.setRightSrc(null);
            actionBar.setRightText(R.string.mine_vip_exchange);
            actionBar.showRightTextView();
            actionBar.getRightButton().setVisibility(View.GONE);
        }
        else {
            actionBar.getRightButton().setVisibility(View.GONE);
            actionBar.hideRightTextView();
        }
    }

    /**
     * Delays of 0, 600 and 1200 ms match the 600 ms length of each text animation, so each line
     * starts as the previous one finishes.
     */
    private void animateWelcomeTexts(){
        animateTextIn(vipLevelText, 0);
        animateTextIn(welcomeText, 600);
        animateTextIn(welcomeTextSecond, 1200);
    }

    public void startTranslateAnimation() {
        // The left image slides in from one full width of its own to the left and the right image
        // from one width to the right, both ending at their laid-out positions.
        TranslateAnimation leftTa = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0);
        applyAnimationDefaults(leftTa);
        leftImage.startAnimation(leftTa);

        TranslateAnimation rightTa = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0);
        applyAnimationDefaults(rightTa);
        rightImage.startAnimation(rightTa);

        rightTa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                backEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Back stays blocked for 1500 ms after the slide ends, then it is re-enabled and
                // the banner fades out.
                vipContain.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backEnabled = true;
                        fadeOutVipContainer();
                    }
                }, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Fill-after keeps each image at its end position once the 1200 ms slide finishes instead of
     * snapping back.
     */
    private void applyAnimationDefaults(Animation ta){
        ta.setDuration(1200);
        ta.setFillAfter(true);
        ta.setStartTime(500);
        ta.setRepeatCount(0);
    }

    private void animateTextIn(final TextView view, long startTime){
        // The view is hidden until its delay elapses so it does not appear in place before it
        // slides in.
        view.setVisibility(View.GONE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                // Moves the text down from 40% of its own height above its resting place while the
                // alpha part fades it in.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -0.4f,
                        Animation.RELATIVE_TO_SELF, 0f);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

                // The set shares one interpolator, and its 600 ms duration applies to both child
                // animations.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                animationSet.setDuration(600);
                animationSet.setRepeatCount(0);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                view.startAnimation(animationSet);
            }
        }, startTime);

    }

    /**
     * After the one-second fade, the end callback sets the banner to GONE, since fill-after alone
     * would leave it invisible but still laid out over the page.
     */
    private void fadeOutVipContainer(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vipContain.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vipContain.startAnimation(alphaAnimation);
    }
}
