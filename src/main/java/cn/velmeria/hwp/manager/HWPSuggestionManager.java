package cn.velmeria.hwp.manager;

public class HWPSuggestionManager {

    /**
     * 本地用户意见反馈提交变化
     *
     * @param contact     联系方式
     * @param type        意见反馈类型
     * @param content     意见反馈的内容
     * @param systemType  手机操作系统
     * @param deviceName  手机型号
     * @param systemName  系统名称
     * @param clientVer   客户端版本
     * @param listener    结果回调
     */
    public static void SuggestionToAPP(String token, String contact, int type, String content, String systemType, String deviceName, String systemName, String clientVer, String channel, GetUserSuggestionListener listener) {
        // The task takes type before contact, the reverse of this method's order. Their types
        // differ, so a swap would not compile.
        new SuggestionSubmitTask(type, contact, content, systemType, deviceName, systemName, clientVer, channel, listener, token).execute();
    }

    /**
     * 本地用户意见反馈提交接口
     */
    public interface GetUserSuggestionListener {
        /**
         * 本地用户意见反馈提交变化
         *
         * @param state 状态 0：服务器成功提交 ； 1：提交失败 ；2:无网络 ； 3：未知错误 ; 10008 ：无效token
         */
        void onGetUserSuggestionChange(int state);
    }

}
