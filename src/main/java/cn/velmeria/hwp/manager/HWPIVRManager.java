/*
 * Requests the IVR phone list for one area from the general server through a HEALTH-type
 * HWPRequestTask. The call returns at once and the answer is delivered later through the callback.
 * The request fields go into the JSON and the parameter map is left unchanged. Success passes the
 * response JSON to the callback, and failure passes null.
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
 * 
 * @ClassName: HWPIVRManager.java
 * @Description: 医学IVR管理类
 */
public class HWPIVRManager
{
    /**
     * 获取IVR电话列表信息
     * @param taskId 用于识别本次请求任务的id，在请求返回后做相应处理
     * @param symbol 要查寻的电话区域代码
     * @param lastUptDt 最后更新时间
     * @param _callback 获取到数据后的回调接口回调函数实现
     */
    public static void getIVRList(final String taskId, final String symbol, final String lastUptDt,
            final HWPCallback _callback)
    {
        // Operation type 1021 and the caller's task id are supplied with the request; the callback
        // receives only the JSON.
        new HWPRequestTask()
        {
            @Override
            public Map<String, String> onGetParams(Map<String, String> _params)
            {
                return _params;
            }

            @Override
            @NonNull
            public JSONObject onGetJsonObject(JSONObject _json)
                    throws JSONException
            {
                // symbol and lastUptDt are put as given, and a null value leaves its key out of
                // the JSON, because org.json's put removes the mapping for null; gender is fixed
                // at 0.
                _json.put("symbol", symbol);
                _json.put("gender", 0);
                _json.put("last_upt_dt", lastUptDt);
                return _json;
            }

            @Override
            public void onFinish(JSONObject _json) throws JSONException
            {
                _callback.onHWPCallback(_json);
            }

            @Override
            public void onError()
            {
                _callback.onHWPCallback(null);
            }

            @Override
            public int getOptType()
            {
                return 1021;
            }

            @Override
            public String getTaskId()
            {
                return taskId;
            }

            @Override
            public int getServerType()
            {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }
            
            @Override
            public String getServerUrl()
            {
                return HttpUrlConfig.getServerUrl();
            }
        }.execute();
    }
}
