/*
 * Issues drug lookup and inquiry requests. Each method builds one anonymous HWPRequestTask and
 * starts it with execute(), so the method returns at once and the answer arrives later through the
 * callback. Each task gives its server type, URL, operation type and task id through overrides,
 * and its request fields through onGetParams or onGetJsonObject. The YPT-type methods put their
 * fields into the parameter map as strings and return the JSON unchanged. The HEALTH-type methods
 * leave the map unchanged and add their fields to the JSON. On success onFinish hands the response
 * JSON to the callback; on failure onError hands it null.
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
 * @ClassName: HWPDrugsManager.java
 * @Description: 查询药品相关业务类
 */
public class HWPDrugsManager
{
	/**
	 * 获取指定条件的药品列表数据
	 * @param word 药品关键字
	 * @param tags 药品标签
	 * @param limit 每页显示记录数
	 * @param curPage 当前页数
	 * @param _callback 获取数据后的回调函数实现
	 */
	public static void getDrugs(final String word, final String tags,
			final int limit, final int curPage, final HWPCallback _callback)
	{
		// The task is created and started in one expression and no reference is kept, so the call
		// cannot be cancelled or inspected from here, and getDrugs returns before any response
		// arrives.
		new HWPRequestTask()
		{
			@Override
			public int getServerType()
			{
				// YPT server type; in this file it goes with fields sent through the parameter map
				// rather than the JSON.
				return HWPConstants.SERVER_TYPE_YPT;
			}

			@Override
			public Map<String, String> onGetParams(Map<String, String> _params)
			{
				// The keyword is added even when it is null or empty, unlike tags below.
				_params.put("word", word);
				// Tags are sent only when non-null and non-empty, so a blank tags value leaves the
				// key out entirely instead of sending an empty filter.
				if(tags != null && !"".equals(tags))
				{
					_params.put("tags", tags);
				}
				// The map holds strings only, so the numbers are joined with "" to get their
				// decimal text; for example, limit 20 and curPage 3 become "20" and "3".
				_params.put("limit", limit + "");
				_params.put("curPage", curPage + "");
				return _params;
			}

			@Override
			@NonNull
			public JSONObject onGetJsonObject(JSONObject _json)
					throws JSONException
			{
				// Returns the JSON as given, because for this YPT request all fields travel in the
				// parameter map.
				return _json;
			}

			@Override
			public void onFinish(JSONObject _json) throws JSONException
			{
				// Passes the server's JSON straight through; reading result fields is left to the
				// callback.
				_callback.onHWPCallback(_json);
			}

			@Override
			public void onError()
			{
				// Failure is reported as a null JSON, so every callback has to test for null
				// before reading fields.
				_callback.onHWPCallback(null);
			}

			@Override
			public int getOptType()
			{
				// Every YPT request in this file returns operation type 0; they are told apart by
				// their URL instead.
				return 0;
			}

			@Override
			public String getTaskId()
			{
				// No task id is supplied, and the callback receives only the JSON, so it cannot
				// tell from its argument which call produced it.
				return null;
			}

			@Override
			public String getServerUrl()
			{
				// Endpoint for the drug list; each YPT method here picks its own URL getter from
				// HttpUrlConfig.
				return HttpUrlConfig.getYptDrugsUrl();
			}
		}.execute();
	}

	/**
	 * 获取药品详细说明
	 * @param _id 药品id
	 * @param _userId 用户id
	 * @param _callback 获取数据后的回调函数实现
	 */
	public static void getDrugInstructions(final int _id, final int _userId,
			final HWPCallback _callback)
	{
		// Same task pattern as getDrugs, with the drug id and user id as the only parameters and
		// the instructions URL as the endpoint.
		new HWPRequestTask()
		{
			@Override
			public int getServerType()
			{
				return HWPConstants.SERVER_TYPE_YPT;
			}

			@Override
			public Map<String, String> onGetParams(Map<String, String> _params)
			{
				// Both ids go out as decimal strings; for example, _id 57 and _userId 8 give "57"
				// and "8".
				_params.put("id", _id + "");
				_params.put("userId", _userId + "");
				return _params;
			}

			@Override
			@NonNull
			public JSONObject onGetJsonObject(JSONObject _json)
					throws JSONException
			{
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
				return 0;
			}

			@Override
			public String getTaskId()
			{
				return null;
			}

			@Override
			public String getServerUrl()
			{
				return HttpUrlConfig.getYptDrugInstructionsUrl();
			}
		}.execute();
	}

	/**
	 * 获取指定ID药品的评论数据
	 * @param drugId 药品ID
	 * @param limit 显示条数
	 * @param page 页数
	 * @param callback 获取到数据后的回调函数实现
	 */
	public static void getDrugComments(final int drugId, final int limit,
			final int page, final HWPCallback callback)
	{
		// Comments for one drug, paged by limit and page, sent to the comments endpoint.
		new HWPRequestTask()
		{
			@Override
			public int getServerType()
			{
				return HWPConstants.SERVER_TYPE_YPT;
			}

			@Override
			public Map<String, String> onGetParams(Map<String, String> _params)
			{
				// The int arguments are turned into strings because the parameter map holds only
				// strings.
				_params.put("drugId", drugId + "");
				_params.put("Limit", limit + "");
				_params.put("curPag", page + "");
				return _params;
			}

			@Override
			@NonNull
			public JSONObject onGetJsonObject(JSONObject _json)
					throws JSONException
			{
				return _json;
			}

			@Override
			public void onFinish(JSONObject _json) throws JSONException
			{
				callback.onHWPCallback(_json);
			}

			@Override
			public void onError()
			{
				callback.onHWPCallback(null);
			}

			@Override
			public int getOptType()
			{
				return 0;
			}

			@Override
			public String getTaskId()
			{
				return null;
			}

			@Override
			public String getServerUrl()
			{
				return HttpUrlConfig.getYptDrugCommentsUrl();
			}
		}.execute();
	}

	/**
	 * 获取指定药品名称的提问列表
	 * @param drugName 药品名称
	 * @param limit 加载数目
	 * @param page 加载页数
	 * @param callback 回调
	 */
	public static void getDrugAsk(final String drugName, final int limit,
			final int page, final HWPCallback callback)
	{
		// Questions are looked up by drug name, not by id; the name is put into the map even if it
		// is null.
		new HWPRequestTask()
		{
			@Override
			public int getServerType()
			{
				return HWPConstants.SERVER_TYPE_YPT;
			}

			@Override
			public Map<String, String> onGetParams(Map<String, String> _params)
			{
				_params.put("drugName", drugName);
				_params.put("limit", "" + limit);
				_params.put("curPage", "" + page);
				return _params;
			}

			@Override
			@NonNull
			public JSONObject onGetJsonObject(JSONObject _json)
					throws JSONException
			{
				return _json;
			}

			@Override
			public void onFinish(JSONObject _json) throws JSONException
			{
				callback.onHWPCallback(_json);
			}

			@Override
			public void onError()
			{
				callback.onHWPCallback(null);
			}

			@Override
			public int getOptType()
			{
				return 0;
			}

			@Override
			public String getTaskId()
			{
				return null;
			}

			@Override
			public String getServerUrl()
			{
				return HttpUrlConfig.getYptDrugAskUrl();
			}
		}.execute();
	}
	
	/**
	 * 获取智能问诊疾病列表
	 * @param _taskId 用于识别本次请求任务的id，在请求返回后做相应处理
	 * @param _token 当前用户令牌
	 * @param _callback 获取数据后的回调函数实现
	 */
	public static void getDiseaseConfig(final String _taskId,
	        final String _token, final HWPCallback _callback)
	{
	    // Unlike the YPT methods, this HEALTH-type request leaves the parameter map unchanged and
	    // sends its fields in the JSON to the general server URL, with operation type 1019 and the
	    // caller's task id.
	    new HWPRequestTask()
	    {
	        @Override
	        public Map<String, String> onGetParams(Map<String, String> _params)
	        {
	            return _params;
	        }

	        @Override
	        @NonNull
	        public JSONObject onGetJsonObject(JSONObject _json) throws JSONException
	        {
	            // gender is fixed at 0. The token is put as given, and a null token leaves the key
	            // out, because org.json's put removes the mapping for a null value.
	            _json.put("gender", 0);
	            _json.put("token", _token);
	            return _json;
	        }

	        @Override
	        public void onFinish(JSONObject _json) throws JSONException
	        {
	            // Only the JSON reaches the callback; the caller's task id is given to the task
	            // but not passed back here.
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
	            // This number alone tells this request apart from getSymptomList, which is
	            // otherwise built the same way.
	            return 1019;
	        }

	        @Override
	        public String getTaskId()
	        {
	            return _taskId;
	        }

	        @Override
	        public String getServerUrl()
	        {
	            return HttpUrlConfig.getServerUrl();
	        }

	        @Override
	        public int getServerType()
	        {
	            return HWPConstants.SERVER_TYPE_HEALTH;
	        }
	    }.execute();
	}

	/**
	 * 获取智能问诊症状列表
	 * @param _taskId 用于识别本次请求任务的id，在请求返回后做相应处理
	 * @param _token 当前用户令牌
	 * @param _callback 获取数据后的回调函数实现
	 */
	public static void getSymptomList(final String _taskId,
	        final String _token, final HWPCallback _callback)
	{
	    // Built exactly like getDiseaseConfig except for operation type 1020.
	    new HWPRequestTask()
	    {
	        @Override
	        public Map<String, String> onGetParams(Map<String, String> _params)
	        {
	            return _params;
	        }

	        @Override
	        @NonNull
	        public JSONObject onGetJsonObject(JSONObject _json) throws JSONException
	        {
	            _json.put("gender", 0);
	            _json.put("token", _token);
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
	            return 1020;
	        }

	        @Override
	        public String getTaskId()
	        {
	            return _taskId;
	        }

	        @Override
	        public String getServerUrl()
	        {
	            return HttpUrlConfig.getServerUrl();
	        }

	        @Override
	        public int getServerType()
	        {
	            return HWPConstants.SERVER_TYPE_HEALTH;
	        }
	    }.execute();
	}
	
	/**
	 * 根据问诊标签获取热点问题列表
	 * @param _taskId 用于识别本次请求任务的id，在请求返回后做相应处理
	 * @param _wordType 问诊标签
	 * @param _token 当前用户令牌
	 * @param _callback 获取数据后的回调函数实现
	 */
	public static void getHotWords(final String _taskId,
	        final int _wordType, final String _token, final HWPCallback _callback)
	{
	    // Hot questions for one tag, using the same HEALTH pattern as getDiseaseConfig with
	    // word_type added and operation type 1023.
	    new HWPRequestTask()
	    {
	        @Override
	        public Map<String, String> onGetParams(Map<String, String> _params)
	        {
	            return _params;
	        }

	        @Override
	        @NonNull
	        public JSONObject onGetJsonObject(JSONObject _json) throws JSONException
	        {
	            // The tag goes in as a JSON number, not a string, because put(String, int) is
	            // used.
	            _json.put("word_type", _wordType);
	            _json.put("token", _token);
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
	            return 1023;
	        }

	        @Override
	        public String getTaskId()
	        {
	            return _taskId;
	        }

	        @Override
	        public String getServerUrl()
	        {
	            return HttpUrlConfig.getServerUrl();
	        }

	        @Override
	        public int getServerType()
	        {
	            return HWPConstants.SERVER_TYPE_HEALTH;
	        }
	    }.execute();
	}

	/**
	 * Looks up a drug by bar code for a given user, using the YPT pattern with its fields in the
	 * parameter map.
	 */
	public static void getDrugByBar(final String barCode,final int userId, final HWPCallback callback){
		new HWPRequestTask() {
			@Override
			public int getServerType() {
				return HWPConstants.SERVER_TYPE_YPT;
			}

			@Override
			public Map<String, String> onGetParams(Map<String, String> _params) {
				_params.put("barCode",barCode);
				// userId + "" turns, for example, 42 into "42" for the string-only map.
				_params.put("userId",userId+"");
				return _params;
			}

			@Override
			@NonNull
			public JSONObject onGetJsonObject(JSONObject _json) throws JSONException {
				return _json;
			}

			@Override
			public void onFinish(JSONObject _json) throws JSONException {
				callback.onHWPCallback(_json);
			}

			@Override
			public void onError() {
				callback.onHWPCallback(null);
			}

			@Override
			public int getOptType() {
				return 0;
			}

			@Override
			public String getTaskId() {
				return null;
			}

			@Override
			public String getServerUrl() {
				return HttpUrlConfig.getYptGetDrugByBarUrl();
			}
		}.execute();
	}

	/**
	 * Price query for one drug in one city, with ver sent as a decimal string beside them.
	 */
	public static void getDrugPrice(final int drugId, final String city,final int ver ,final HWPCallback callback){
		new HWPRequestTask() {
			@Override
			public int getServerType() {
				return HWPConstants.SERVER_TYPE_YPT;
			}

			@Override
			public Map<String, String> onGetParams(Map<String, String> _params) {
				_params.put("drugId", "" + drugId);
				// city is put as given, without a null check.
				_params.put("city", city);
				_params.put("ver", "" + ver);
				return _params;
			}

			@Override
			@NonNull
			public JSONObject onGetJsonObject(JSONObject _json) throws JSONException {
				return _json;
			}

			@Override
			public void onFinish(JSONObject _json) throws JSONException {
				callback.onHWPCallback(_json);
			}

			@Override
			public void onError() {
				callback.onHWPCallback(null);
			}

			@Override
			public int getOptType() {
				return 0;
			}

			@Override
			public String getTaskId() {
				return "";
			}

			@Override
			public String getServerUrl() {
				return HttpUrlConfig.getYptDrugPriceUrl();
			}
		}.execute();
	}

	/**
	 * Looks up a drug by code name for a user; it has the same shape as getDrugByBar but uses a
	 * different endpoint and an empty-string task id.
	 */
	public static void getDrugByCode(final String codeName, final int userId, final HWPCallback callback){
		new HWPRequestTask() {

			@Override
			public int getServerType() {
				return HWPConstants.SERVER_TYPE_YPT;
			}

			@Override
			public Map<String, String> onGetParams(Map<String, String> _params) {
				_params.put("codeName", codeName);
				_params.put("userId", "" + userId);
				return _params;
			}

			@Override
			@NonNull
			public JSONObject onGetJsonObject(JSONObject _json) throws JSONException {
				return _json;
			}

			@Override
			public void onFinish(JSONObject _json) throws JSONException {
				callback.onHWPCallback(_json);
			}

			@Override
			public void onError() {
				callback.onHWPCallback(null);
			}

			@Override
			public int getOptType() {
				return 0;
			}

			@Override
			public String getTaskId() {
				return "";
			}

			@Override
			public String getServerUrl() {
				return HttpUrlConfig.getYptGetDrugByCodeUrl();
			}
		}.execute();
	}
}
