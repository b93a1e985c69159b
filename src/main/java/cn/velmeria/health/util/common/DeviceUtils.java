/*
 * Each public check looks up one fixed package name through the application context's
 * PackageManager, which HApplication supplies, so callers pass no Context.
 */
package cn.velmeria.health.util.common;

import android.content.pm.PackageManager;

import cn.velmeria.health.app.HApplication;

/**
 * What the device has installed: the apps the third-party sign-ins go through.
 */
public class DeviceUtils {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isWeixinInsInstalled() {
        return isInstalled(WEIXIN_PACKAGE);
    }

    public static boolean isQqInsInstalled() {
        return isInstalled(QQ_PACKAGE);
    }

    private static boolean isInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, which becomes false;
        // flags 0 request no extra details.
        try {
            HApplication.getAppApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
