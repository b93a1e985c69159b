/*
 * Shows a paged list of events with the newest page at the bottom, growing upward as older pages
 * are loaded. setupAdapter shows the cached list under "key_events_list" at once and then fetches
 * page 1; a pull-down at the top, started automatically by the scroll listener, fetches the next
 * page and puts it above the current items. Pull refresh stays enabled only while fewer items are
 * loaded than the server total. Tapping an item opens EventBrowserUI, back returns to TabHostAct,
 * and the unread count for item 302 is reset to 0 on both create and destroy.
 */
package cn.velmeria.health.ui.mine.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.events.EventsInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.mine.events.GetEventListRequester;
import cn.velmeria.health.manager.mine.redpoint.RedPointManager;
import cn.velmeria.health.manager.msg.list.MsgItemManager;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.EventsListAdapter;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class EventListUI extends BaseActivity implements OnPullRefreshListener {

	@FindViewById(R.id.events_list_title)
	private HActionBar titleBar;
	@FindViewById(R.id.events_list_list)
	private PullRefreshView listView;
	@FindViewById(R.id.events_list_empty)
	private TextView emptyView;
	@FindViewById(R.id.events_list_net_error)
	private TextView netErrorView;

	private EventsListAdapter adapter;
	private List<EventsInfo> events = new ArrayList<EventsInfo>();

	/**
	 * Holds 1 after a refresh, goes up by one for each older page requested, and goes back down by
	 * one when that request fails.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_list);
		ViewInjecter.inject(this);
		setupAdapter();
		bindListeners();
		getManager(MsgItemManager.class).updateMsgNoticationItemUnReadCount(302, 0);

	}

	@Override
	public void finish() {
		super.finish();
		getManager(RedPointManager.class).setRedPointValue("key_active", "false");
	}

	private void bindListeners() {
		listView.setOnPullRefreshListener(this);
		// Kept off until a response reports more items than are loaded.
		listView.setPullRefreshEnable(false);
		titleBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
			@Override
			public boolean onActionBarClickListener(int function) {
				// Only the back action is handled here, and it returns false; every other action
				// returns true.
				if (function == HActionBar.FUNCTION_BACK) {
					gotoMain();
					return false;
				}
				return true;
			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is the idle state. While scrolling with the last item visible,
				// ALWAYS_SCROLL keeps the list at the bottom; for example, with 10 items and last
				// visible position 9 it switches, with position 7 it stays NORMAL.
				if (scrollState == 0) {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				} else {
					if (((adapter.getCount() - 1) == listView.getLastVisiblePosition())) {
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					} else {

						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				View firstChild = view.getChildAt(0);

				if (firstChild != null) {
					// Reaching the very top (first position 0, top edge at 0) starts a pull
					// refresh by itself, but only when it is enabled and none is running.
					if (firstChild.getTop() == 0.0f && firstVisibleItem == 0 && listView.isEnablePullRefresh() && !listView.isRefreshing()) {
						listView.startPullRefresh();
					}
				}

			}
		});
	}

	/**
	 * 点击返回，回到主页
	 */
	public void gotoMain() {
		Intent intent = new Intent(getApplication(), TabHostAct.class);
		// CLEAR_TOP clears activities above any TabHostAct already in the task, and KEY_INDEX 2 is
		// passed to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("KEY_INDEX", 2);
		startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		// super is not called, so this press opens TabHostAct and does not finish the activity.
		gotoMain();

	}

	private void loadEvents(final boolean refresh) {
		// With no network the method returns before currentPage changes.
		if (handleNoNetwork(refresh))
			return;

		// For example, a refresh sets page 1, two pull-downs request pages 2 and 3, and a failure
		// on page 3 sets it back to 2.
		if (refresh)
			currentPage = 1;
		else
			currentPage++;
		// Requests 10 items per page for currentPage.
		new GetEventListRequester(new OnResultListener<ListData<EventsInfo>>() {

			@Override
			public void onResult(int resultCode, ListData<EventsInfo> eventsInfoList) {
				if (getActivity() == null)
					return;

				if (resultCode == 0) {
					// Only the load-older path started a pull refresh, so only it is stopped here.
					if (!refresh)
						listView.stopPullRefresh();

					final int total = eventsInfoList.getTotal();

					if (refresh) {
						// A refresh replaces the whole list, caches it for the next start and
						// scrolls to the last item.
						events = eventsInfoList.getDatas();
						getCacheManager().putList("key_events_list", events);
						adapter.changeItems(events);
						listView.setSelection(adapter.getCount() - 1);
					} else {
						// Older items go in at index 0; for example, 10 new items give selection
						// 11, keeping the previously top item near the top of the view.
						adapter.getItems().addAll(0, eventsInfoList.getDatas());
						adapter.notifyDataSetChanged();
						listView.setSelection(eventsInfoList.getDatas().size() + 1);
					}

					if (adapter.getItems().size() == 0)
						emptyView.setVisibility(View.VISIBLE);
					else
						emptyView.setVisibility(View.GONE);

					// For example, with a total of 25 this stays enabled after pages 1 and 2 (20
					// items) and turns off once page 3 brings the count to 25.
					if (adapter.getItems() != null && adapter.getItems().size() < total)
						listView.setPullRefreshEnable(true);
					else
						listView.setPullRefreshEnable(false);

				} else {
					if (!refresh) {
						currentPage--;
						listView.stopPullRefresh();
					}
					showToast(R.string.net_error);
				}
			}

		}, 10, currentPage).execute();
	}

	/**
	 * Returns true when there is no network. The error view is shown only when the list is empty;
	 * a load-older call stops the pull refresh, while a refresh calls stopLoadMore.
	 */
	private boolean handleNoNetwork(boolean refresh) {
		if (!NetworkManager.hasNet()) {
			if (adapter.getCount() != 0) {
				netErrorView.setVisibility(View.GONE);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
			}
			if (!refresh) {
				listView.stopPullRefresh();
			} else {
				listView.stopLoadMore();
			}
			showToast(R.string.request_failed);
			return true;
		} else {
			netErrorView.setVisibility(View.GONE);
			return false;

		}
	}

	private void setupAdapter() {
		adapter = new EventsListAdapter(getContext(), itemClickListener);
		listView.setAdapter(adapter);

		// The cached list is shown before the network result, and loadEvents(true) then replaces
		// it.
		adapter.changeItems(getCacheManager().<EventsInfo> getList("key_events_list", EventsInfo.class));
		listView.setSelection(adapter.getCount() - 1);

		loadEvents(true);
	}

	@Override
	public void onPullDownRefresh(PullRefreshView view) {
		loadEvents(false);
	}

	/**
	 * Set up during construction, so it is already assigned when onCreate calls setupAdapter.
	 */
	private EventsListAdapter.OnEventItemClickListener itemClickListener = new EventsListAdapter.OnEventItemClickListener() {
		@Override
		public void onEventItemClick(EventsInfo eventsInfo, int position) {
			EventBrowserUI.startActivity(getContext(), eventsInfo.getId());
			// Sends a click count of type 4 with the tapped event's id.
			CommonUtils.sendClickCount(4, String.valueOf(eventsInfo.getId()));
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getManager(MsgItemManager.class).updateMsgNoticationItemUnReadCount(302, 0);

	}

}
