package cn.velmeria.health.manager.patient;

/**
 * The result ids of the visiting-person requests: 0 is success, the rest are the server's codes
 * (or -1 when the server could not be reached or answered badly).
 */
public class PatientResultId {
    public static final int REQUEST_OK = 0;

    /** The text a screen shows for a failed result id. */
    public static String getResultStr(int resultId) {
        switch (resultId) {
            case REQUEST_OK:
                return "请求成功";
            case -992:
                return "该身份证号的就诊人已存在";
            case -986:
                return "身份证号码有误";
            case -1:
                return "网络连接失败，请稍后重试";
            default:
                return "保存就诊人失败（" + resultId + "）";
        }
    }
}
