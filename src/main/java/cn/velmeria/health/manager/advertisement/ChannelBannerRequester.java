/*
 * The caller sets channelId, onGetJsonObject sends it as channel_id, and onDumpData maps the
 * reply's banner object onto ChannelBannerInfo through JsonHelper, which fills the
 * @JsonField-annotated fields.
 */
package cn.velmeria.health.manager.advertisement;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banner of one channel (a list screen), from the registration server's "advert/channel_banner".
 */
public class ChannelBannerRequester extends BaseHwpRequester<ChannelBannerInfo> {
    /**
     * Public and unset by the constructor; if never assigned, 0 is sent as the channel id.
     */
    public int channelId;

    public ChannelBannerRequester(OnResultListener<ChannelBannerInfo> listener) {
        super(listener);
    }

    @Override
    public String getUrlSuffix() {
        return "advert/channel_banner";
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("channel_id", channelId);
        return json;
    }

    @Override
    public ChannelBannerInfo onDumpData(JSONObject jsonRoot) throws JSONException {
        // getJSONObject throws JSONException when the reply has no banner object, so a missing
        // banner fails here rather than giving null.
        return JsonHelper.toObject(jsonRoot.getJSONObject("banner"), ChannelBannerInfo.class);
    }
}
