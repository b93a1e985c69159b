/*
 * Saves measurement records, fetches or deletes them, and reads historical records on the general
 * server. Each operation goes through an anonymous HEALTH-type HWPRequestTask that starts at once.
 * All three leave the parameter map unchanged and send their fields in the JSON; when the client
 * type is 2 they also add user_id taken from the task id. Saving reports to
 * HWPOnSaveMeasureResultCallback with the record type, while the two queries report to
 * HWPCallbackEx with the task id, so one callback can serve several requests. Failure is reported
 * the same way, with a null JSON.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;
import android.util.Log;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.util.HWPCallbackEx;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: HWPMeasureRecordManager.java
 * @Description: 测量记录管理类
 */
public class HWPMeasureRecordManager
{
    /**
     * Public log tag for this class.
     */
    public final static String TAG = "HWPMeasureRecordManager";
    
    /**
     * 上传监测数据
     * @param taskId 用于识别本次请求任务的id，在请求返回后做相应处理
     * @param deviceId 上传该病例数据的设备id
     * @param recordType 测量记录类型
     * @param insertDt 测量记录产生时间
     * @param uploadDt 测量结果上传时间
     * @param systolicValue 收缩压
     * @param diastolicValue 舒张压
     * @param isMedication 是否用药
     * @param heartRateValue 心率
     * @param bloodSugar 血糖
     * @param userState 用户的当前状态
     * @param stepNum 行走的步数
     * @param distance 今日步行距离
     * @param calorie 消耗热量
     * @param stepData 步数详细数据
     * @param sleepTime 睡眠总时长
     * @param deepSleepTime 深睡眠时长
     * @param sleepBegin 睡眠开始时间
     * @param sleepEnd 睡眠结束时间
     * @param height 身高
     * @param temperature 温度
     * @param weight 体重
     * @param boneMass 骨量
     * @param waterRate 含水率
     * @param visceralFat 内脏脂肪占比
     * @param proteinValue 蛋白质
     * @param fatRate 体脂率
     * @param muscleRate 肌肉率
     * @param gender 用户的性别
     * @param cityName 城市
     * @param callback 状态发生改变回调接口对象
     */
    public static void getMesureDataSave(final String taskId,
            final int deviceId, final String recordType,
            final String insertDt, final String uploadDt,
            final int systolicValue, final int diastolicValue,
            final int isMedication, final int heartRateValue,
            final float bloodSugar, final int userState, final int stepNum,
            final float distance, final float calorie, final String stepData,
            final float sleepTime, final float deepSleepTime,
            final String sleepBegin, final String sleepEnd, final int height,
            final float temperature, final float weight, final float boneMass,
            final float waterRate, final float visceralFat,
            final float proteinValue, final float fatRate,
            final float muscleRate, final int gender, final String cityName,
            final HWPOnSaveMeasureResultCallback callback)
    {
        // Operation type 1015; every measurement field is packed into one JSON object, whatever
        // the record type.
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
                // putOpt skips a null value, which can only happen for the String fields here
                // because the numbers are boxed primitives; put and putOpt both throw
                // JSONException for a NaN or infinite float such as bloodSugar.
                _json.putOpt("device_id", deviceId);
                // pharmacy_id is sent as 0 on every save.
                _json.put("pharmacy_id", 0);
                _json.putOpt("record_type", recordType);
                _json.putOpt("insert_dt", insertDt);
                _json.putOpt("upload_dt", uploadDt);
                _json.putOpt("systolic_value", systolicValue);
                _json.putOpt("diastolic_value", diastolicValue);
                _json.putOpt("is_medication", isMedication);
                _json.putOpt("heart_rate_value", heartRateValue);
                _json.putOpt("blood_sugar", bloodSugar);
                _json.putOpt("user_state", userState);
                _json.putOpt("step_num", stepNum);
                _json.putOpt("distance", distance);
                _json.put("calorie", calorie);
                // getServerType() returns HEALTH in this task, so the client type alone decides;
                // with client type 2 the task id is sent as the user id.
                if (HWPMaster.getClientType() == 2
                        && getServerType() == HWPConstants.SERVER_TYPE_HEALTH)
                {
                    _json.put("user_id", taskId);
                }
                // step_data is always an array: a non-empty stepData string is parsed, while null
                // or "" gives an empty array; text that is not a JSON array throws JSONException
                // out of onGetJsonObject.
                JSONArray jsonArr = null;
                if (stepData != null && !"".equals(stepData))
                {
                    jsonArr = new JSONArray(stepData);
                }
                else
                {
                    jsonArr = new JSONArray("[]");
                }
                _json.put("step_data", jsonArr);
                _json.putOpt("sleep_time", sleepTime);
                _json.putOpt("deep_sleep_time", deepSleepTime);
                _json.putOpt("sleep_begin", sleepBegin);
                _json.putOpt("sleep_end", sleepEnd);
                _json.putOpt("height", height);
                _json.putOpt("temperature", temperature);
                _json.putOpt("weight", weight);
                _json.putOpt("bone_mass", boneMass);
                _json.putOpt("water_rate", waterRate);
                _json.putOpt("visceral_fat", visceralFat);
                _json.put("protein_value", proteinValue);
                _json.putOpt("fat_rate", fatRate);
                _json.putOpt("muscle_rate", muscleRate);
                // gender and city_name use put, so a null cityName leaves that key out while
                // gender is always sent.
                _json.put("gender", gender);
                _json.put("city_name", cityName);
                return _json;
            }

            @Override
            public void onFinish(JSONObject _json) throws JSONException
            {
                // The record type is passed back with the result so the callback can tell which
                // kind of measurement was saved.
                callback.onSaveMesureResultStateChanged(recordType, _json);
            }

            @Override
            public void onError()
            {
                // Failure passes the same record type with a null JSON.
                callback.onSaveMesureResultStateChanged(recordType, null);
            }

            @Override
            public int getOptType()
            {
                return 1015;
            }

            @Override
            public String getTaskId()
            {
                return taskId;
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
     * 获取或删除测量记录的数据
     * @param taskId 用于识别本次请求任务的id，在请求返回后做相应处理
     * @param _recordType
     * 测量记录类型
     * @param _actType
     * 操作类型
     * @param _symbol
     * 城市代码
     * @param _insertDt
     * 要获取或删除的是哪一天的数据
     * @param gender 用户的性别
     * @param _callback 测量记录详细数据获取成功回调接口回调函数实现
     */
    public static void getOrDelMeasureRecords(final String taskId,
            final int _recordType, final int _actType, final String _symbol,
            final String _insertDt, final int gender,
            final HWPCallbackEx _callback)
    {
        // Operation type 1013 covers both fetching and deleting; _actType in the JSON says which,
        // and _insertDt names the day.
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
                // Logs the JSON the task supplied, before this method adds its fields.
                Log.i("HWPMeasureRecordManager", "->getOrDelMeasureRecords()->onGetJsonObject()->json:" + _json);
                _json.put("record_type", _recordType);
                _json.put("symbol", _symbol);
                _json.put("act_type", _actType);
                _json.put("insert_dt", _insertDt);
                _json.put("gender", gender);
                // Same user_id rule as in getMesureDataSave.
                if (HWPMaster.getClientType() == 2
                        && getServerType() == HWPConstants.SERVER_TYPE_HEALTH)
                {
                    _json.put("user_id", taskId);
                }
                return _json;
            }

            @Override
            public void onFinish(JSONObject _json) throws JSONException
            {
                // getTaskId() returns the taskId argument, so the callback gets the caller's own
                // id back with the result.
                _callback.onHWPCallback(getTaskId(), _json);
            }

            @Override
            public void onError()
            {
                _callback.onHWPCallback(getTaskId(), null);
            }

            @Override
            public int getOptType()
            {
                return 1013;
            }

            @Override
            public String getTaskId()
            {
                return taskId;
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
     * 根据时间段分天获取历史测量记录
     * @param taskId 用于识别本次请求任务的id，在请求返回后做相应处理
     * @param actionType
     * 操作类型
     * @param _beginDate
     * 开始日期 (返回开始日期那天数据) 
     * @param _endDate
     * 结束日期  (返回结束日期那天数据)
     * @param dataType
     * 数据类型
     * @param gender 用户的性别
     * @param _callback 测量记录详细数据获取成功回调接口回调函数实现
     */
    public static void getHistoricalMeasureRecords(final String taskId,
            final int actionType, final String _beginDate, final String _endDate,
            final int dataType, final int gender,
            final HWPCallbackEx _callback)
    {
        // Operation type 1033; returns per-day records for a date range, with the same user_id
        // rule and callback shape as getOrDelMeasureRecords.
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
                // The dates are passed on as the caller's strings without parsing, and a null date
                // leaves its key out.
                _json.put("action_type", actionType);
                _json.put("begin_date", _beginDate);
                _json.put("end_date", _endDate);
                _json.put("data_type", dataType);
                _json.put("gender", gender);
                if (HWPMaster.getClientType() == 2
                        && getServerType() == HWPConstants.SERVER_TYPE_HEALTH)
                {
                    _json.put("user_id", taskId);
                }
                return _json;
            }

            @Override
            public void onFinish(JSONObject _json) throws JSONException
            {
                // Success and failure both hand back the task id, with a null JSON on failure.
                _callback.onHWPCallback(getTaskId(), _json);
            }

            @Override
            public void onError()
            {
                _callback.onHWPCallback(getTaskId(), null);
            }

            @Override
            public int getOptType()
            {
                return 1033;
            }

            @Override
            public String getTaskId()
            {
                return taskId;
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
     * @ClassName: HWPOnSaveMeasureResultCallback.java
     * @Description: 保存测量记录结果后的回调接口
     */
    public interface HWPOnSaveMeasureResultCallback
    {
        /**
         * 保存测量记录结果后回调接口回调函数定义
         * @param _symbolType 测量数据类型
         * @param _json 测量数据详细信息
         */
        public void onSaveMesureResultStateChanged(String _symbolType,
                JSONObject _json);
    }
}
