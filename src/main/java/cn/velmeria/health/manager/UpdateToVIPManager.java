/*
 * Singleton that starts a VIP upgrade through HManager.updateToVIP and handles the outcome passed
 * to updateToVIPStateChanged. The caller's callback is kept in a static field, so only the most
 * recent caller is remembered. On success it loads the stored VIP info for the current user to
 * read the free-question count, then hands everything to UpdateToVipTask. On failure it posts
 * VipUiRunnable with the code to the UI thread.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.TimeoutHelper;
import cn.velmeria.health.util.handler.HHandlerProxy;

public class UpdateToVIPManager implements TimeoutHelper.OnTimeoutCallback<Integer> {
	private final static String TAG = "UpdateToVIPManager";

	private static volatile UpdateToVIPManager instance;
	public static UpdateToVIPManager getInstance(){
		if (instance == null) {
			synchronized (UserVIPManager.class) {
				if (instance == null) {
					instance = new UpdateToVIPManager();
				}
			}
		}
		return instance;
	}
	public interface OnUpdateToVIPCallback{
		/**
		 * @param code 方法调用结果：0成功 其它：失败
		 * @param updateState 升级结果
		 * @param vipType 会员类型
		 * @param addedUsaDays 赠送天数
		 * @param userVIPInfo 用户VIP信息
		 */
		public void OnUpdateToVIPChange(int code, int updateState, int vipType, long addedUsaDays, UserVIPInfo userVIPInfo);
	}

	public void reInit(){
		instance = new UpdateToVIPManager();
	}
	/**
	 * Static, so it is shared by every instance and survives reInit; each updateToVIPInfo call
	 * replaces it.
	 */
	static OnUpdateToVIPCallback callback;
	public void updateToVIPInfo(String userToken, int updateLevel, OnUpdateToVIPCallback callback){
		UpdateToVIPManager.callback = callback;
		HManager.updateToVIP(userToken, updateLevel);
	}
	public void updateToVIPStateChanged(int code, int updateState, long addUsaDays, int vipType, int subScribe) {
		if (code == 0) {
			int uid = PesLoginManager.getInstance().getUid();
			// This database read runs on the thread that reports the result, before any task is
			// started.
			UserVIPInfo dbUserVIPInfo = DBManager.getInstance().getHealthDBHelper().getDbUserVIPInfo().loadUserVIPInfo(uid);
			// Stays 0 when no VIP info is stored for this user.
			int freeQuestionNumber = 0;
			if (dbUserVIPInfo != null) {
				freeQuestionNumber = dbUserVIPInfo.getQuestionAddNumber();
			}
			// Note the argument order: addUsaDays, then freeQuestionNumber, vipType, subScribe and
			// uid.
			new UpdateToVipTask(this, dbUserVIPInfo, code, updateState, addUsaDays, freeQuestionNumber, vipType, subScribe, uid).execute();
		}else{
			HHandlerProxy.runOnUIThread(new VipUiRunnable(this, code));
		}
	}
	@Override
	public void onTimeout(TimeoutHelper<Integer> helper, Integer key) {
		
	}
}
