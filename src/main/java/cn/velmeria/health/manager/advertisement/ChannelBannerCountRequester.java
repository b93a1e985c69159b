/*
 * Set actionId before the request is sent, because onGetJsonObject reads it when it fills the
 * body.
 */
package cn.velmeria.health.manager.advertisement;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts one click on a channel banner, by its action id ("advert/channel_banner_count"); the
 * result is the server's message.
 */
public class ChannelBannerCountRequester extends BaseHwpRequester<String> {
    /**
     * Public and read only by onGetJsonObject; if it is still null, org.json's put leaves
     * action_id out of the body.
     */
    public String actionId;

    public ChannelBannerCountRequester(OnResultListener<String> listener) {
        super(listener);
    }

    @Override
    public String getUrlSuffix() {
        return "advert/channel_banner_count";
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("action_id", actionId);
        return json;
    }

    @Override
    public String onDumpData(JSONObject jsonRoot) throws JSONException {
        // optString returns an empty string when the reply has no msg, instead of throwing.
        return jsonRoot.optString("msg");
    }
}
