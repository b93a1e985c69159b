/*
 * Registration, activation, login and verification-code requests go through this singleton. A
 * public method starts a timeout keyed by its action type, queues the caller's callback and sends
 * the request through HManager. The matching on*StateChanged method handles the asynchronous
 * reply: on success it stores or updates the HMaster record, and on failure it reports a mapped
 * error text. All callbacks share one list. Any success, error or timeout notice is delivered on
 * the UI thread to every queued callback and then clears the list, whatever action the callbacks
 * were waiting on.
 */
package cn.velmeria.health.manager.account;

import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.VersionManager;
import cn.velmeria.health.preference.VersionInfoPreferences;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.TimeoutHelper;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.log.Loger;
import cn.velmeria.hwp.entity.HWPMaster;

import java.util.ArrayList;

import org.acra.ACRA;

/**
 * 负责管理注册和登陆的操作
 */
public class RegAndLoginManager implements TimeoutHelper.OnTimeoutCallback<Integer> {
	/** 最大请求时长 */
	public static final int TIME_MAX_WAITING_REGANDLOGIN = 1000 * 60;
	/**
	 * These constants are both the timeout keys given to timeoutHelper and the actionType passed
	 * to callbacks; ACTION_TYPE_ACTION reaches callbacks only through an activation failure.
	 */
	public final static int ACTION_TYPE_REG = 1;
	public final static int ACTION_TYPE_ACTION = 2;
	public final static int ACTION_TYPE_LOGIN = 3;
	public static final int ACTION_TYPE_GET_VERIFY_CODE = 4;
	public static final int ACTION_TYPE_CHECK_VERIFY_CODE = 5;

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile RegAndLoginManager instance;
	/**
	 * Holds the number from the last sent request so the asynchronous state callbacks can store it
	 * in HMaster; it is reset on failures and after every login reply that is not a guest return.
	 */
	private String phoneNumber;
	private int channelCode;
	private TimeoutHelper<Integer> timeoutHelper;
	/**
	 * Shared by all action types; each entry receives exactly one call per notification, so a
	 * callback listed twice is called twice.
	 */
	ArrayList<RegAndLoginCallback> callbacks = new ArrayList<RegAndLoginCallback>();

	public static RegAndLoginManager getInstance() {
		if (instance == null) {
			synchronized (RegAndLoginManager.class) {
				if (instance == null) {
					instance = new RegAndLoginManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Registers this object as the timeout callback, so an unanswered request ends in onTimeout;
	 * the channel code is read once and reused for every request.
	 */
	private RegAndLoginManager() {
		timeoutHelper = new TimeoutHelper<Integer>();
		timeoutHelper.setCallback(this);
		channelCode = AppHelper.getChannelCode(HApplication.getAppApplicationContext());
	}

	/**
	 * 根据错误码获取错误提示文字
	 * 
	 * @param errorCode
	 * @return 错误提示
	 */
	String getErrorMessage(int errorCode) {
		// This default covers every code not listed below, including -1, which is used when a
		// request cannot be sent.
		String message = HApplication.getAppApplicationContext().getString(2131099664);
		// Several codes share one text: for example, 1010007, 1010028 and 1010029 all map to
		// 2131099808, and 1030000, 1030003, 1030005 and 1030054 all map to 2131099805.
		switch (errorCode) {
			case 1010002:
				message = HApplication.getAppApplicationContext().getString(2131099813);
				break;
			case 1010007:
				message = HApplication.getAppApplicationContext().getString(2131099808);
				break;
			case 1010028:
				message = HApplication.getAppApplicationContext().getString(2131099808);
				break;
			case 1010029:
				message = HApplication.getAppApplicationContext().getString(2131099808);
				break;
			case 1030000:
			case 1030054:
				message = HApplication.getAppApplicationContext().getString(2131099805);
				break;
			case 1030001:
				message = HApplication.getAppApplicationContext().getString(2131099813);
				break;
			case 1030002:
				message = HApplication.getAppApplicationContext().getString(2131099817);
				break;
			case 1030003:
				message = HApplication.getAppApplicationContext().getString(2131099805);
				break;
			case 1030004:
				message = HApplication.getAppApplicationContext().getString(2131099806);
				break;
			case 1030005:
				message = HApplication.getAppApplicationContext().getString(2131099805);
				break;
			case 1030007:
			case 1030030:
				message = HApplication.getAppApplicationContext().getString(2131099816);
				break;
			case 1030008:
				message = HApplication.getAppApplicationContext().getString(2131099810);
				break;
			case 1030027:
				message = HApplication.getAppApplicationContext().getString(2131099815);
				break;
			case 1030031:
				message = HApplication.getAppApplicationContext().getString(2131099816);
				break;
			default:
				break;
		}
		return message;
	}

	/**
	 * 注册用户信息， 并且自动激活
	 * 
	 * @param phoneNumber
	 * @param password
	 * @param callback
	 */
	public void register(String phoneNumber, String password, RegAndLoginCallback callback) {
		// A callback already waiting is appended again, and no new request or timeout is started.
		if (callbacks.contains(callback)) {
			callbacks.add(callback);
		} else {
			// The timeout starts before the request is sent, so a request that is never answered
			// still ends in timeOut after 60 s.
			timeoutHelper.request(ACTION_TYPE_REG, TIME_MAX_WAITING_REGANDLOGIN);
			callbacks.add(callback);
			// A false return means the request was not sent, so callbacks get code -1, which falls
			// to the default text.
			if (HManager.regAccount(phoneNumber, password, (byte) 2, channelCode)) {
				this.phoneNumber = phoneNumber;
			} else {
				notifyError(ACTION_TYPE_REG, -1);
				timeoutHelper.cancel(ACTION_TYPE_REG);
			}
		}
	}

	public void onRegStateChanged(int stateCode, int userId, String loginAuthKey, String pesAddr, int pesIp, short pesPort) {
		// A state code of 0 means success; any other code is passed to getErrorMessage through
		// notifyError.
		if (stateCode == 0) {
			// 激活数据
			HMaster master = new HMaster();
			master.setPhoneNum(phoneNumber);
			master.setUserId(userId);
			master.setLoginAuthKey(loginAuthKey);
			master.setPesIp(pesIp);
			master.setPesPort(pesPort);
			master.setPesAddr(pesAddr);
			// The registration time is stored in seconds: the milliseconds are divided by 1000 and
			// then narrowed to int.
			master.setRegDt((int) (System.currentTimeMillis() / 1000));
			master.setUse(1);

			// The new record is inserted, not merged: unlike activation, this path does not look
			// up an existing master by userId.
			HMasterManager.getInstance().changeAndInsertMasterInfo(master);

			Bundle bundle = new Bundle();
			bundle.putInt("actType", ACTION_TYPE_ACTION);

			notifyResult(ACTION_TYPE_REG, null);
		} else {
			phoneNumber = "";
			notifyError(ACTION_TYPE_REG, stateCode);
		}
	}

	/**
	 * 用户登陆
	 * 
	 * @param phoneNumber
	 * @param password
	 * @param callback
	 */
	public void login(String phoneNumber, String password, RegAndLoginCallback callback) {
		if (callbacks.contains(callback)) {
			callbacks.add(callback);
		} else {
			timeoutHelper.request(ACTION_TYPE_LOGIN, TIME_MAX_WAITING_REGANDLOGIN);
			callbacks.add(callback);
			if (HManager.activeAccount(phoneNumber, (byte) 2, password, channelCode)) {
				this.phoneNumber = phoneNumber;
			} else {
				timeoutHelper.cancel(ACTION_TYPE_LOGIN);
				notifyError(ACTION_TYPE_LOGIN, -1);
			}
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 * @param callback
	 */
	public void sendVerifyCode(String phoneNumber, RegAndLoginCallback callback) {
		if (callbacks.contains(callback)) {
			callbacks.add(callback);
		} else {
			timeoutHelper.request(ACTION_TYPE_GET_VERIFY_CODE, TIME_MAX_WAITING_REGANDLOGIN);
			callbacks.add(callback);
			if (HManager.reSendVerifyCode(phoneNumber, (byte) 0, channelCode)) {
				this.phoneNumber = phoneNumber;
			} else {
				timeoutHelper.cancel(ACTION_TYPE_GET_VERIFY_CODE);
				notifyError(ACTION_TYPE_GET_VERIFY_CODE, -1);
			}
		}
	}

	/**
	 * 验证Health验证码
	 * 
	 * @param countryCode
	 * @param phoneNumber
	 * @param code
	 * @param callback
	 */
	public void checkVerifyCode(final int countryCode, final String phoneNumber, final String code, RegAndLoginCallback callback) {
		if (callbacks.contains(callback)) {
			callbacks.add(callback);
		} else {
			timeoutHelper.request(ACTION_TYPE_CHECK_VERIFY_CODE, TIME_MAX_WAITING_REGANDLOGIN);
			callbacks.add(callback);
			// Here the country code is passed through, and no channel code is sent, unlike the
			// other requests.
			if (HManager.checkVerifyCode(countryCode, phoneNumber, code)) {
				this.phoneNumber = phoneNumber;
			} else {
				timeoutHelper.cancel(ACTION_TYPE_CHECK_VERIFY_CODE);
				notifyError(ACTION_TYPE_CHECK_VERIFY_CODE, -1);
			}
		}
	}

	/**
	 * 激活返回结果
	 * 
	 * @param stateCode
	 * @param loginAuthKey
	 */
	public void onActiveAccountStateChanged(int stateCode, int userId, String loginAuthKey, String pesAddr, int pesIp, short pesPort) {
		if (stateCode == 0) {
			// The existing record for this userId is reused when present, and `update` tells
			// changeAndUploadMasterInfo whether it is changing a stored record or adding a new
			// one.
			HMaster masterInfo = HMasterManager.getInstance().getMasterInfoByUserId(userId);
			boolean update = masterInfo != null;
			if (masterInfo == null) {
				masterInfo = new HMaster();
			}

			masterInfo.setPhoneNum(phoneNumber);
			masterInfo.setUserId(userId);
			masterInfo.setLoginAuthKey(loginAuthKey);
			masterInfo.setPesIp(pesIp);
			masterInfo.setPesPort(pesPort);
			masterInfo.setPesAddr(pesAddr);
			masterInfo.setUse(1);

			HMasterManager.getInstance().changeAndUploadMasterInfo(masterInfo, update);

			LoginManager.setPesInfo("");
		} else {
			phoneNumber = "";
			notifyError(ACTION_TYPE_ACTION, stateCode);
		}
	}

	/**
	 * RE发送验证码
	 * 
	 * @param stateCode
	 * @param userId
	 */
	public void onSendVerifyCodeStateChanged(int stateCode, int userId) {
		// Code 1030032 is treated as success as well as 0; the bundle carries actType 0 and the
		// userId.
		if (stateCode == 0 || stateCode == 1030032) {
			Bundle bundle = new Bundle();
			bundle.putInt("actType", 0);
			bundle.putInt("userId", userId);
			notifyResult(ACTION_TYPE_GET_VERIFY_CODE, bundle);
		} else {
			notifyError(ACTION_TYPE_GET_VERIFY_CODE, stateCode);
		}
	}

	/**
	 * Health验证码返回结果
	 * 
	 * @param stateCode
	 * @param userId
	 * @param loginAuthKey
	 * @param pesAddr
	 * @param pesIp
	 * @param pesPort
	 */
	public void onVerifyCodeStateChanged(int stateCode, int userId, String loginAuthKey, String pesAddr, int pesIp, short pesPort) {
		if (stateCode == 0) {
			HMaster masterInfo = HMasterManager.getInstance().getMasterInfoByUserId(userId);
			boolean update = masterInfo != null;
			if (masterInfo == null) {
				masterInfo = new HMaster();
			}

			masterInfo.setPhoneNum(phoneNumber);
			masterInfo.setUserId(userId);
			masterInfo.setLoginAuthKey(loginAuthKey);
			masterInfo.setPesIp(pesIp);
			masterInfo.setPesPort(pesPort);
			masterInfo.setPesAddr(pesAddr);
			masterInfo.setUse(1);

			HMasterManager.getInstance().changeAndUploadMasterInfo(masterInfo, update);

			LoginManager.setPesInfo("");

			// This is the only step that differs from onActiveAccountStateChanged: after the
			// master is saved, login info is also fetched.
			LoginInfoManager.getInstance().get39LoginInfo();
		} else {
			phoneNumber = "";
			notifyError(ACTION_TYPE_CHECK_VERIFY_CODE, stateCode);
		}
	}

	public void onLoginStateChanged(int stateCode, long sessionId, short configState, int lowVersion, int clientVersion, byte nvPromptMode, int onlineState) {
		if (stateCode == 0) {
			// This attaches the phone number to later ACRA crash reports.
			ACRA.getErrorReporter().putCustomData("PHONE_NUMBER", phoneNumber);
			MemoryDataManager.setOnlineState((byte) 1);

			HMasterManager.getInstance().setMasterInfoConfigState(configState);

			HMaster masterInfo = HMasterManager.getInstance().getMasterInfo();

			// The session id from the server is handed to HWPMaster as a string, together with the
			// stored userId, auth key and the installed client version.
			HWPMaster.setLoginInfo(masterInfo.getUserId(), masterInfo.getLoginAuthKey(), String.valueOf(sessionId),
					VersionManager.getClientVersion());

			// When getMasterCardState is false, an empty card with only the userId is saved and
			// success is reported at once. Otherwise the card is loaded first, and
			// LoginSuccessCallback receives everything doLoginSuccessOperate needs.
			if (!HMasterManager.getInstance().getMasterCardState()) {
				BusinessCard businessCard = new BusinessCard();
				businessCard.setUserId(masterInfo.getUserId());
				UserPropertyManger.getInstance().saveBusinessCard(businessCard);

				doLoginSuccessOperate(masterInfo, clientVersion, lowVersion, nvPromptMode);

				notifyResult(ACTION_TYPE_LOGIN, null);
			} else {
				loadBusinessCard(ACTION_TYPE_LOGIN, masterInfo.getUserId(), new LoginSuccessCallback(this, masterInfo, clientVersion, lowVersion, nvPromptMode, onlineState));
			}
		} else if (stateCode == 1030004 || stateCode == 1030027 || stateCode == 1030006) {
			// For a guest, this return also skips the reset, the timeout cancel and
			// LoginManager.unlock at the end of the method, and no callback is notified.
			if (HMasterManager.getInstance().isGuest()) {
				return;
			} else {
				MemoryDataManager.setNeedRelogin(true);
				// Code 1030004 sets online state 2, while 1030027 and 1030006 set online state 4;
				// the relogin flag and the kick-off broadcast follow in every one of these cases.
				MemoryDataManager.setOnlineState(stateCode == 1030004 ? (byte) 2 : (byte) 4);
				notifyError(ACTION_TYPE_LOGIN, stateCode);
				Intent kickOffReciver = new Intent("com.health.action.action.kick_off");
				HApplication.getAppApplicationContext().sendBroadcast(kickOffReciver);
			}
		} else if (stateCode == 1030008) {
			// Version code 1030008 stores the server's new and minimum versions before the error
			// is reported, as doLoginSuccessOperate does on success.
			VersionInfoPreferences.setNewVersion(clientVersion);
			VersionInfoPreferences.setLimitVersion(lowVersion);
			MemoryDataManager.setNewVersionPromptMode(nvPromptMode);

			MessageSender.sendEmptyMessage(4);
			notifyError(ACTION_TYPE_LOGIN, stateCode);
		} else {
			notifyError(ACTION_TYPE_LOGIN, stateCode);
		}

		// These run after every non-guest login reply, so the login timeout never fires once an
		// answer has arrived.
		phoneNumber = "";

		timeoutHelper.cancel(ACTION_TYPE_LOGIN);
		LoginManager.unlock();
	}

	final void loadBusinessCard(int actionType, int userId, UserPropertyManger.OnGetBusinessCardCallBack callback) {
		Loger.log("RegAndLoginManager", "RegAndLoginManager->loadBusinessCard()->userId:" + String.valueOf(userId));
		// The caller's callback is wrapped in BusinessCardLoadCallback along with this manager,
		// the action type and the userId.
		UserPropertyManger.getInstance().getBusinessCard(null, userId, true, false, new BusinessCardLoadCallback(this, callback, actionType, userId));
	}

	/**
	 * Static so that deferred callbacks can run the same post-login steps. The version values are
	 * recorded first, then pending measurements are uploaded and the server requests are sent for
	 * the given userId.
	 */
	static void doLoginSuccessOperate(HMaster masterInfo, int clientVersion, int lowVersion, byte nvPromptMode) {
		Loger.log("RegAndLoginManager", "RegAndLoginManager->doLoginSuccessOperate()->\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\u0279\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!!");
		// 记录新版本信息
		VersionInfoPreferences.setNewVersion(clientVersion);
		VersionInfoPreferences.setLimitVersion(lowVersion);
		MemoryDataManager.setNewVersionPromptMode(nvPromptMode);

		// 更新版本号
		if (VersionManager.getClientVersion() < clientVersion
				&& VersionInfoPreferences.getNewVersion() != clientVersion) {
			VersionInfoPreferences.setNewVersion(clientVersion);

			MessageSender.sendEmptyMessage(4);
		}

		// 发送未上传成功的测量数据
		MesureDataSaveManager.getInstance().uploadAllPostFailedMeasureResults();

		// 获取messageType提醒
		HManager.getMeasureNotification();

		// 获取禁线账号信息
		HManager.getUnbindAccountInfo();

		// 解绑健康账号/获取操作通知
		HManager.sendAction(masterInfo.getUserId());

		// 拉取服务端数据
		HManager.onAccountChanged(masterInfo.getUserId());
	}

	private void notifyResult(int actionType, final Bundle bundle) {
		// Both the loop and the clear run on the UI thread, so every callback queued when the
		// runnable executes gets this result and the list is then emptied.
		HHandlerProxy.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < callbacks.size(); i++) {
					callbacks.get(i).responseSuccess(actionType, bundle);
				}
				callbacks.clear();
			}
		});
	}

	private void notifyError(int actionType, final int errorCode) {
		HHandlerProxy.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < callbacks.size(); i++) {
					// The code is turned into text inside the runnable, once for each callback.
					callbacks.get(i).responseFail(actionType, getErrorMessage(errorCode));
				}
				callbacks.clear();
			}
		});
	}

	@Override
	public void onTimeout(TimeoutHelper<Integer> helper, Integer key) {
		HHandlerProxy.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < callbacks.size(); i++) {
					callbacks.get(i).timeOut(key);
				}
				callbacks.clear();
			}
		});
	}
}
