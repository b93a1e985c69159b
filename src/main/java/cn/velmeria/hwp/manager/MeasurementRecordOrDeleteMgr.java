package cn.velmeria.hwp.manager;

import org.json.JSONObject;

public class MeasurementRecordOrDeleteMgr {

    /**
     * 查询或删除本地血压记录
     *
     * @param accessToken 用户token
     * @param meterCode   用户血压计码
     * @param bmStartDate 手机端用户最新的血压记录表识字段时间
     * @param bmEndDate   手机端用户最早的血压记录表识字段时间
     * @param method      操作类型 2：删除;-1：查询
     * @param listener    结果回调
     */
    public static void getMeasurementRecordOrDelete(String accessToken, String meterCode, String bmStartDate,
                                                    String bmEndDate, int method, MeasurementRecordOrDeleteListener listener) {
        // One task serves both actions. method 2 deletes and -1 queries, and the same listener
        // receives either result.
        new MeasurementRecordTask(accessToken, meterCode, bmStartDate, bmEndDate, method, listener).execute();
    }

    /**
     * Besides codes -1 to 3, state can be 10008 for an invalid token, so handlers must not assume
     * a small range.
     */
    public interface MeasurementRecordOrDeleteListener {
        /**
         * 查询或删除本地血压记录变化接口
         *
         * @param state 状态 -1 ：获取数据失败；0 正常获取数据；1 无记录；2网络异常；3未知异常错误 ; 10008 ：无效token
         * @param list  本地血压记录
         */
        void onMeasurementRecordOrDeleteChange(int state, JSONObject list);
    }
}
