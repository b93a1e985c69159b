package cn.velmeria.health.manager.setting;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;

/**
 * Persists settings in SharedPreferences: the application's own settings (the guide shown, ...)
 * and the settings the screens keep for the user (last areas picked, search history, tips shown),
 * each user's apart from the others' (the guest's too). A setting is read back after a restart.
 */
public class SettingManager extends BaseManager {

    private static final String APPLICATION_PREFS = "setting_application";
    private static final String USER_PREFS = "setting_user";

    private HApplication application;
    private SharedPreferences applicationPrefs;

    @Override
    public void onManagerCreate(HApplication application) {
        this.application = application;
        applicationPrefs = application.getSharedPreferences(APPLICATION_PREFS, Context.MODE_PRIVATE);
    }

    /** The signed-in user's settings. */
    private SharedPreferences userPrefs() {
        int uid = application.getManager(PesUserManager.class).getUid();
        return application.getSharedPreferences(USER_PREFS + "_" + uid, Context.MODE_PRIVATE);
    }

    public String getApplicationSetting(SettingKey key, String defaultValue) {
        return applicationPrefs.getString(key.getValue(), defaultValue);
    }

    public void putApplicationSetting(SettingKey key, String value) {
        applicationPrefs.edit().putString(key.getValue(), value).apply();
    }

    public String getSetting(SettingKey key, String defaultValue) {
        return getSetting(key.getValue(), defaultValue);
    }

    public String getSetting(String key, String defaultValue) {
        return userPrefs().getString(key, defaultValue);
    }

    public void putSetting(SettingKey key, String value) {
        putSetting(key.getValue(), value);
    }

    public void putSetting(String key, String value) {
        userPrefs().edit().putString(key, value).apply();
    }
}
