/*
 * Shows the user's inquiries in a pull-to-refresh list that opens with the cached copy stored
 * under key_inquiry_list and then starts a refresh. A refresh requests page 1 and load-more
 * requests the page after currentPage, 10 items per page. Each request runs through a
 * GetInquiryInfoList task whose InquiryListCallback is told which of the two it was.
 * updateEmptyTip shows or hides the no-records text based on the adapter's current items.
 */
package cn.velmeria.health.ui.inquiry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.InquiryListItemAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.InquiryInfo;
import cn.velmeria.health.manager.registration.GetInquiryInfoList;

public class InquiryListUI extends BaseActivity implements OnLoadMoreListener, OnPullRefreshListener {

	PullRefreshView listView;
	InquiryListItemAdapter adapter;

	private TextView emptyTipText;

	private int pageSize = 10;
	/**
	 * Base for the next load-more page; this class only reads it.
	 */
	int currentPage = 1;

	public static void startActivity(Context context) {
		Intent in = new Intent();
		in.setClass(context, InquiryListUI.class);
		context.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inquiry_list);
		bindViews();
		initAdapter();
		bindListeners();
		listView.startPullRefresh();
	}

	private void bindViews() {
		listView = (PullRefreshView) findView(R.id.inquiry_list);
		emptyTipText = (TextView) findView(R.id.no_inquiry_record);
	}

	private void initAdapter() {
		adapter = new InquiryListItemAdapter(getContext());
		// The cached list is shown at once, before any network result.
		adapter.changeItems(getCacheManager().getList("key_inquiry_list", InquiryInfo.class));
		listView.setAdapter(adapter);
	}

	private void bindListeners() {
		listView.setOnLoadMoreListener(this);
		// Load-more starts disabled, and nothing in this class enables it.
		listView.setLoadMoreEnable(false);
		listView.setOnPullRefreshListener(this);

		listView.setOnItemClickListener(new InquiryItemClickListener(this));

	}

	@Override
	public void onLoadMore(PullRefreshView listView) {
		loadInquiryList(false);
	}

	@Override
	public void onPullDownRefresh(PullRefreshView listView) {
		loadInquiryList(true);
	}

	private void loadInquiryList(boolean isRefresh) {
		// With currentPage 3, load-more asks for page 4; a refresh always asks for page 1.
		int index = isRefresh ? 1 : currentPage + 1;
		GetInquiryInfoList task = new GetInquiryInfoList(new InquiryListCallback(this, isRefresh), index, pageSize);
		task.execute();
	}

	/**
	 * Shows the tip when the adapter's list is null or empty and hides it otherwise; the
	 * visibility checks skip setting a state that is already in place.
	 */
	final void updateEmptyTip() {
		if (adapter.getItems() == null || adapter.getItems().size() == 0) {
			if (emptyTipText.getVisibility() == View.GONE) {
				emptyTipText.setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyTipText.getVisibility() == View.VISIBLE) {
				emptyTipText.setVisibility(View.GONE);
			}
		}
	}

}
