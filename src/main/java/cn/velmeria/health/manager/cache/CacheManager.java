package cn.velmeria.health.manager.cache;

import android.content.Context;
import android.content.SharedPreferences;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last data the screens showed, so they can show it again before the network answers.
 * Values, objects and lists are stored as text (objects by their JsonField fields) in the app's
 * cache preferences and survive a restart; {@link #clear()} removes them all.
 */
public class CacheManager {

    private static final String PREFS_NAME = "h_cache";

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
    }

    private SharedPreferences prefs() {
        return HApplication.getAppApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putObject(String key, Object object) {
        if (object == null) {
            prefs().edit().remove(key).apply();
        } else {
            put(key, JsonHelper.toJSONObject(object).toString());
        }
    }

    /** The object stored under the key, or null. */
    public <T> T getObject(String key, Class<T> clazz) {
        String text = get(key, null);
        if (text == null) {
            return null;
        }
        try {
            return JsonHelper.toObject(new JSONObject(text), clazz);
        } catch (JSONException e) {
            return null;
        }
    }

    public void putList(String key, List<?> list) {
        if (list == null) {
            prefs().edit().remove(key).apply();
        } else {
            put(key, JsonHelper.toJSONArray(list).toString());
        }
    }

    /** The list stored under the key; empty when nothing is stored. */
    public <T> List<T> getList(String key, Class<T> clazz) {
        String text = get(key, null);
        if (text == null) {
            return new ArrayList<>();
        }
        try {
            return JsonHelper.toList(new JSONArray(text), clazz);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
