/*
 * Handles the server's reply to collecting a knowledge article. Nothing is reported to any
 * listener, unlike the doctor and drug callbacks, and a nonzero result ends the call with no
 * effect.
 */
package cn.velmeria.health.adapter;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The article was collected: it is kept locally and the screens hear message 21 with its id.
 */
class KnowledgeAddCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final KnowledgeCollectAdapter adapter;
	private final KnowledgeItemInfo info;
	private final KnowledgeCollectAdapter.ViewHolder holder;

	KnowledgeAddCollectCallback(KnowledgeCollectAdapter adapter, KnowledgeItemInfo info, KnowledgeCollectAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret == 0) {
			// The insert comes before the broadcast, so a receiver of message 21 can already find
			// the article stored under the uid signed in when the reply arrived.
			DBManager.getInstance().getHealthDBHelper().getDbKnowledgeCollection().insertKnowledge(info, PesLoginManager.getInstance().getUid());
			MessageSender.send(21, info.getId());
		}
	}
}
