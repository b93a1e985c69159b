/*
 * Singleton for the user experience report. getUserExperienceReport loads the report through a
 * task given a load type, LOAD_FROM_DB or LOAD_FROM_NET. Questionnaire answers are submitted
 * through SubmitAndGetUserExperienceReportMgr, and the answer goes to ExperienceReportNetCallback,
 * built on this manager. parseExperienceReport turns a server answer into a
 * UserExperienceReportInfo for the tasks and callbacks in the same package. The caller's callback
 * receives the source, a result code and the parsed info.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.UserExperienceReportInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.hwp.manager.SubmitAndGetUserExperienceReportMgr;

import org.json.JSONObject;

public class SubmitAndGetUserExperienceReportManager {
	private final String TAG = SubmitAndGetUserExperienceReportManager.class.getSimpleName();
	public static final int LOAD_FROM_DB = 1;
	public static final int LOAD_FROM_NET = 2;

	public static  SubmitAndGetUserExperienceReportManager mManager= null;
	
	public static SubmitAndGetUserExperienceReportManager getInstances(){
		if (mManager == null) {
			synchronized (SubmitAndGetUserExperienceReportManager.class) {
				if(mManager == null){
					mManager = new SubmitAndGetUserExperienceReportManager();
				}
			}
			
		}
		
		return mManager;
	}
	
	/**
	 * 获取用户的体验报告
	 */
	public void getUserExperienceReport(int loadType, OnSubmitAndGetUserExperienceReportCallBack getUserVIPInfoCallBack){
		// loadType is passed through to the task as it is; this method does not check it.
		new UserExperienceReportTask(this, loadType, getUserVIPInfoCallBack).execute();
	}
	public void getSubmitAndGetUserExperienceReportFromNet(String is_Smoker, String is_Ill, String draking_num, 
			String drink_num, String otc_drug_num, String advanced_drug_num, String daily_step_num, String sleep_state, String ps_name,
			OnSubmitAndGetUserExperienceReportCallBack getUserVIPInfoCallBack){
		// All answers are forwarded as strings in this fixed order; the callback wrapper keeps
		// this manager so the answer can be parsed.
		SubmitAndGetUserExperienceReportMgr.SubmitAndGetUserExperienceReport(is_Smoker,
				is_Ill,
				draking_num,
				drink_num,
				otc_drug_num,
				advanced_drug_num,
				daily_step_num,
				sleep_state,
				ps_name,
				new ExperienceReportNetCallback(this, getUserVIPInfoCallBack));
	}
	
	/**
	 * 解析体验报告信息
	 * @param object
	 */
	final UserExperienceReportInfo parseExperienceReport(JSONObject object){
		// There are three outcomes. A null object returns an empty info, not null. A code of 0
		// returns a filled info. Any other code, including a missing one read as -1, returns null.
		UserExperienceReportInfo userExperienceReportInfo = new UserExperienceReportInfo();
		try {
			if(object != null){
				int code = object.optInt("code",-1);
				if (code == 0) {
					// The user id is taken from the current login, not from the answer.
					userExperienceReportInfo.setUserID(PesLoginManager.getInstance().getUid());
					userExperienceReportInfo.setUserAddress(object.optString("address",""));
					userExperienceReportInfo.setUserPhone(object.optString("user_phone",""));
					userExperienceReportInfo.setUserName(object.optString("user_name",""));
					userExperienceReportInfo.setUserZipCode(object.optString("zip_code",""));
					userExperienceReportInfo.setUserEmail(object.optString("e_mail",""));
					// A missing is_authorize counts as 0; missing strings become "".
					userExperienceReportInfo.setUserIsAuthorize(object.optInt("is_authorize",0));
				}else{
					userExperienceReportInfo = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userExperienceReportInfo;
	}
	
	public interface OnSubmitAndGetUserExperienceReportCallBack {
		public void onSubmitAndGetUserExperienceReportChange(int getDataFrom, int code, UserExperienceReportInfo userExperienceReportInfo);
	}
}
