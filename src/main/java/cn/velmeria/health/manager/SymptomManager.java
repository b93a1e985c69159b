/*
 * Singleton that loads the symptom list, either from the local database through SymptomListDbTask
 * or from the network through HWPDrugsManager.getSymptomList. Both paths report to
 * OnGetSymptomListCallbcak, and the datatype argument holds DATA_TYPE_FROM_DB or
 * DATA_TYPE_FROM_NET. The network path sends a token kept in preferences, and its reply goes to
 * SymptomListNetCallback, which is given this manager.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.SymptomInfo;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.hwp.manager.HWPDrugsManager;

import java.util.ArrayList;

public class SymptomManager {
	private final String TAG = SymptomManager.class.getSimpleName();
	
	public static final int DATA_TYPE_FROM_DB = 0;
	public static final int DATA_TYPE_FROM_NET = 1;
	
	private static volatile SymptomManager instance;
	
	HealthDBHelper healthDbHelper;
	
	public static SymptomManager getInstance(){
		if (instance == null) {
			synchronized (SymptomManager.class) {
				if (instance == null) {
					instance = new SymptomManager();
				}
			}
			
		}
		return instance;
	}

	private SymptomManager(){
		// The database helper is fetched once, when the singleton is built, and kept for its
		// lifetime.
		healthDbHelper = DBManager.getInstance().getHealthDBHelper();
	}
	/**
	 * 从数据库获取症状列表
	 */
	public void getSymptomListFromDB(OnGetSymptomListCallbcak callbcak){
		new SymptomListDbTask(this, callbcak).execute();
	}
	/**
	 * 从网络获取症状列表
	 */
	public void getSymptomList(String regular_name, OnGetSymptomListCallbcak callbcak){
		// The token defaults to "0" when none has been stored under "symptom_list_token".
		String token = HealthPreferences.getStringValue("symptom_list_token", "0");
		HWPDrugsManager.getSymptomList(regular_name,token, new SymptomListNetCallback(this, callbcak));
	}
	/**
	 * 获取症状列表回调
	 */
	public interface OnGetSymptomListCallbcak{
		/**
		 * @param code result code
		 * @param datatype 0:local data 1: net data
		 * @param symptomes symptom names
		 * @param symptomInfos symptom detail
		 */
		public void onGetSymptomListStateChanged(int code, int datatype, ArrayList<String> symptomes, ArrayList<SymptomInfo> symptomInfos);
	}
}
