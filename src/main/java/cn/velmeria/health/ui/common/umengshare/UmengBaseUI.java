/*
 * Hosts a blank FrameLayout that only shows a non-cancelable loading dialog, and runs the
 * subclass's onInit once the first layout pass is about to draw. Dismissing the dialog finishes
 * the activity, so subclasses end the screen either by calling finish or by dismissing
 * progressDialog. Back presses are ignored for the first 200 ms. Activity results and saved state
 * are forwarded to UMShareAPI, which needs them to deliver callbacks from the third-party app, and
 * the API is released in onDestroy.
 */
package cn.velmeria.health.ui.common.umengshare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.HealthHandlerProxy;
import cn.velmeria.health.manager.umeng.UmengManager;

import com.umeng.socialize.UMShareAPI;

public abstract class UmengBaseUI extends BaseActivity {

    /**
     * Platform codes that callers pass as an intent extra. Each subclass maps them to SHARE_MEDIA;
     * the login screen accepts only 1 to 3.
     */
    public static final int PLATFORM_SINA = 1;
    public static final int PLATFORM_WX = 2;
    public static final int PLATFORM_QQ = 3;
    public static final int PLATFORM_WX_CIRCLE = 4;
    public static final int PLATFORM_QZONE = 5;

    public @interface PlatformType {
    }

    @HApplication.Manager
    protected UmengManager mUmengManager;

    protected View rootView;

    protected ProgressDialog progressDialog;

    /**
     * False from onCreate until the 200 ms delayed task runs; while false, onBackPressed returns
     * without doing anything.
     */
    private boolean backPressEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        setContentView(rootView);

        backPressEnabled = false;
        // The dialog is shown at once, so the screen looks busy while the third-party app is being
        // opened. With cancelable set to false, back cannot dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.user_login_loading));
        progressDialog.show();
        progressDialog.setCancelable(false);
        // Any dismissal of the dialog finishes the activity. onDestroy clears this listener first
        // so that its own dismissal does not call finish again.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                UmengBaseUI.this.finish();
            }
        });

        HealthHandlerProxy.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressEnabled = true;
            }
        }, 200);

        //布局加载完成的回调
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes initialisation run only once, even though
                // pre-draw fires before every frame.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);

                initAfterLayout();

                // Returning false cancels this draw pass.
                return false;
            }
        });

    }

    @Override
    public void finish() {
        // Closes the dialog before the window goes away.
        dismissProgress();
        super.finish();
    }

    private void initAfterLayout() {
        //初始化工作
        onInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this call the SDK does not receive the result of the platform app it launched,
        // and the share or login listeners would not fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void dismissProgress() {
        // Throwables from dismiss are printed and swallowed, so finish and onDestroy still go on
        // to their super calls.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(null);
        }
        dismissProgress();
        super.onDestroy();
        // Releases the SDK only after the base class's own teardown has run.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!backPressEnabled) return;
        super.onBackPressed();
    }

    /**
     * Called once, after the first layout pass; subclasses read their intent extras and start the
     * SDK call here.
     */
    protected abstract void onInit();

}
