/*
 * Builds a paged doctor search request from a keyword and three int options, and relays the reply.
 * All values are fixed in the constructor and copied into the body by onGetJsonObject. The reply
 * is neither checked nor parsed, so the callback sees the server's code and list as sent.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the doctors by keyword, page by page (op 5001); the answer goes to the callback as it came, null on failure.
 */
class DoctorKeywordSearchTask extends HWPRequestTask {
    private final String keyWords;
    private final int pageIndex;
    private final int pageSize;
    private final int sortType;
    private final int doctorType;
    /**
     * Must not be null, because onFinish and onError call it without a check.
     */
    private final HWPCallback callback;
    private final String token;

    DoctorKeywordSearchTask(String keyWords, int pageIndex, int pageSize, int sortType, int doctorType, HWPCallback callback, String token) {
        this.keyWords = keyWords;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.sortType = sortType;
        this.doctorType = doctorType;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 5001;
    }

    @Override
    public String getTaskId() {
        return token;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getServerUrl();
    }

    @Override
    public int getServerType() {
        return HWPConstants.SERVER_TYPE_HEALTH;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // A null keyword leaves key_words out of the body, since org.json drops null values. The
        // four ints are always present, and nothing checks that pageIndex or pageSize is positive.
        json.put("key_words", keyWords);
        json.put("page_index", pageIndex);
        json.put("page_size", pageSize);
        json.put("sort_type", sortType);
        json.put("doctor_type", doctorType);
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    @Override
    public void onFinish(JSONObject returnJson) throws JSONException {
        callback.onHWPCallback(returnJson);
    }

    @Override
    public void onError() {
        callback.onHWPCallback(null);
    }
}
