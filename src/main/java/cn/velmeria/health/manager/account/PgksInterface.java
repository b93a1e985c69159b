package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.old.task.OnResultListener;

public class PgksInterface {
    /**
     * Account type codes. ACCOUNT_TYPE_PHONE_NUM (2) is the value PesLoginManager treats as a
     * phone-number login.
     */
    public static final int ACCOUNT_TYPE_UN_DEFINE = 0;
    public static final int ACCOUNT_TYPE_EMAIL = 1;
    public static final int ACCOUNT_TYPE_PHONE_NUM = 2;
    public static final int ACCOUNT_TYPE_USER = 3;
    public static final int ACCOUNT_TYPE_QQ = 4;
    public static final int ACCOUNT_TYPE_SINA = 5;
    public static final int ACCOUNT_TYPE_GUEST = 6;
    public static final int ACCOUNT_TYPE_NET_HOSPITAL = 7;
    public static final int ACCOUNT_TYPE_WEIXIN = 8;

    private static PgksInterface instance = new PgksInterface();

    private PgksInterface() {

    }

    public interface OnReceiveAccountListener {
        void onReceiveAccountSuccess(int accountId, String sid, String loginPwd, int accountTypeAuthTokenValidTime, short newStayServerIp);

        void onReceiveAccountFailed(int result);
    }

    public static PgksInterface getInstance() {
        return instance;
    }

    /**
     * 1.激活账号
     *
     * @param newAccount
     * @param accType
     * @param nickname
     * @param listener
     */
    public void activeAccount(String newAccount, int accType, String nickname, OnReceiveAccountListener listener) {
        // activeAccount, queryAccount and regAccount first set the GK domain asynchronously; the
        // actual work happens in the callback passed here.
        HManager.setGKDomainAsync(new ActiveAccountCallback(this, listener, nickname, newAccount, accType));
    }

    /**
     * 2.查询帐户
     *
     * @param account  帐户名
     * @param authType 验证类型
     * @param authInfo
     * @param listener
     */
    public void queryAccount(String account, int authType, String authInfo, OnReceiveAccountListener listener) {
        // authInfo is not passed on; only account and authType reach the callback.
        HManager.setGKDomainAsync(new QueryAccountTask(this, listener, account, authType));
    }

    /**
     * 发送验证码
     *
     * @param phone    手机号码
     * @param type     动作的类型
     * @param callback 回调
     */
    public void regCode(String phone, int type, OnResultListener<Integer> callback) {
        // regCode and checkVerifyCode send their request directly, named by a request and reply
        // pair like the login requests, without setting the GK domain first.
        new RegCodeRequest(this, "regCode", "onRegCode", callback, phone, type).doRequest();
    }

    /**
     * 校验验证码
     *
     * @param type       类型
     * @param phone      手机号码
     * @param verifyCode 验证码
     * @param newAccount 新账号
     * @param accType    帐户类型
     * @param listener   验证返回结果回调
     */
    public void checkVerifyCode(int type, String phone, String verifyCode, String newAccount, int accType, OnReceiveAccountListener listener) {
        new CheckVerifyCodeRequest(this, "checkVerifyCode", "onCheckVerifyCode", listener, type, phone, newAccount, accType, verifyCode).doRequest();
    }

    /**
     * 注册帐户
     *
     * @param newAccount    用户输入的帐户名
     * @param authInfo
     * @param listener
     */
    public void regAccount(String newAccount, String authInfo, OnReceiveAccountListener listener) {
        HManager.setGKDomainAsync(new RegAccountCallback(this, listener, newAccount, authInfo));
    }

}
