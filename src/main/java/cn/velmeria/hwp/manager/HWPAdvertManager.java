/*
 * Requests advertisements for a province and city and turns a successful answer into Advert
 * objects. The task sends its body to the information URL. onFinish reads "code" with a default of
 * -1, and only a code of 0 runs parseAdvertList and passes its list to the callback. Any other
 * code, or a failed request, delivers a null list.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.entity.Advert;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.util.HWPLoger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理
 *
 */
public class HWPAdvertManager {
    /**
     * 获取广告信息
     *
     * @param tId        任务id
     * @param provinceId 省id
     * @param cityId     市id
     * @param callback   回调
     */
    public static void getAdvertInfo(final String tId, final String provinceId, final String cityId, final HWPOnGetAdvertInfoCallback callback) {

        new HWPRequestTask() {
            @Override
            public int getOptType() {
                return 9003;
            }

            @Override
            public String getTaskId() {
                return tId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getInfomationUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("province", provinceId);
                jsonObject.put("city", cityId);
                jsonObject.put("gender", 0);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                // Returns null instead of the map it receives; how the task handles that is
                // decided inside HWPRequestTask.
                return null;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                // Logging happens before the code check, so in debug mode the raw response is
                // logged even when the call fails.
                if (HWPConstants.IS_DEBUG_MODE) {
                    HWPLoger.log("HWPAdvertManager", "HWPAdvertManager->getAdvertInfo()->resultJson:" + returnJson.toString());
                }
                // The -1 default means a response without a numeric "code" is handled as a
                // failure; for example, {"msg":"x"} gives code -1 and a null list.
                int code = returnJson.optInt("code", -1);
                if (code == 0) {
                    callback.onGetAdvertInfoStateChange(code, parseAdvertList(returnJson));
                } else {
                    callback.onGetAdvertInfoStateChange(code, null);
                }
            }

            @Override
            public void onError() {
                callback.onGetAdvertInfoStateChange(-1, null);
            }
        }.execute();
    }

    /**
     * 解析广告列表
     */
    private static List<Advert> parseAdvertList(JSONObject resultJson) throws JSONException {
        // A missing or non-array "list" yields an empty list rather than null, so a response such
        // as {"code":0} reaches the callback with zero adverts.
        List<Advert> list = new ArrayList<>();
        JSONArray listArray = resultJson.optJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                // getJSONObject and getString throw JSONException if an element is not an object
                // or lacks any of the six keys. That exception leaves onFinish before the callback
                // runs, and any adverts already parsed are discarded.
                JSONObject adJson = listArray.getJSONObject(i);
                Advert advert = new Advert();
                advert.setId(adJson.getString("id"));
                advert.setDescribe(adJson.getString("describe"));
                advert.setType(adJson.getString("type"));
                advert.setOpenUrl(adJson.getString("open_url"));
                advert.setParam(adJson.getString("param"));
                advert.setAppModule(adJson.getString("app_module"));
                list.add(advert);
            }
        }
        return list;
    }

    /**
     * list is non-null only when resultCode is 0; resultCode -1 covers both a failed request and a
     * response with no code.
     */
    public interface HWPOnGetAdvertInfoCallback {
        void onGetAdvertInfoStateChange(int resultCode, List<Advert> list);
    }
}
