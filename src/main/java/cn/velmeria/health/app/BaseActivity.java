package cn.velmeria.health.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.velmeria.health.manager.account.PesUserInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.cache.CacheManager;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the app's screens: fills the {@link HApplication.Manager} fields before onCreate, gives
 * each screen a handler whose messages reach {@link #handleMessage(Message)} (its own and the
 * application-wide ones it registers for with {@link #registMessage(int)}), a progress dialog and
 * toasts.
 */
public class BaseActivity extends FragmentActivity {

    /** The result a screen gives when what it was opened for failed. */
    public static final int RESULT_ERROR = RESULT_FIRST_USER;

    /**
     * This screen's handler on the UI thread: its messages, and the application messages it
     * registers for, reach {@link #handleMessage(Message)} while the screen is not destroyed.
     */
    public class SuperHandler extends Handler {

        SuperHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (!destroyed) {
                BaseActivity.this.handleMessage(msg);
            }
        }

        /** Makes the application-wide messages with this id (MessageSender) reach the screen. */
        public void registMessage(int what) {
            registeredMessages.add(what);
            MessageSender.register(what, this);
        }
    }

    /** Set by the main (tab) screen while it is open. */
    private static boolean mainActivityOn;

    /** Two clicks closer than this count as one double click. */
    private static final long FAST_DOUBLE_CLICK_MS = 500;

    private final Set<Integer> registeredMessages = new HashSet<>();

    protected final SuperHandler superHandler = new SuperHandler();

    private ProgressDialog progressDialog;

    private Toast toast;

    private boolean destroyed;

    private boolean pagePathStatisticsEnable = true;

    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getHApplication().injectManagers(this);
        HConfig.init();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagePathStatisticsEnable) {
            getManager(cn.velmeria.health.manager.UMMobClickManager.class).onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagePathStatisticsEnable) {
            getManager(cn.velmeria.health.manager.UMMobClickManager.class).onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        for (Integer what : registeredMessages) {
            MessageSender.unregister(what, superHandler);
        }
        registeredMessages.clear();
        superHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /** The system's services, and the app's own ones by their names (HApplication's). */
    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (service == null && getApplication() != null) {
            service = getApplication().getSystemService(name);
        }
        return service;
    }

    public BaseActivity getActivity() {
        return this;
    }

    public BaseActivity getContext() {
        return this;
    }

    public HApplication getHApplication() {
        return (HApplication) getApplication();
    }

    public <T> T getManager(Class<T> clazz) {
        return getHApplication().getManager(clazz);
    }

    /** The signed-in user's id (the guest's when nobody is signed in). */
    public int getUid() {
        return getManager(PesUserManager.class).getUid();
    }

    /** The signed-in user's account. */
    public PesUserInfo getPesUserInfo() {
        return getManager(PesUserManager.class).getPesUserInfo();
    }

    public CacheManager getCacheManager() {
        return getManager(CacheManager.class);
    }

    public void startActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /** This screen's handler on the UI thread; its messages go to {@link #handleMessage}. */
    public Handler getHandler() {
        return superHandler;
    }

    /** Receives this screen's handler messages and the application messages it registered for. */
    public void handleMessage(Message msg) {
    }

    /** Makes the application-wide messages with this id (MessageSender) reach handleMessage. */
    public void registMessage(int what) {
        superHandler.registMessage(what);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public void showIndeterminateProgressDialog() {
        showIndeterminateProgressDialog(null, true);
    }

    public void showIndeterminateProgressDialog(int resId) {
        showIndeterminateProgressDialog(getString(resId), true);
    }

    public void showIndeterminateProgressDialog(int resId, boolean cancelable) {
        showIndeterminateProgressDialog(getString(resId), cancelable);
    }

    private void showIndeterminateProgressDialog(CharSequence message, boolean cancelable) {
        if (destroyed || isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Closes the progress dialog (the same as {@link #dismissIndeterminateProgressDialog()}). */
    public void hideProgressDialog() {
        dismissIndeterminateProgressDialog();
    }

    /** Hears the confirm button of a tip dialog (showTipDialog). */
    public interface ON_TipDialogClickListener extends android.content.DialogInterface.OnClickListener {
    }

    /**
     * Shows a tip with one confirm button, which closes it and then tells the listener (if any);
     * cancelable says whether Back closes it.
     */
    public void showTipDialog(String message, boolean cancelable, ON_TipDialogClickListener listener) {
        if (destroyed || isFinishing()) {
            return;
        }
        new android.app.AlertDialog.Builder(this).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public void dismissIndeterminateProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !destroyed) {
            progressDialog.dismiss();
        }
    }

    /** Density-independent pixels to pixels, rounded, at the device's density. */
    public static int dipToPx(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Density-independent pixels to pixels, rounded, at the context's density. */
    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Hides the soft keyboard if this screen shows it. */
    public void hideInputMethodManager() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    public boolean isActivityFinished() {
        return destroyed || isFinishing();
    }

    /** True when this click follows the previous one on this screen too closely. */
    public boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_DOUBLE_CLICK_MS;
        lastClickTime = now;
        return fast;
    }

    /** Whether one of the app's screens is visible. */
    public boolean isAppOnForeground() {
        return getHApplication().isAppOnForeground();
    }

    /** Whether the main (tab) screen is open. */
    public boolean isMainActivityOn() {
        return mainActivityOn;
    }

    /** Called by the main (tab) screen when it opens and closes. */
    public void setIsMainActivityOn(boolean on) {
        mainActivityOn = on;
    }

    /** Writes a log line under this screen's name. */
    public void log(String message) {
        Logger.log(getClass().getSimpleName(), message);
    }

    /** Writes an information log line under the tag. */
    public void logI(String tag, String message) {
        Logger.log(tag, message);
    }

    /** Writes an error log line under this screen's name. */
    public void logE(String message) {
        Logger.e(getClass().getSimpleName(), message);
    }

    /** Turns the page statistics (UMMobClickManager page start/end) of this screen on or off. */
    public void setPagePathStatisticsEnable(boolean enable) {
        pagePathStatisticsEnable = enable;
    }

    /** The back arrow of a screen's bar: closes the screen (screens override it to go elsewhere first). */
    public void onBackClick(View v) {
        finish();
    }
}
