package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.HotWordInfo;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Hot words from the server: on code 0 they replace the kept words of that type and the new
 * token is kept; the callback gets them as data from the net (state 1), or -1 on failure.
 */
class HotWordsNetCallback implements HWPCallback {
    private final DrugsManager manager;
    private final int type;
    private final DrugsManager.OnGetHotWordsCallback callback;

    HotWordsNetCallback(DrugsManager manager, int type, DrugsManager.OnGetHotWordsCallback callback) {
        this.manager = manager;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        if (data == null || data.optInt("code", -1) != 0) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onGetHotWordsStateChanged(-1, DrugsManager.DATA_TYPE_FROM_NET, null);
                }
            });
            return;
        }
        final ArrayList<HotWordInfo> words = manager.parseHotWords(data);
        manager.dbHelper.getDbHotKeyConfig().delHotWordsByType(type);
        manager.dbHelper.getDbHotKeyConfig().addHotWordInfos(words);
        HealthPreferences.setStringValue("hot_word_search_medicine_token", data.optString("token", "0"));
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onGetHotWordsStateChanged(0, DrugsManager.DATA_TYPE_FROM_NET, words);
            }
        });
    }
}
