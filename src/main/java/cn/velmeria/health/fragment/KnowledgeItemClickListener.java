package cn.velmeria.health.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velmeria.health.entity.KnowledgeItemInfo;
import cn.velmeria.health.ui.common.webview.ShareBrowserUI;

/**
 * A tap on a row of the knowledge list opens that article; the banner header and the footer rows
 * open nothing.
 */
class KnowledgeItemClickListener implements AdapterView.OnItemClickListener {
	private final KnowledgeItemListView fragment;

	KnowledgeItemClickListener(KnowledgeItemListView fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (index < 0 || index >= fragment.itemAdapter.getCount()) {
			return;
		}
		KnowledgeItemInfo info = fragment.itemAdapter.getItem(index);
		// The program's browser loads the article (and its collect state) by id.
		ShareBrowserUI.startActivity(fragment.getActivity(), String.valueOf(info.getId()));
	}
}
