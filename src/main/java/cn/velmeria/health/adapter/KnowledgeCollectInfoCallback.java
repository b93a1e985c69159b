package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.KnowledgeManager;

import java.util.ArrayList;

/**
 * A collected article that was not kept locally came from the server: it is kept locally and in
 * the adapter's cache, and its row is filled.
 */
class KnowledgeCollectInfoCallback implements KnowledgeManager.OnGetKnowledgeDetailInfo {
	private final KnowledgeCollectAdapter adapter;
	private final UserCollectionInfo data;
	private final KnowledgeCollectAdapter.ViewHolder holder;

	KnowledgeCollectInfoCallback(KnowledgeCollectAdapter adapter, UserCollectionInfo data, KnowledgeCollectAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.data = data;
		this.holder = holder;
	}

	@Override
	public void onResult(int ret, ArrayList<KnowledgeItemInfo> entities) {
		if (ret != 0 || entities == null || entities.isEmpty()) {
			return;
		}
		KnowledgeItemInfo info = entities.get(0);
		DBManager.getInstance().getHealthDBHelper().getDbKnowledgeCollection().insertKnowledge(info, data.getUserId());
		adapter.knowledgeCache.put(info.getId(), info);
		adapter.fillHolder(holder, info, data);
	}
}
