/*
 * Sends account-service requests with no state kept between calls. Each public method packs its
 * arguments into a map, hashes any password with MD5Utils, and passes the map with an action path
 * under "pgks/" to a requester whose execute() sends it. Activation, query, registration and code
 * checks go through PgksAccountRequester: a reply with code 0 becomes onReceiveAccountSuccess with
 * the PES login data, and any other code becomes onReceiveAccountFailed. regCode instead reads a
 * code id from the reply, which checkVerifyCode later takes back as codeId.
 */
package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.common.MD5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号服务（PGKS）：激活/查询帐号、获取与校验短信验证码、注册。成功时得到登录PES所需的
 * uid、登录授权码与PES地址。密码以MD5摘要发送。
 */
public class PGKSInterface extends BaseManager {
    /**
     * The acc_type that checkAndRegAccount always sends; PesUserInfo also reads type 2 as a
     * phone-number account.
     */
    public static final int ACCOUNT_TYPE_PHONE_NUM = 2;

    /**
     * Nothing to set up, since every call builds its own request.
     */
    @Override
    public void onManagerCreate(HApplication application) {
    }

    public interface OnReceiveAccountListener {
        /**
         * The values are the reply's uid, login_auth_key, pes_address, pes_ip and pes_port, read
         * with opt*, so a missing one other than uid arrives as 0 or "".
         */
        void onReceiveAccountSuccess(int uid, String loginAuthKey, String pesAddress, long pesIp, int pesPort);

        /**
         * errorCode is the reply's non-zero code.
         */
        void onReceiveAccountFailed(int errorCode);
    }

    /**
     * 激活帐号（帐号密码登录）
     *
     * @param account 帐号，手机号带"+86"
     * @param accType 帐号类型
     * @param pwd     密码明文
     */
    public void activeAccount(String account, int accType, String pwd, OnReceiveAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("acc_type", accType);
        // The caller passes the plain password and only its MD5 digest leaves the device;
        // checkAndRegAccount and checkVerifyCode hash the same way.
        params.put("pwd", MD5Utils.MD5(pwd));
        new PgksAccountRequester("pgks/active_account", params, listener).execute();
    }

    /**
     * 查询第三方平台帐号，没有时由服务器创建
     */
    public void queryAccount(String account, int accType, String authInfo, OnReceiveAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("acc_type", accType);
        // Unlike a password, authInfo is sent exactly as given, with no hashing.
        params.put("auth_info", authInfo);
        new PgksAccountRequester("pgks/query_account", params, listener).execute();
    }

    /**
     * 获取短信验证码
     *
     * @param phone    手机号，带"+86"
     * @param type     0注册，1找回密码，2绑定手机
     * @param callback 成功时结果为验证码id
     */
    public void regCode(String phone, int type, final OnResultListener<Integer> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", type);
        // Only forwards code and codeId to the caller's callback.
        new PgksRequester<Integer>("pgks/reg_code", params, new cn.velmeria.health.old.task.OnResultListener<Integer>() {
            @Override
            public void onResult(int code, Integer codeId) {
                callback.onResult(code, codeId);
            }
        }) {
            @Override
            public Integer onDumpData(JSONObject json) throws JSONException {
                // getInt throws when code_id is missing, so such a reply never yields an id.
                return json.getInt("code_id");
            }
        }.execute();
    }

    /**
     * 校验验证码并注册手机帐号
     */
    public void checkAndRegAccount(String phone, String pwd, String verifyCode, OnReceiveAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", MD5Utils.MD5(pwd));
        params.put("verify_code", verifyCode);
        // Registration here is always a phone-number account.
        params.put("acc_type", ACCOUNT_TYPE_PHONE_NUM);
        new PgksAccountRequester("pgks/check_and_reg_account", params, listener).execute();
    }

    /**
     * 校验验证码（找回密码时同时设置新密码）
     *
     * @param codeId     获取验证码时得到的id
     * @param phone      手机号，带"+86"
     * @param pwd        新密码明文
     * @param verifyCode 验证码
     * @param type       验证码类型
     */
    public void checkVerifyCode(int codeId, String phone, String pwd, String verifyCode, int type, OnReceiveAccountListener listener) {
        Map<String, Object> params = new HashMap<>();
        // Must be the id that regCode returned for this phone.
        params.put("code_id", codeId);
        params.put("phone", phone);
        params.put("pwd", MD5Utils.MD5(pwd));
        params.put("verify_code", verifyCode);
        params.put("type", type);
        new PgksAccountRequester("pgks/check_verify_code", params, listener).execute();
    }
}
