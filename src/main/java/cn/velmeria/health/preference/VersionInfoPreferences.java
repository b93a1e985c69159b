/*
 * Stores update metadata (new version number, feature text, package size, checksum, and alerted
 * and limit versions) in its own private SharedPreferences file, with one getter and one
 * committing setter per field. Keys are private, so all access goes through these methods.
 */
package cn.velmeria.health.preference;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.VersionManager;

public class VersionInfoPreferences {

    /**
     * Kept apart from the HealthPreferences file, so each class's clearAll empties only its own
     * data.
     */
    public static final String SP_NAME = "cn.langmater.health.version_preferences";

    private static final String newVersionKey = "new_version";

    private static final String featureKey = "feature";

    private static final String apkSizeKey = "apk_size";

    private static final String md5Key = "md5";

    private static final String alertedVersionKey = "alerted_version";

    private static final String limitVersionKey = "limit_version";

    private static SharedPreferences getPreferences() {
        return HApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * After clearing, getNewVersion and getSize return 0, the string getters return "", and the
     * alerted and limit getters fall back to the installed client version.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 0 when no version has been saved yet.
     */
    public static int getNewVersion() {
        return getPreferences().getInt(newVersionKey, 0);
    }

    public static void setNewVersion(int newVersion) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(newVersionKey, newVersion);
        editor.commit();
    }

    /**
     * Empty string when nothing has been saved, never null from this default.
     */
    public static String getFeature() {
        return getPreferences().getString(featureKey, "");
    }

    public static void setFeature(String feature) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(featureKey, feature);
        editor.commit();
    }

    public static long getSize() {
        return getPreferences().getLong(apkSizeKey, 0);
    }

    public static void setSize(long size) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(apkSizeKey, size);
        editor.commit();
    }

    public static String getMd5() {
        return getPreferences().getString(md5Key, "");
    }

    public static void setMd5(String md5) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(md5Key, md5);
        editor.commit();
    }

    /**
     * With nothing saved, the default is the running client's version, so if that version is 12
     * this returns 12 and compares equal to the installed build.
     */
    public static int getAlertedVersion() {
        return getPreferences().getInt(alertedVersionKey, VersionManager.getClientVersion());
    }

    public static void setAlertedVersion(int alertedVersion) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(alertedVersionKey, alertedVersion);
        editor.commit();
    }

    /**
     * Falls back to the installed client version in the same way as getAlertedVersion.
     */
    public static int getLimitVersion() {
        return getPreferences().getInt(limitVersionKey, VersionManager.getClientVersion());
    }

    public static void setLimitVersion(int limitVersion) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(limitVersionKey, limitVersion);
        editor.commit();
    }

}
