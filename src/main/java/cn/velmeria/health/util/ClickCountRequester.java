/*
 * Builds a click-count request on BaseHwpRequester: the constructor keeps the content type and id,
 * onGetJsonObject adds them to the request JSON, getUrlSuffix names the endpoint, and onDumpData
 * reduces the reply to its "msg" text, which the listener then drops.
 */
package cn.velmeria.health.util;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the registration server that a piece of content was clicked (CommonUtils.sendClickCount);
 * nobody waits for the answer.
 */
class ClickCountRequester extends BaseHwpRequester<String> {

    private final int type;
    private final String id;

    ClickCountRequester(int type, String id) {
        // The listener body is empty, so the result code and text of every answer, success or
        // failure, are dropped here.
        super(new cn.velmeria.health.old.task.OnResultListener<String>() {
            @Override
            public void onResult(int code, String data) {
            }
        });
        this.type = type;
        this.id = id;
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        return json.optString("msg");
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public String getUrlSuffix() {
        return "statistics/click_count";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("type", type);
        json.put("id", id);
        return json;
    }
}
