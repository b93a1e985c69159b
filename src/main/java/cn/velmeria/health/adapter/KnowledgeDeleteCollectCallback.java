package cn.velmeria.health.adapter;

import android.os.Message;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The article left the collection: it is no longer kept locally and the screens hear message 22
 * with its id (arg2 0: the row goes too).
 */
class KnowledgeDeleteCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final KnowledgeCollectAdapter adapter;
	private final KnowledgeItemInfo info;
	private final KnowledgeCollectAdapter.ViewHolder holder;

	KnowledgeDeleteCollectCallback(KnowledgeCollectAdapter adapter, KnowledgeItemInfo info, KnowledgeCollectAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret == 0) {
			DBManager.getInstance().getHealthDBHelper().getDbKnowledgeCollection().deleteKnowledge(info.getId(), PesLoginManager.getInstance().getUid());
			Message msg = Message.obtain();
			msg.what = 22;
			msg.arg1 = info.getId();
			msg.arg2 = 0;
			MessageSender.sendMessage(msg);
		}
	}
}
