/*
 * Loads the user's question list either through a local loader or through
 * HWPUserQuestionListManager, and converts the server's JSON list into QuestionInfo entries. The
 * network request passes a device id and an index together with a callback wrapper that also
 * receives this manager. Callers get results only through OnGetUserQuestionCallback. One shared
 * instance is created lazily by getInstances.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.QuestionInfo;
import cn.velmeria.hwp.manager.HWPUserQuestionListManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserQuestionListManager {

	private final String logTag = UserQuestionListManager.class.getSimpleName();

	public static UserQuestionListManager mManager;

	/**
	 * Double-checked lazy creation: only the first caller that finds the field null inside the
	 * lock builds the instance.
	 */
	public static UserQuestionListManager getInstances() {
		if (mManager == null) {
			synchronized (UserQuestionListManager.class) {
				if (mManager == null) {
					mManager = new UserQuestionListManager();
				}
			}
		}
		return mManager;
	}

	public void getUserQuestionFromDb(OnGetUserQuestionCallback callback) {
		new UserQuestionDbLoader(this, callback).execute();
	}

	public void getUserQuestionFromNet(String device_id, int index, OnGetUserQuestionCallback callback) {
		HWPUserQuestionListManager.getUserQuestionLists(device_id, index,
				new UserQuestionNetCallback(this, callback));
	}

	/**
	 * Returns null only when retObj is null. Otherwise the list is created before parsing, so a
	 * missing list key, where getJSONArray throws, gives an empty list. Fields are read with opt
	 * calls, so absent values become an empty string or 0: an entry holding only ask_id 7 is still
	 * added with tid 7 and the other fields blank. A non-object element makes obj null and stops
	 * the loop, and earlier entries are kept.
	 */
	final ArrayList<QuestionInfo> parseQuestionList(JSONObject retObj) {
		ArrayList<QuestionInfo> returnList = null;
		if (retObj != null) {
			try {

				returnList = new ArrayList<QuestionInfo>();
				JSONArray list = retObj.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					QuestionInfo info = new QuestionInfo();
					JSONObject obj = list.optJSONObject(i);
					info.setDate(obj.optString("ask_dt"));
					info.setDesc(obj.optString("ask_desc"));
					info.setIsDelete(obj.optInt("is_delete"));
					info.setAskType(obj.optInt("ask_type"));
					info.setTid(obj.optInt("ask_id"));
					info.setUserId(obj.optInt("user_id"));
					info.setUserName(obj.optString("user_name"));
					returnList.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnList;
	}

	public interface OnGetUserQuestionCallback {
		public void onGetUserQuestionStateChnaged(int ret, int innerType, ArrayList<QuestionInfo> ress);
	}
}
