/*
 * Fetches knowledge articles, either as a paged list or as one article's details. Each request
 * goes through an anonymous HEALTH-type HWPRequestTask that starts at once and reports back
 * through the callback. Both requests leave the parameter map unchanged, add their fields to the
 * JSON with gender fixed at 0, and send them to the information URL. Success passes the response
 * JSON to the callback; failure passes null.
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
 * @ClassName: HWPKnowledgeManager.java
 * @Description: 资讯以及科普（使用资讯接口获取）管理类
 */
public class HWPKnowledgeManager
{
    /**
     * 获取知识库列表
     * @param taskId 用于识别本次请求任务的id，在请求返回后做相应处理
     * @param forumId 版块ID，-1 全部文章
     * @param timestamp 上次刷新时间
     * @param currentPage 当前页数
     * @param pageSize 每页记录数
     * @param _callback 获取到数据后的回调接口回调函数实现
     */
    public static void getKnowledgeList(final String taskId,
            final int forumId, final String timestamp, final int currentPage,
            final int pageSize, final HWPCallback _callback)
    {
        // Knowledge requests go to the information URL rather than the general server URL.
        new HWPRequestTask()
        {
            // No URL parameters are added; the paging and forum fields travel in the JSON instead.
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
                // forumId, pageSize and currentPage go in as JSON numbers. The timestamp stays the
                // string the caller passed, and a null timestamp leaves its key out.
                _json.put("p_forum_id", forumId);
                _json.put("page_size", pageSize);
                _json.put("timestamp", timestamp);
                _json.put("current_page", currentPage);
                _json.put("gender", 0);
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
                // The list and detail requests share the same URL and server type, so operation
                // types 9001 and 9004 are what tell them apart.
                return 9001;
            }

            @Override
            public String getTaskId()
            {
                // The caller's task id goes only to the task; the callback receives just the JSON.
                return taskId;
            }

            @Override
            public int getServerType()
            {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            /**
             * 使用资讯接口获取。
             * @see cn.velmeria.hwp.task.HWPRequestTask#getServerUrl()
             */
            @Override
            public String getServerUrl()
            {
                return HttpUrlConfig.getInfomationUrl();
            }
        }.execute();
    }
    
    /**
     * 获取知识库科普详细信息
     * @param taskId 用于识别本次请求任务的id，在请求返回后做相应处理
     * @param articleId 文章ID
     * @param _callback 获取到数据后的回调接口回调函数实现
     */
    public static void getKnowledgeDetailInfo(final String taskId,
            final int articleId, final HWPCallback _callback)
    {
        // Detail request for a single article, built the same way as getKnowledgeList, with only
        // the article id and gender in the JSON.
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
                // The article id is sent as a JSON number.
                _json.put("article_id", articleId);
                _json.put("gender", 0);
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
                return 9004;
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

            /**
             * 使用资讯接口获取。
             * @see cn.velmeria.hwp.task.HWPRequestTask#getServerUrl()
             */
            @Override
            public String getServerUrl()
            {
                return HttpUrlConfig.getInfomationUrl();
            }
        }.execute();
    }
}
