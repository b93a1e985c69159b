/*
 * Static helpers that gate login attempts and send the login request. lock opens a 15-second
 * window during which further locks fail. setPesInfo stores the auth key and pushes the PES
 * address to HManager only when it wins that lock, optionally starting a daemon timer through
 * timeoutHelper. sendLoginRQ checks the online state, the credentials and an in-progress flag
 * before calling HManager.login.
 */
package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.VersionManager;
import cn.velmeria.health.util.TimeoutHelper;
import cn.velmeria.health.util.TimeoutHelper.OnTimeoutCallback;
import cn.velmeria.health.util.common.IPUtils;
import cn.velmeria.health.util.common.MD5Utils;

public class LoginManager {
	public static final int TIME_MAX_BEING_LOGIN = 15 * 1000;

	private static long lastLockTime = 0;

	public static TimeoutHelper<Integer> timeoutHelper = new TimeoutHelper<Integer>();
	private static OnTimeoutCallback<Integer> timeoutCallback = new LoginTimeoutCallback();
	private static final int LOGIN_DAEMON_TIMER_ID = 0;

	static {
		// LoginTimeoutCallback is attached once when the class loads, before any timer can be
		// requested.
		timeoutHelper.setCallback(timeoutCallback);
	}

	//解锁
	public static synchronized void unlock() {
		// Resetting to 0 lets the next lock succeed at once.
		lastLockTime = 0;
	}

	public static void startDaemonTimer() {
		// The timer runs one second past the lock window, 16000 ms, under the single id 0.
		timeoutHelper.request(LOGIN_DAEMON_TIMER_ID, TIME_MAX_BEING_LOGIN + 1000);
	}

	public static void stopDaemonTimer() {
		timeoutHelper.cancel(LOGIN_DAEMON_TIMER_ID);
	}

	//锁定,一个用户一次只能登录一次
	public static synchronized boolean lock() {
		// Math.abs also blocks when the clock has moved back to within 15 s before the lock time.
		if (Math.abs(System.currentTimeMillis() - lastLockTime) < TIME_MAX_BEING_LOGIN) {
			return false;
		}
		lockedSince = lastLockTime = System.currentTimeMillis();
		return true;
	}

	private static long lockedSince;

	//距离可再次登录的剩余时间
	public static long getLastLongEnableTime() {
		long lastLongEnableTime = 0;
		if (Math.abs(System.currentTimeMillis() - lastLockTime) < TIME_MAX_BEING_LOGIN) {
			// Remaining milliseconds: locked at 100000 and now 106000 gives 9000; outside the
			// window the result stays 0.
			lastLongEnableTime = lastLockTime + TIME_MAX_BEING_LOGIN - System.currentTimeMillis();
			if (lastLongEnableTime < 0) {
				lastLongEnableTime = TIME_MAX_BEING_LOGIN;
			}
		}
		return lastLongEnableTime;
	}

	public static void setPesInfo(String loginAuthKey) {
		setPesInfo(loginAuthKey, true);
	}

	public static void setPesInfo(String loginAuthKey, boolean isStartDaemonTimer) {

		if (lock()) {
			if (isStartDaemonTimer) {
				startDaemonTimer();
			}

			HMaster loginInfo = HMasterManager.getInstance().getMasterInfo();
			if (loginInfo != null) {
				// A null or empty key keeps the stored one.
				if (loginAuthKey != null && !loginAuthKey.equals("")) {
					loginInfo.setLoginAuthKey(loginAuthKey);
				}

				// A resolved address of 0 falls back to the stored PES ip, and the address is
				// pushed only when ip and port are both positive.
				int ip = IPUtils.getIpAddressByDomainName(loginInfo.getPesAddr());
				if (ip == 0) {
					ip = loginInfo.getPesIp();
				}

				if (ip > 0 && loginInfo.getPesPort() > 0) {
					HManager.setPesInfo(ip, loginInfo.getPesPort());
				}
			}
		}
	}

	public static boolean sendLoginRQ(String password) {
		boolean result = false;
		if (MemoryDataManager.getOnlineState() == 1) {
			return result;
		}

		HMaster loginInfo = HMasterManager.getInstance().getMasterInfo();
		if (loginInfo == null) {
			return result;
		}

		String loginAuthKey = loginInfo.getLoginAuthKey();
		// Returns false when already online (state 1), without master info, with neither a stored
		// key nor a password, or while another login is in progress.
		if (loginAuthKey.equals("") && password.equals("")) {
			return result;
		}

		if (MemoryDataManager.isBeingLogin()) {
			return result;
		}

		// The in-progress flag is set before sending and is not cleared in this method.
		MemoryDataManager.setBeingLogin(true);

		// A non-empty password replaces the stored key with its MD5 hash; an empty one reuses the
		// stored key.
		if (!password.equals("")) {
			loginAuthKey = MD5Utils.MD5(password);
			loginInfo.setLoginAuthKey(loginAuthKey);
		}

		result = HManager.login(loginInfo.getUserId(), loginAuthKey, String.valueOf(VersionManager.getClientVersion()));
		return result;
	}

}
