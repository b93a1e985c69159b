/*
 * Fetches home screen data from the information server, using an empty suffix and leaving the
 * request body unchanged. The whole reply is mapped onto HomeInfo through JsonHelper.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.home.HomeInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeInfo extends BaseHwpRequester<HomeInfo> {
    private int pageIndex;

    public GetHomeInfo(OnResultListener<HomeInfo> listener,int pageIndex) {
        super(listener);

    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getInfomationUrl();
    }

    @Override
    public String getUrlSuffix() {
        return "";
    }

    @Override
    public HomeInfo onDumpData(JSONObject object) throws JSONException {
        HomeInfo info= null;
        info = JsonHelper.toObject(object, HomeInfo.class);
        return info;
    }

    @Override
    public int getOptType() {
        return 9005;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        return jsonObject;
    }
}
