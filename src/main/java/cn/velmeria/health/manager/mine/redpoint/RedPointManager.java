package cn.velmeria.health.manager.mine.redpoint;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The red points (unread marks) of the signed-in user, kept per user in preferences: "key_msg"
 * ("true" while there are unread messages) and the marks of the "mine" page (check reports,
 * events, family, registrations), whose sum is "key_more": the keys that are on, or "" when none
 * is. openRedPoint asks the server which marks are on; a screen that shows the items sets its
 * mark to "false".
 */
public class RedPointManager extends BaseManager {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({KEY_MORE, KEY_MSG, KEY_CHECK, KEY_ACTIVE, KEY_FAMILY, KEY_REGISTRATION})
    public @interface KeyMode {
    }

    public static final String KEY_MORE = "key_more";
    public static final String KEY_MSG = "key_msg";
    public static final String KEY_CHECK = "key_check";
    public static final String KEY_ACTIVE = "key_active";
    public static final String KEY_FAMILY = "key_family";
    public static final String KEY_REGISTRATION = "key_regsitration";

    /** The marks that together make up key_more. */
    private static final String[] MORE_KEYS = {KEY_CHECK, KEY_ACTIVE, KEY_FAMILY, KEY_REGISTRATION};

    @HApplication.Manager
    private PesUserManager userManager;
    private final Map<String, List<OnRedPointChangeListener>> listeners = new HashMap<>();

    @Override
    public void onManagerCreate(HApplication application) {
    }

    private SharedPreferences prefs() {
        return HApplication.getInstance().getSharedPreferences("health_red_point_" + userManager.getUid(), Context.MODE_PRIVATE);
    }

    public String getRedPointValue(@KeyMode String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setRedPointValue(@KeyMode String key, String value) {
        setRedPointValue(key, null, value);
    }

    private void setRedPointValue(String key, String redPointId, String value) {
        prefs().edit().putString(key, value).apply();
        notifyChange(key, redPointId, value);
        if (isMoreKey(key)) {
            String more = "";
            for (String k : MORE_KEYS) {
                if ("true".equals(prefs().getString(k, "false"))) {
                    more = more.isEmpty() ? k : more + "," + k;
                }
            }
            if (!more.equals(prefs().getString(KEY_MORE, ""))) {
                prefs().edit().putString(KEY_MORE, more).apply();
                notifyChange(KEY_MORE, redPointId, more);
            }
        }
    }

    private static boolean isMoreKey(String key) {
        for (String k : MORE_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private void notifyChange(String key, String redPointId, String value) {
        List<OnRedPointChangeListener> list = listeners.get(key);
        if (list != null) {
            for (OnRedPointChangeListener listener : new ArrayList<>(list)) {
                listener.onRedPointChange(key, redPointId, value);
            }
        }
    }

    public void addOnRedPointChangeListener(@KeyMode String key, OnRedPointChangeListener listener) {
        List<OnRedPointChangeListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    public void removeOnRedPointChangeListener(@KeyMode String key, OnRedPointChangeListener listener) {
        List<OnRedPointChangeListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Asks the server which of the key's marks are on (for key_more: the marks of the "mine"
     * page) and sets each mark that came back. Nothing is asked for a guest.
     */
    public void openRedPoint(@KeyMode final String key) {
        if (userManager.isNeedLogin()) {
            return;
        }
        new RedPointRequester(key, new OnResultListener<JSONArray>() {
            @Override
            public void onResult(int code, JSONArray list) {
                if (code != 0) {
                    return;
                }
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    setRedPointValue(item.optString("key"), item.optString("id"), item.optString("value"));
                }
            }
        }).execute();
    }

    /** The red points of one key (or of the "mine" page for key_more) that are on. */
    private static class RedPointRequester extends BaseHwpRequester<JSONArray> {
        private final String key;

        RedPointRequester(String key, OnResultListener<JSONArray> listener) {
            super(listener);
            this.key = key;
        }

        @Override
        public JSONArray onDumpData(JSONObject json) throws JSONException {
            return json.getJSONArray("list");
        }

        @Override
        public String getUrlSuffix() {
            return "user/red_point";
        }

        @Override
        public int getOptType() {
            return 0;
        }

        @NonNull
        @Override
        public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
            jsonObject.put("key", key);
            return jsonObject;
        }
    }
}
