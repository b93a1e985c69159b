/*
 * Loads the list of news tabs from HttpUrlConfig.getInfomationUrl: the request adds client_model
 * set to 0, and JsonHelper maps the reply's "list" array to NewsTabInfo objects.
 */
package cn.velmeria.health.manager.news;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.news.NewsTabInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsTabRequester extends BaseHwpRequester<List<NewsTabInfo>>{
    public GetNewsTabRequester(OnResultListener<List<NewsTabInfo>> listener) {
        super(listener);
    }

    @Override
    public List<NewsTabInfo> onDumpData(JSONObject json) throws JSONException {
        // A reply without "list" throws JSONException from getJSONArray.
        return JsonHelper.toList(json.getJSONArray("list"),NewsTabInfo.class);
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getInfomationUrl();
    }

    @Override
    public int getOptType() {
        return 9015;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // The only field this request adds; the same object passed in is returned.
        jsonObject.put("client_model",0);
        return jsonObject;
    }
}
