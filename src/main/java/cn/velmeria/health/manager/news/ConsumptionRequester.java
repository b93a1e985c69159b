/*
 * Sends an article's point cost and id to the mall's art_exchange address and returns the integer
 * from the reply's "cur_integral" key.
 */
package cn.velmeria.health.manager.news;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.news.NewsInfo;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：消耗积分请求
 */
public class ConsumptionRequester extends BaseHwpRequester<Integer> {

    /**
     * Package-private and read only in onGetJsonObject; a null article makes that method throw.
     */
    NewsInfo newsInfo;

    public ConsumptionRequester(OnResultListener<Integer> listener,NewsInfo news) {
        super(listener);
        this.newsInfo = news;
    }

    @Override
    public Integer onDumpData(JSONObject json) throws JSONException {
        // getInt throws JSONException when "cur_integral" is absent, so such a reply fails rather
        // than yielding a default.
        return json.getInt("cur_integral");
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getMallUrl() + "/art_exchange";
    }

    @Override
    public int getOptType() {
        return 8010;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("integral",newsInfo.getIntegral());
        jsonObject.put("article_id",newsInfo.getId());
        return jsonObject;
    }
}
