package cn.velmeria.health.manager;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The knowledge list answer (op 9001): on code 0 the total, the articles and the banners, else the
 * code (-1 when the server could not be reached) with null lists; delivered on the UI thread.
 */
class KnowledgeListCallbackAdapter implements HWPCallback {
	private final KnowledgeManager manager;
	private final KnowledgeManager.OnGetKnowledgeList callback;

	KnowledgeListCallbackAdapter(KnowledgeManager manager, KnowledgeManager.OnGetKnowledgeList callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onHWPCallback(JSONObject data) {
		final KnowledgeManager.KnowledgeListResult result = data == null ? null
				: JsonHelper.toObject(data, KnowledgeManager.KnowledgeListResult.class);
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (result == null) {
					callback.onResult(-1, 0, null, null);
				} else {
					callback.onResult(result.getCode(), result.total, result.list, result.banner);
				}
			}
		});
	}
}
