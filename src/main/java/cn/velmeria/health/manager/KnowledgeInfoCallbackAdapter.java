package cn.velmeria.health.manager;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The knowledge detail answer (op 9004) for one article id: on code 0 the article (its "list", or
 * the answer itself when it has none) with the asked id, else the code (-1 when the server could
 * not be reached) and an empty list; delivered on the UI thread.
 */
class KnowledgeInfoCallbackAdapter implements HWPCallback {
	private final KnowledgeManager manager;
	private final int knowledgeId;
	private final KnowledgeManager.OnGetKnowledgeDetailInfo callback;

	KnowledgeInfoCallbackAdapter(KnowledgeManager manager, int knowledgeId, KnowledgeManager.OnGetKnowledgeDetailInfo callback) {
		this.manager = manager;
		this.knowledgeId = knowledgeId;
		this.callback = callback;
	}

	@Override
	public void onHWPCallback(JSONObject data) {
		final int code = data == null ? -1 : data.optInt("code", -1);
		final ArrayList<KnowledgeItemInfo> list = new ArrayList<KnowledgeItemInfo>();
		if (code == 0) {
			if (data.optJSONArray("list") != null) {
				list.addAll(JsonHelper.toList(data.optJSONArray("list"), KnowledgeItemInfo.class));
			} else {
				KnowledgeItemInfo info = JsonHelper.toObject(data, KnowledgeItemInfo.class);
				if (info != null) {
					info.setId(knowledgeId);
					list.add(info);
				}
			}
		}
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResult(code, list);
				}
			}
		});
	}
}
