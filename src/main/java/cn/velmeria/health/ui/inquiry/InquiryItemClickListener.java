package cn.velmeria.health.ui.inquiry;

import android.view.View;
import android.widget.AdapterView;

import cn.velmeria.health.entity.InquiryInfo;

/**
 * A row of the inquiry list opens that inquiry's detail; the list's header rows are skipped.
 */
class InquiryItemClickListener implements AdapterView.OnItemClickListener {
	private final InquiryListUI ui;

	InquiryItemClickListener(InquiryListUI ui) {
		this.ui = ui;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - ui.listView.getHeaderViewsCount();
		if (index < 0 || index >= ui.adapter.getCount()) {
			return;
		}
		InquiryDetailUI.startActivity(ui, (InquiryInfo) ui.adapter.getItem(index));
	}
}
