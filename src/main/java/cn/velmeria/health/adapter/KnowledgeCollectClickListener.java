package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.KnowledgeItemInfo;

/**
 * The collect button of an article row in the collection: takes the collected article out.
 */
class KnowledgeCollectClickListener implements View.OnClickListener {
	private final KnowledgeCollectAdapter adapter;
	private final KnowledgeItemInfo info;
	private final KnowledgeCollectAdapter.ViewHolder holder;

	KnowledgeCollectClickListener(KnowledgeCollectAdapter adapter, KnowledgeItemInfo info, KnowledgeCollectAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (adapter.collectedIds != null && adapter.collectedIds.indexOfKey(info.getId()) >= 0) {
			adapter.removeCollect(holder, info);
		}
	}
}
