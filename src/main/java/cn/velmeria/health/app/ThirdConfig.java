/*
 * Holds an app key and secret for each of two third-party services, remote consultation records
 * and remote consultation.
 */
package cn.velmeria.health.app;

public class ThirdConfig {

    // 第三方远程问诊病历接口的APP_KEY&APP_SECRET
    public static final String THIRD_YPT_APP_KEY = "YOUR_YPT_APP_KEY";
    public static final String THIRD_YPT_APP_SECRET = "YOUR_YPT_APP_SECRET";

    //第三方远程咨询的APPKEY
    public static final String THIRD_ASK_APP_KEY = "YOUR_ASK_APP_KEY";
    public static final String THIRD_ASK_APP_SECRET = "YOUR_ASK_APP_SECRET";

}
