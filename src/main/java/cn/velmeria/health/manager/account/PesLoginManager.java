/*
 * Keeps the app's single PES login session. Construction reads the saved user from
 * SharedPreferences (falling back to a guest), moves a legacy account over once, pushes identity
 * to the crash reporter and HWPMaster, subscribes to kick-off, offline, disconnect and network
 * events, then logs in unless the user is a guest. Login takes two steps: doLogin raises onLogin
 * and sends a set-PES-info request whose callback is given the uid, auth key and a
 * LoginResultCallback for the login request that follows. After login, onUserLoggedIn starts many
 * refreshes and then notifies the login-state listeners. setOnlineState notifies the online-state
 * listeners only when the state actually changes.
 */
package cn.velmeria.health.manager.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.entity.RecentLoginAccount;
import cn.velmeria.health.manager.AudioAdapterManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.NewDataRemindManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.UserQuestionListManager;
import cn.velmeria.health.manager.VersionManager;
import cn.velmeria.health.manager.patient.PatientManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.hwp.entity.HWPMaster;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PES登录管理
 */
public class PesLoginManager {

    /**
     * Preferences file holding the pes_user JSON and the has_load_old_user flag.
     */
    private static final String PREFS_NAME = "health_pes_user_info";

    /**
     * Built eagerly, so the first getInstance call already reads preferences and may start a
     * login.
     */
    private static PesLoginManager instance = new PesLoginManager();
    /*
     * 心跳管理器
     */
    private KeepAliveManager keepAliveManager;
    /**
     * 用户登录信息
     */
    PesUserInfo userInfo;
    /**
     * 是否正在登录PES服务器
     */
    boolean onLogin = false;
    /*-----------------------
     * 在线状态相关变量
     */
    OnlineState onlineState = OnlineState.OFFLINE;
    private List<OnLineStateChangeListener> onLineStateChangeListeners = new ArrayList<>();

    private HManager.OnReceiveHcpDataListener receiveHcpDataListener = new HcpDataListener(this);
    /** 用户登录状态监听器 */
    List<OnUserLoginStateListener> onUserLoginStateListeners = new ArrayList<>();

    private NetworkManager.OnNetworkChangeListener networkChangeListener = new NetworkChangeListener(this);

    private PesLoginManager() {
        // userInfo must be loaded before migrateOldUser writes into it, and error data is pushed
        // after the migration so it carries the migrated identity; the login check runs last, once
        // listeners are registered.
        userInfo = loadUserInfo();
        migrateOldUser();
        updateErrorReportData();

        keepAliveManager = new KeepAliveManager(this);

        // One listener object handles all three event names.
        HManager.addOnReceiveHcpDataListener("onKickOff", receiveHcpDataListener);
        HManager.addOnReceiveHcpDataListener("onOffline", receiveHcpDataListener);
        HManager.addOnReceiveHcpDataListener("disconnect", receiveHcpDataListener);

        NetworkManager.getInstance().addOnNetworkChangeListener(networkChangeListener);
        checkLoginPes();
    }

    public static PesLoginManager getInstance() {
        return instance;
    }

    @Deprecated
    private void migrateOldUser() {
        SharedPreferences sp = HApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing flag reads as "false", so the migration runs once and is then marked done.
        if (sp.getString("has_load_old_user", "false").equals("false")) {
            HMaster oldUser = LegacyAccountManager.getInstance().getMaster();
            // A legacy user whose id is 120 is not migrated.
            if (oldUser != null && oldUser.getUserId() != 120) {
                userInfo.setUid(oldUser.getUserId());
                userInfo.setPhoneNum(oldUser.getPhoneNum());
                // 2 is ACCOUNT_TYPE_PHONE_NUM in PgksInterface; the PES address is cleared, while
                // IP and port are carried over.
                userInfo.setAccountType(2);
                userInfo.setLoginAuthKey(oldUser.getLoginAuthKey());
                userInfo.setPesAddress("");
                userInfo.setPesIp(oldUser.getPesIp());
                userInfo.setPesPort(oldUser.getPesPort());
                userInfo.setPwd(oldUser.getLoginPwd());
                saveUserInfo(userInfo);
            }

            // The flag is set even when there was no legacy user, so the check never repeats.
            sp.edit().putString("has_load_old_user", "true").apply();
        }
    }


    public void addOnUserLoginStateListener(OnUserLoginStateListener listener) {
        // Listeners are called in insertion order at the end of onUserLoggedIn; one added twice is
        // called twice.
        onUserLoginStateListeners.add(listener);
    }

    public void removeOnUserLoginStateListener(OnUserLoginStateListener listener) {
        onUserLoginStateListeners.remove(listener);
    }


    /**
     * 匿名帐号
     *
     * @return
     */
    public boolean isGuest() {
        return userInfo.isGuest();
    }

    private void logMessage(String s) {
    }

    /**
     * 获取PesUserInfo用户信息的Copy副本
     *
     * @return PesUserInfo的复制，并非引用
     */
    public PesUserInfo getPesUserInfo() {
        // A clone, so edits by callers never touch the live session; use saveNewUserInfo to change
        // it.
        return userInfo.clone();
    }

    /**
     * 绑定手机
     *
     * @param bindToken 绑定口令
     * @param callback  绑定结果回调
     */
    public void confirmBindPhone(String phoneNum, String verifyCode, String bindToken, OnResultListener<Void> callback) {
        new ConfirmBindPhoneRequest(this, "confirmBindPhone", "onConfirmBindPhone", phoneNum, bindToken, callback, verifyCode).doRequest();
    }

    /**
     * 查询绑定手机号码
     */
    public void queryBindPhone(int requestCode, OnResultListener<String> callback) {
        new QueryBindPhoneRequest(this, "queryBindPhone", "onQueryBindPhone", callback, requestCode).doRequest();
    }

    public void saveNewUserInfo(PesUserInfo newUserInfo) {
        // The info is saved before it is swapped in, so if serialization throws, the in-memory
        // user stays unchanged.
        saveUserInfo(newUserInfo);
        userInfo = newUserInfo;
    }

    private void saveUserInfo(PesUserInfo userInfo) {

        JSONObject jsonObject = JsonHelper.toJSONObject(userInfo);
        if (jsonObject == null) {
            throw new RuntimeException("用户信息保存错误！！！！");
        }
        // apply() writes in the background; the in-memory state is what the rest of the class
        // reads.
        HApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("pes_user", jsonObject.toString()).apply();
    }

    /**
     * 从本地读取用户信息，没有或解析失败时返回游客信息
     *
     * @return
     */
    private PesUserInfo loadUserInfo() {
        String userInfoJson = HApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("pes_user", null);

        PesUserInfo userInfo;

        // A missing or unparsable record both yield a guest user.
        if (userInfoJson == null) {
            userInfo = new PesUserInfo();
            userInfo.setToGuest();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(userInfoJson);
                userInfo = JsonHelper.toObject(jsonObject, PesUserInfo.class);
            } catch (JSONException e) {
                e.printStackTrace();
                userInfo = new PesUserInfo();
                userInfo.setToGuest();
            }
        }
        return userInfo;
    }

    /**
     * 是否正在登陆PES服务器
     *
     * @return
     */
    public boolean isOnLogin() {
        return onLogin;
    }

    /***************************PES服务器登陆-start****************************************************************************/
    public void loginFirst(final PesUserInfo userInfo, final OnResultListener<PesUserInfo> callback) {
        // Logs in with the given user, not the stored one; it goes straight to doLogin, so it
        // throws if a login is already running.
        doLogin(userInfo.getUid(), userInfo.getLoginAuthKey(), userInfo.getPesAddress(), userInfo.getPesIp(), userInfo.getPesPort(), new LoginFirstCallback(this, userInfo, callback));

    }

    final void parseLoginResponse(String responseString, PesUserInfo userInfo) throws JSONException {
        // Any missing key throws JSONException part-way through, leaving the fields set before it
        // already changed.
        JSONObject responseObject = new JSONObject(responseString);

        userInfo.setSid(responseObject.getLong("_session"));
        userInfo.setConfigState((short) responseObject.getInt("_configState"));
        userInfo.setVersionLimit(responseObject.getInt("_clientVersionLimit"));
        userInfo.setLatestClientVersion(responseObject.getInt("_clientVersionLatest"));
        userInfo.setNeedWizard((byte) responseObject.getInt("_clientVersionLatestWizard"));
        userInfo.setAudioMode(responseObject.getInt("_clientAudioModeValue"));
    }


    /*************************************************************************************/
    final void onUserLoggedIn() {
        // Account type 2 (phone login) is recorded as a recent account; replace drops every "+86",
        // so "+86123" becomes "123".
        if (userInfo.getAccountType() == 2) {
            // 手机号登录
            RecentLoginAccount account = new RecentLoginAccount();
            account.setAccount(PesLoginManager.getInstance().getUid() + "");
            account.setPhoneNum(userInfo.getPhoneNum().replace("+86", ""));
            account.setPwd(userInfo.getPwd());
            RecentLoginAccountManager.getInstance().addRecentLoginAccount(account);
        }
        HealthPreferences.setIntValue(HealthPreferences.CURRENT_USER_ID, getUid());

        UserQuestionListManager.getInstances().getUserQuestionFromDb(new UserQuestionFromDbCallback(this));
        DeviceManager.getInstance().getSupportDevicesFromNet("", null);

        // These message codes are posted with no payload.
        MessageSender.sendEmptyMessage(1);

        MessageSender.sendEmptyMessage(6);

        MessageSender.sendEmptyMessage(2);
        Intent intentReplyNum = new Intent("com.health.action.action.update.new.reply.num");
        // The unread count is read from the per-user key new_doctor_reply_unread_count_<uid>,
        // defaulting to 0.
        intentReplyNum.putExtra("unread_num", HealthPreferences.getIntValue("new_doctor_reply_unread_count_" + PesLoginManager.getInstance().getUid(), 0));
        sendIntentBroadcast(intentReplyNum);

        Intent intent = new Intent("com.health.action.reload.avatar");
        HApplication.getInstance().sendBroadcast(intent);

        LoginInfoManager.getInstance().get39LoginInfo();
        //查询会员信息
        HManager.queryVIPInfo();
        MessageSender.sendEmptyMessage(9);

        NewDataRemindManager newDataRemindManager = (NewDataRemindManager) HApplication.getInstance().getSystemService("health_service_new_data_service");
        newDataRemindManager.changeAccount();

        AudioAdapterManager.getInstance().clearModeConfig();

        // Fetches page 0 of collections for the types 1, 2 and 4, with no callback.
        UserCollectionManager.getInstances().getUserCollectionFromNet(0, 1, null);
        UserCollectionManager.getInstances().getUserCollectionFromNet(0, 2, null);
        UserCollectionManager.getInstances().getUserCollectionFromNet(0, 4, null);

        PatientManager.getInstances().getFirstInfoList();

        // Listeners run last, after every refresh above has been started.
        for (OnUserLoginStateListener listener : onUserLoginStateListeners) {
            listener.onUserLogin();
        }
    }

    private void sendIntentBroadcast(Intent intent) {
        HApplication.getInstance().sendBroadcast(intent);
    }


    public OnlineState getOnlineState() {
        return onlineState;
    }

    void setOnlineState(OnlineState newOnlineState) {
        // Setting the same state again does nothing; on a change the state is stored before each
        // listener receives it.
        if (newOnlineState != onlineState) {
            logMessage("在线状态发生变化了， newOnlineState = " + newOnlineState);
            Loger.logFile("app", "在线状态发生变化了， newOnlineState = " + newOnlineState);
            this.onlineState = newOnlineState;
            for (OnLineStateChangeListener listener : onLineStateChangeListeners) {
                listener.onLineStateChange(onlineState);
            }
        }
    }

    public int getUid() {
        return userInfo.getUid();
    }

    final void onPesOnline() {
        // The state becomes ONLINE first, so listeners see it before the uploads and fetches below
        // start.
        setOnlineState(OnlineState.ONLINE);
        AudioAdapterManager.getInstance().refreshData(true);
        updateErrorReportData();
        MesureDataSaveManager.getInstance().uploadAllPostFailedMeasureResults();
        HManager.getMeasureNotification();
        HManager.getUnbindAccountInfo();
        HManager.sendAction(getUid());
    }

    public boolean getUserCardState() {
        int state = userInfo.getConfigState();
        // Reads bit 4 of configState: 16 >> 4 = 1 and 1 & 1 = 1 gives true; 32 >> 4 = 2 and 2 & 1
        // = 0 gives false.
        state = state >> 4;
        return (state & 1) == 1 ? true : false;
    }

    /**
     * With a local business card, the session id is passed; without one, an empty session id.
     */
    final void updateErrorReportData() {
        // Runs at construction and again on each online event, so crash reports follow the latest
        // identity; the long sid is turned into text with + "".
        ACRA.getErrorReporter().putCustomData("PHONE_NUMBER", userInfo.getPhoneNum());
        ACRA.getErrorReporter().putCustomData("USER_ID", String.valueOf(userInfo.getUid()));
        ACRA.getErrorReporter().putCustomData("SVR_IP", HConfig.mServerAddr);
        BusinessCard businessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(getUid());
        if (businessCard != null) {
            HWPMaster.setLoginInfo(userInfo.getUid(), userInfo.getLoginAuthKey(), userInfo.getSid() + "", VersionManager.getClientVersion());
        } else {
            HWPMaster.setLoginInfo(userInfo.getUid(), userInfo.getLoginAuthKey(), "", VersionManager.getClientVersion());
        }
    }

    public void checkLoginPes() {
        // Guests never log in to PES.
        if (!userInfo.isGuest()) {
            loginPes(null);
        }
    }

    /**
     * 登陆PES服务器
     */
    public void loginPes(OnCommonPesRequestCallback callback) {
        // When a login is already running or the user is a guest, nothing happens and the callback
        // is never called.
        if (!onLogin && !userInfo.isGuest()) {
            doLogin(userInfo.getUid(), userInfo.getLoginAuthKey(), userInfo.getPesAddress(), userInfo.getPesIp(), userInfo.getPesPort(), new LoginCallback(this, callback));
        }
    }

    /**
     * 登陆PES服务器：先设置PES地址，连接成功后再登录
     */
    private void doLogin(int uid, String authKey, String pesAddress, int pesIp, short pesPort, OnCommonPesRequestCallback callback) {
        // Throws rather than starting a second login over the first.
        if (isOnLogin()) {
            throw new RuntimeException("正在登录，请控制好登录状态，以免多次登录，造成底层数据错误！");
        }
        onLogin = true;

        // Wraps the caller's callback; it is handed to SetPesInfoCallback for use in the second,
        // login step.
        LoginResultCallback loginResultCallback = new LoginResultCallback(this, callback);
        requestSetPesInfo(pesAddress, pesIp, pesPort, new SetPesInfoCallback(this, uid, authKey, loginResultCallback, callback));
    }

    final void requestLogin(int uid, String authKey, OnCommonPesRequestCallback callback) {
        // 请求登录
        new LoginRequest(this,
                "login", "onLogin", callback, uid, authKey).doRequest();
    }

    private void requestSetPesInfo(String pesAddress, int pesIp, short pesPort, OnCommonPesRequestCallback callback) {
        // 请求设置pes地址
        new SetPesInfoRequest(this,
                "setPesInfo", "onPesSessionConnected", callback, pesAddress, pesIp, pesPort).doRequest();
    }
    /***************************PES服务器登陆-end****************************************************************************/

    /*---------------------在线状态相关方法------------------------------*/

    public void addOnLineStateChangeListener(OnLineStateChangeListener listener) {
        this.onLineStateChangeListeners.add(listener);
    }

    public void removeOnLineStateChangeListener(OnLineStateChangeListener listener) {
        this.onLineStateChangeListeners.remove(listener);
    }

    /*------------------------心跳方法------------------------------*/
    public void keepAlive() {
        keepAliveManager.keepAlive();
    }

    /*--------------------注销的相关方法-------------------------*/

    /**
     * 用户登出
     */
    public void logout(final OnResultListener<Void> callback) {
        // The local logout steps live in this runnable: when online it goes to LogoutRequest,
        // otherwise it runs at once.
        Runnable onLogoutDone = new LogoutRunnable(this, callback);
        if (getOnlineState() == OnlineState.ONLINE) {
            new LogoutRequest(this,
                    "logout", "onLogout", onLogoutDone).doRequest();
        } else {
            onLogoutDone.run();
        }
    }

    /**
     * 在线状态的监听者
     */
    public interface OnLineStateChangeListener {
        public void onLineStateChange(OnlineState onlineState);
    }

    /**
     * Success passes the raw reply text, which the handler may fail to parse; failure passes only
     * a result code.
     */
    public interface OnCommonPesRequestCallback {
        void onPesRequestResponse(String data) throws JSONException;

        void onPesRequestFailed(int resultCode);
    }

}
