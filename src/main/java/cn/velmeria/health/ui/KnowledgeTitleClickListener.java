package cn.velmeria.health.ui;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a knowledge title turns the pager to that title's list. */
class KnowledgeTitleClickListener implements AdapterView.OnItemClickListener {
	private final KnowledgeDetailUI ui;

	KnowledgeTitleClickListener(KnowledgeDetailUI ui) {
		this.ui = ui;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ui.viewPager.setCurrentItem(position);
	}
}
