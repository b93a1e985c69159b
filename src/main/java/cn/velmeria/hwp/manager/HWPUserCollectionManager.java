/*
 * Sends one user-collection request to the health server with operation type 1018 and passes the
 * raw reply to an HWPCallback. The body carries action_type, collect_id and collect_type exactly
 * as given. The method itself does not branch on any of them, so what is done to the collection
 * record is decided by actionType on the server side. No state is kept between calls; each call
 * builds and executes its own task.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HWPUserCollectionManager {

    /**
     *  用户收藏操作
     * @param taskId
     * @param actionType
     *          操作类型
     * @param collectId
     *          操作内容记录ID
     * @param collectType
     *          收藏类型
     * @param callback
     */
    public static void getUserCollectionList(final String taskId, final int actionType, final int collectId, final int collectType,
                                             final HWPCallback callback){
        new HWPRequestTask(){

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                object.put("action_type",actionType);
                object.put("collect_id",collectId);
                object.put("collect_type",collectType);
                // gender is always sent as 0 here, regardless of the caller's data, as in the
                // video doctor requests of this package.
                object.put("gender",0);
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                // The code field is not checked here. The callback receives the whole reply and
                // must read code itself, while null means the onError path ran.
                callback.onHWPCallback(jsonObject);
            }

            @Override
            public void onError() {
                callback.onHWPCallback(null);
            }

            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public int getOptType() {
                return 1018;
            }
        }.execute();
    }
}
