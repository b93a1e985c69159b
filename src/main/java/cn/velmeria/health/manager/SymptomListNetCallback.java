package cn.velmeria.health.manager;

import cn.velmeria.health.entity.SymptomInfo;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's symptom list (op 1020): on code 0 the symptoms, ordered by index letter, replace
 * the local symptom table and the list's token is kept for the next request; the last symptom of
 * each letter carries the divider flag. The callback gets them on the UI thread as network data
 * (lastId 1); on failure it gets -1 and nulls.
 */
class SymptomListNetCallback implements HWPCallback {
	private final SymptomManager manager;
	private final SymptomManager.OnGetSymptomListCallbcak callback;

	SymptomListNetCallback(SymptomManager manager, SymptomManager.OnGetSymptomListCallbcak callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onHWPCallback(JSONObject data) {
		final int code = data == null ? -1 : data.optInt("code", -1);
		final ArrayList<SymptomInfo> list = new ArrayList<SymptomInfo>();
		final ArrayList<String> groups = new ArrayList<String>();
		if (code == 0) {
			JSONArray array = data.optJSONArray("list");
			long now = System.currentTimeMillis();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				SymptomInfo info = new SymptomInfo();
				info.setSymptomID(obj.optInt("symptom_id"));
				info.setIndexLetter(obj.optString("index_letter"));
				info.setAppSymptomName(obj.optString("app_name"));
				info.setNetSymptomName(obj.optString("net_name"));
				info.setInsertDt(now);
				list.add(info);
			}
			java.util.Collections.sort(list, new java.util.Comparator<SymptomInfo>() {
				@Override
				public int compare(SymptomInfo a, SymptomInfo b) {
					return a.getIndexLetter().compareTo(b.getIndexLetter());
				}
			});
			for (int i = 0; i < list.size(); i++) {
				groups.add(list.get(i).getIndexLetter());
				list.get(i).setDivider(i == list.size() - 1 || !list.get(i + 1).getIndexLetter().equals(list.get(i).getIndexLetter()));
			}
			if (list.size() > 0) {
				manager.healthDbHelper.getDbSymptomConfig().delSymptomInfos();
				manager.healthDbHelper.getDbSymptomConfig().addSymptomInfos(list);
			}
			HealthPreferences.setStringValue("symptom_list_token", data.optString("token", "0"));
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					if (code == 0) {
						callback.onGetSymptomListStateChanged(0, SymptomManager.DATA_TYPE_FROM_NET, groups, list);
					} else {
						callback.onGetSymptomListStateChanged(-1, SymptomManager.DATA_TYPE_FROM_NET, null, null);
					}
				}
			}
		});
	}
}
