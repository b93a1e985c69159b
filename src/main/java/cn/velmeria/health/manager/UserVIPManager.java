/*
 * Coordinates VIP status work: each query and each state update runs as a separate task object
 * that is given this manager. A TimeoutHelper reports expiries back through onTimeout. The
 * constructor registers the manager as the helper's timeout receiver and creates a package-private
 * list of query listeners. That list and the helper are both visible to the task classes in this
 * package. Timeout handling is always posted to the UI thread.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.util.TimeoutHelper;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

public class UserVIPManager implements TimeoutHelper.OnTimeoutCallback<Integer> {
	private final String logTag = "UserVIPManager";
	/**
	 * Action codes kept as strings, numbered 1 (get) through 4.
	 */
	public static final String USER_ACTION_TYPE_GET = "1";
	public static final String USER_ACTION_TYPE_SET_USER_RELEVANT_AUTHORITY = "2";
	public static final String USER_ACTION_TYPE_SET_USER_MAIL_ISMAIL = "3";
	public static final String USER_ACTION_TYPE_SET_USER_MAIL_MAILBOX = "4";

	private static volatile UserVIPManager instance;

	/**
	 * Double-checked lazy singleton; the volatile field lets other threads see the instance only
	 * once it is fully built.
	 */
	public static UserVIPManager getInstance() {
		if (instance == null) {
			synchronized (UserVIPManager.class) {
				if (instance == null) {
					instance = new UserVIPManager();
				}
			}
		}
		return instance;
	}

	ArrayList<OnQueryVIPInfoCallback> callbacks;

	public interface OnQueryVIPInfoCallback {
		public void OnQueryVIPInfoChange(UserVIPInfo info);
	}

	TimeoutHelper<Integer> timeoutHelper;

	/**
	 * Registers this manager as the helper's timeout receiver as soon as the manager is built.
	 */
	public UserVIPManager() {
		timeoutHelper = new TimeoutHelper<Integer>();
		timeoutHelper.setCallback(this);
		callbacks = new ArrayList<UserVIPManager.OnQueryVIPInfoCallback>();
	}

	public void queryVIPInfo(OnQueryVIPInfoCallback callback) {
		new VipInfoQueryTask(this, callback).execute();
	}

	/**
	 * The task receives current before max, which is the reverse of this method's parameter order.
	 */
	public void onGetUserVIPStateChanged(int state, int is_vip, int vipLevel, long vipExpireDay, int max, int current) {
		new VipStateChangeTask(this, state, is_vip, vipLevel, vipExpireDay, current, max).execute();
	}

	/**
	 * Whichever thread the helper fires on, the handling runnable is posted to the UI thread.
	 */
	@Override
	public void onTimeout(TimeoutHelper<Integer> timeoutHelper, Integer obj) {
		HHandlerProxy.runOnUIThread(new VipTimeoutRunnable(this));
	}
}
