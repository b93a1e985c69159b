package cn.velmeria.health.ui.inquiry;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.InquiryInfo;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's video inquiries: a refresh replaces the list (and the cached copy), a
 * further page is added and becomes the current page; load-more stays on while fewer than the
 * total are shown. A failure is shown and leaves the list as it was.
 */
class InquiryListCallback implements OnResultListener<ListData<InquiryInfo>> {
	private final InquiryListUI ui;
	private final boolean isRefresh;

	InquiryListCallback(InquiryListUI ui, boolean isRefresh) {
		this.ui = ui;
		this.isRefresh = isRefresh;
	}

	@Override
	public void onResult(int code, ListData<InquiryInfo> data) {
		if (isRefresh) {
			ui.listView.stopPullRefresh();
		} else {
			ui.listView.stopLoadMore();
		}
		if (code != 0 || data == null) {
			ui.showToast(R.string.net_error);
			ui.updateEmptyTip();
			return;
		}
		List<InquiryInfo> items = new ArrayList<InquiryInfo>();
		if (isRefresh) {
			ui.currentPage = 1;
			ui.getCacheManager().putList("key_inquiry_list", data.getDatas());
		} else {
			items.addAll(ui.adapter.getItems());
			ui.currentPage++;
		}
		items.addAll(data.getDatas());
		ui.adapter.changeItems(items);
		ui.listView.setLoadMoreEnable(items.size() < data.getTotal());
		ui.updateEmptyTip();
	}
}
