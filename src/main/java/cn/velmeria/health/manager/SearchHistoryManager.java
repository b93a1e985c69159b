/*
 * Stores three separate search-history lists in HealthPreferences as JSON array strings, one
 * preference key per type code 1, 2 or 3. addSearchHistory replaces the whole stored list for a
 * type with the list it is given. getSearchHistory reads it back into a new list. A type outside 1
 * to 3 writes nothing and reads back an empty list.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.preference.HealthPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistoryManager {
	private static volatile SearchHistoryManager instance;
	
	public static SearchHistoryManager getInstance(){
		if (instance == null) {
			synchronized (SearchHistoryManager.class) {
				if (instance == null) {
					instance = new SearchHistoryManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 增加搜索历史记录
	 * @param type 1:根据科室-推荐医生, 2:智能问诊, 3:在线购药
	 */
	public void addSearchHistory(int type, ArrayList<String> searchKeyword){
		// An empty list stores "" rather than "[]", which getSearchHistory treats as no history.
		if(searchKeyword.size() == 0){
			if(type == 3){
				HealthPreferences.setStringValue("search_history_search_medicine", "");
			}else if (type == 1) {
				HealthPreferences.setStringValue("search_history_find_doctor", "");
			}else if (type == 2) {
				HealthPreferences.setStringValue("search_history_ask_question", "");
			}
			return;
		}
		try {
			// The whole list is rebuilt and overwrites the stored value; nothing is appended to
			// the old history.
			JSONArray jsonarray = new JSONArray();
			for (int i = 0; i < searchKeyword.size(); i++) {
				String key = searchKeyword.get(i);
				jsonarray.put(key);
			}
			if(type == 3){
				HealthPreferences.setStringValue("search_history_search_medicine", jsonarray.toString());
			}else if (type == 1) {
				HealthPreferences.setStringValue("search_history_find_doctor", jsonarray.toString());
			}else if (type == 2) {
				HealthPreferences.setStringValue("search_history_ask_question", jsonarray.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取搜索历史记录
	 * @param type 1:根据科室-推荐医生, 2:智能问诊, 3:在线购药
	 */
	public ArrayList<String> getSearchHistory(int type){
		ArrayList<String> historyList = new ArrayList<String>();
		String json = "";
		if(type == 3){
			json = HealthPreferences.getStringValue("search_history_search_medicine", "");
		}else if (type == 1) {
			json = HealthPreferences.getStringValue("search_history_find_doctor", "");
		}else if (type == 2) {
			json = HealthPreferences.getStringValue("search_history_ask_question", "");
		}
		// "" is the default for a key never written, so an unset key and a cleared one both give
		// an empty list.
		if(!"".equals(json)){
			try {
				JSONArray jsonarray = new JSONArray(json);
				for (int i = 0; i < jsonarray.length(); i++) {
					historyList.add(jsonarray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return historyList;
	}

}
