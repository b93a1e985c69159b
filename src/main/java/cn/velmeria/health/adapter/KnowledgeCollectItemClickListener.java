/*
 * Hands the adapter's context and the article's id to ShareBrowserUI.startActivity when the row is
 * clicked; the article item itself is not passed on.
 */
package cn.velmeria.health.adapter;

import android.view.View;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;

/**
 * An article row: opens the article.
 */
class KnowledgeCollectItemClickListener implements View.OnClickListener {
	private final KnowledgeCollectAdapter adapter;
	private final KnowledgeItemInfo info;

	KnowledgeCollectItemClickListener(KnowledgeCollectAdapter adapter, KnowledgeItemInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		// The int id is passed as its decimal string, so id 1234 opens as "1234".
		ShareBrowserUI.startActivity(adapter.getContext(), String.valueOf(info.getId()));
	}
}
