package cn.velmeria.health.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the screens that many places lead to.
 */
public class ActivitySwitcher {

    private static final Class<?> LOGIN_ACTIVITY = cn.velmeria.health.ui.user.LoginUI.class;

    /**
     * Opens the login screen. flags are the Intent flags to start it with, or -1 for none.
     */
    public static void triggerLogin(Context context, int flags) {
        Intent intent = new Intent();
        intent.setClass(context, LOGIN_ACTIVITY);
        if (flags != -1) {
            intent.addFlags(flags);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
