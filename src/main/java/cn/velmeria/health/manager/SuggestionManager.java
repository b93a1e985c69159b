/*
 * Forwards a user's feedback form to HWPSuggestionManager.SuggestionToAPP and wraps the caller's
 * listener in SuggestionNetCallback, which reports a result code through
 * getUserSuggestionListener. The submit method is static, so it uses nothing from the singleton
 * instance.
 */
package cn.velmeria.health.manager;

import cn.velmeria.hwp.manager.HWPSuggestionManager;

public class SuggestionManager {
	private final String TAG = SuggestionManager.class.getSimpleName();
	
	public static  SuggestionManager mManager= null;
	
	public static SuggestionManager getInstances(){
		if (mManager == null) {
			synchronized (SuggestionManager.class) {
				if(mManager == null){
					mManager = new SuggestionManager();
				}
			}
			
		}
		return mManager;
	}		
	
	/**
	 * 用户提交意见或建议
	 */
	public static void getUserSuggestionResult(String getUserSuggestionCallBack, String loginToken, int cmd, String usrname , String contactphone, String contactemail, String problemcontent, String agree, String enterprise, 
			getUserSuggestionListener getUserSuggestionListener){
		// Every argument is passed on in the same order and unchanged, including the string given
		// as the first parameter.
		HWPSuggestionManager.SuggestionToAPP(getUserSuggestionCallBack, loginToken, cmd, usrname, contactphone, contactemail, problemcontent, agree, enterprise, 
				new SuggestionNetCallback(getUserSuggestionListener));
	}
	public void reInit(){
		// Replaces the shared instance; references fetched earlier still point to the old object.
		mManager = new SuggestionManager();
	}
	public interface getUserSuggestionListener {
		public void onGetUserSuggestionChanged(int code);
	}
}
