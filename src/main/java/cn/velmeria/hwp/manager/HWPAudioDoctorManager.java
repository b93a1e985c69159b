/*
 * Fetches one page of audio doctors filtered by province, city, class and state, sending the
 * request to the video-doctor URL. The raw response JSON goes straight to the callback, or null
 * when the request fails; no parsing or code checking happens here.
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

/**
 * 音频医生
 */
public class HWPAudioDoctorManager {
    /**
     * 获取音频医生列表
     */
    public static void getAudioDoctorList(final String tId, final String provinceId, final String classId, final int currPage, final int pageSize, final String stateId, final String cityId, final HWPCallback callback) {
        new HWPRequestTask() {

            @Override
            public int getOptType() {
                return 2303;
            }

            @Override
            public String getTaskId() {
                return tId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getVideoDoctorUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("province_id", provinceId);
                jsonObject.put("class_id", classId);
                // The page number and page size are passed through unchecked; the caller moves
                // through pages by calling again with a new currPage.
                jsonObject.put("curr_page", currPage);
                jsonObject.put("page_size", pageSize);
                jsonObject.put("state_id", stateId);
                jsonObject.put("city_id", cityId);
                return jsonObject;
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
                // null replaces the response on failure, so callers must check for null before
                // reading the JSON.
                callback.onHWPCallback(null);
            }
        }.execute();
    }
}
