package cn.velmeria.health.manager.registration;

/**
 * The result ids of the registration requests as the screens compare them: 0 is success, the rest
 * are the server's codes (or -1 when the server could not be reached or answered badly).
 */
public class RegResultId {
    public static final int REQUEST_OK = 0;
    /** The shift has no place left. */
    public static final int ORDER_FULL = -1005;

    /** The text a screen shows for a failed result id. */
    public static String getResultStr(int resultId) {
        switch (resultId) {
            case REQUEST_OK:
                return "请求成功";
            case ORDER_FULL:
                return "预约名额已满";
            case -1:
                return "网络连接失败，请稍后重试";
            default:
                return "请求失败（" + resultId + "）";
        }
    }
}
