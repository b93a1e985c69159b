package cn.velmeria.health.manager.mine.events;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one article (its title, text, picture and page) by id from the information server.
 */
public class GetArticleDetailRequester extends BaseHwpRequester<NewsInfo> {

    private String articleId;

    public GetArticleDetailRequester(String articleId, OnResultListener<NewsInfo> listener) {
        super(listener);
        this.articleId = articleId;
    }

    @Override
    public NewsInfo onDumpData(JSONObject json) throws JSONException {
        return JsonHelper.toObject(json.getJSONObject("article"), NewsInfo.class);
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getInfomationUrl();
    }

    @Override
    public int getOptType() {
        return 9016;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("article_id", articleId);
        return jsonObject;
    }
}
