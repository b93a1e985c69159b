package cn.velmeria.health.manager;

import cn.velmeria.health.entity.IVRInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's IVR (doctor phone audio) list (op 1021): on code 0 the entries with whether more
 * pages follow ("hasnext" 1) and the cursor of the page's last entry ("last_time", "last_id"),
 * which the list screens send back for the next page; otherwise the code (-1 when the server could
 * not be reached) and an empty list; delivered on the UI thread.
 */
class IVRListCallbackAdapter implements HWPCallback {
	private final IVRManager manager;
	private final IVRManager.OnGetIVRListCallback callback;

	IVRListCallbackAdapter(IVRManager manager, IVRManager.OnGetIVRListCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onHWPCallback(JSONObject data) {
		final int code = data == null ? -1 : data.optInt("code", -1);
		final int hasNext = data == null ? 0 : data.optInt("hasnext");
		final String lastTime = data == null ? "" : data.optString("last_time");
		final String lastId = data == null ? "" : data.optString("last_id");
		final ArrayList<IVRInfo> list = new ArrayList<IVRInfo>();
		JSONArray array = code == 0 ? data.optJSONArray("list") : null;
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			IVRInfo info = new IVRInfo();
			info.setId(obj.optInt("id"));
			info.setDoctorName(obj.optString("doctor_name"));
			info.setDoctorDepartment(obj.optString("doctor_department"));
			info.setFileTitle(obj.optString("file_title"));
			info.setFileDesc(obj.optString("file_desc"));
			info.setFileName(obj.optString("file_name"));
			info.setPictureName(obj.optString("picture_name"));
			info.setFileDuration((float) obj.optDouble("file_duration", 0));
			info.setIsRecommend(obj.optInt("is_recommend"));
			info.setRecommendBeginDt(obj.optLong("recommend_begin_dt"));
			info.setRecommendEndDt(obj.optLong("recommend_end_dt"));
			info.setIsDelete(obj.optInt("is_delete"));
			info.setUpdDt(obj.optString("upd_dt"));
			list.add(info);
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onGetIVRListStateChanged(code, hasNext, lastTime, lastId, list);
				}
			}
		});
	}
}
