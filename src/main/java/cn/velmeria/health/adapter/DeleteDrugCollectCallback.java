package cn.velmeria.health.adapter;

import android.os.Message;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.manager.OnCollectListener;
import cn.velmeria.health.manager.UserCollectionManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The drug left the collection: the screens hear message 12 with the drug's id (arg2 0: the row
 * goes too), the listener hears "cancelled" (or "failed").
 */
class DeleteDrugCollectCallback implements UserCollectionManager.OnCollectCallback {
	private final UserCollectionDrugAdapter adapter;
	private final DrugInfo info;
	private final UserCollectionDrugAdapter.ViewHolder holder;

	DeleteDrugCollectCallback(UserCollectionDrugAdapter adapter, DrugInfo info, UserCollectionDrugAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}

	@Override
	public void onCollectStateChanged(int ret) {
		if (ret == 0) {
			Message msg = Message.obtain();
			msg.what = 12;
			msg.arg1 = info.getId();
			msg.arg2 = 0;
			MessageSender.sendMessage(msg);
			if (adapter.listener != null) {
				adapter.listener.OnCollectChange(OnCollectListener.COLLECT_CANCLE_COLLECTION);
			}
		} else if (adapter.listener != null) {
			adapter.listener.OnCollectChange(OnCollectListener.COLLECT_COLLECTION_FAILD);
		}
	}
}
