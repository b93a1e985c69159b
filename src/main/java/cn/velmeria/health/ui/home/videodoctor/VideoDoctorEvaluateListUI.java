/*
 * Shows a paged list of evaluation comments for one doctor, with pull-to-refresh and load-more.
 * onCreate injects views, binds listeners, then initData reads the doctor detail and an optional
 * insert time from the intent and sets up the adapter before starting a refresh. Both listeners
 * call loadEvaluates, which requests 15 comments per page. On success it records the page,
 * replaces or extends commentList, and scrolls once to the comment whose insert time matches.
 * Load-more stays enabled only while the adapter holds fewer items than the doctor's comment
 * total.
 */
package cn.velmeria.health.ui.home.videodoctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.doctor.CommentInfo;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.manager.av.doctor.GZDoctorEvaluateRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.VideoDocEvaluateListAdapter;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

public class VideoDoctorEvaluateListUI extends BaseActivity {

	private static final String DOC_DETAIL_KEY = "doc_detail";
	private static final String POSITION_KEY = "position";
	@FindViewById(R.id.activity_video_doctor_evaluate_list_actionbar)
	private HActionBar actionBar;
	@FindViewById(R.id.activity_video_doctor_evaluate_list)
	private PullRefreshView refreshView;

	private VideoDocEvaluateListAdapter adapter;
	private List<CommentInfo> commentList;
	private GZDoctorDetail doctorDetail;
	/**
	 * This is the last page loaded successfully; it changes only on a successful result, so a
	 * failed load-more retries the same next page.
	 */
	private int pageIndex = 1;

	/**
	 * This holds the insert time of the comment to scroll to; 0 means no scroll, and it is reset
	 * to 0 after the first successful load.
	 */
	private long position;

	public static void startActivity(Context context, GZDoctorDetail detail) {
		Intent intent = new Intent(context, VideoDoctorEvaluateListUI.class);
		intent.putExtra(DOC_DETAIL_KEY, detail);
		context.startActivity(intent);
	}

	public static void startActivity(Context context, GZDoctorDetail detail, long position) {
		Intent intent = new Intent(context, VideoDoctorEvaluateListUI.class);
		intent.putExtra(DOC_DETAIL_KEY, detail);
		intent.putExtra(POSITION_KEY, position);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_doctor_evaluate_list_ui);
		ViewInjecter.inject(this);
		// bindListeners runs before initData so the refresh listener is already in place when
		// initData starts the refresh.
		bindListeners();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		doctorDetail = (GZDoctorDetail) intent.getSerializableExtra(DOC_DETAIL_KEY);
		// The one-argument startActivity sets no position, so it defaults to 0 and no scroll
		// happens.
		position = intent.getLongExtra(POSITION_KEY, 0);
		// Returning here leaves the adapter and commentList unset, so no load must run after this.
		if (doctorDetail == null) {
			showToast(getString(R.string.service_get_evaluate_error));
			finish();
			return;
		}
		actionBar.setTitleText(
				getString(R.string.video_doctor_evaluate_list_title, doctorDetail.getCommentEntity().getCommentTotal()));
		commentList = new ArrayList<>();
		adapter = new VideoDocEvaluateListAdapter(getContext());
		adapter.setOnEvaluateClickListener(null);
		refreshView.setAdapter(adapter);
		refreshView.setLoadMoreEnable(true);
		refreshView.setPullRefreshEnable(true);
		refreshView.startPullRefresh();
	}

	private void bindListeners() {
		actionBar.setOnActionBarClickListener(actionBarClickListener);
		refreshView.setOnLoadMoreListener(loadMoreListener);
		refreshView.setOnPullRefreshListener(pullRefreshListener);
	}

	private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

		@Override
		public void onLoadMore(PullRefreshView view) {
			// Asks for the page after the last one loaded, e.g. with pageIndex 2 it requests page
			// 3.
			loadEvaluates(false, pageIndex + 1);
		}
	};

	private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {

		@Override
		public void onPullDownRefresh(PullRefreshView view) {
			// A refresh always restarts at page 1, and on success the list is cleared before the
			// new items are added.
			loadEvaluates(true, 1);
		}
	};

	private HActionBar.OnActionBarClickListener actionBarClickListener = new HActionBar.OnActionBarClickListener() {
		@Override
		public boolean onActionBarClickListener(int id) {
			if (id == HActionBar.FUNCTION_BACK) {
				finish();
			}
			// Returns false for every id, the back action included.
			return false;
		}
	};

	private void loadEvaluates(final boolean refresh, final int pageIndex) {
		new GZDoctorEvaluateRequester(doctorDetail.getDocId(), 15, pageIndex, new OnResultListener<List<CommentInfo>>() {
			@Override
			public void onResult(int resultCode, List<CommentInfo> list) {
				handleEvaluateResult(resultCode, list);
			}

			public void handleEvaluateResult(int resultCode, List<CommentInfo> list) {
				if (resultCode == 0) {
					// The parameter shadows the field, so the qualified name is needed to store
					// the loaded page.
					VideoDoctorEvaluateListUI.this.pageIndex = pageIndex;
					if (refresh) {
						commentList.clear();
					}
					if (list != null) {
						commentList.addAll(list);
					}
					adapter.changeItems(commentList);
					if (position != 0) {
						// Find the comment whose insert time matches the requested one, then scroll to it once
						int index = 0;
						for (int i = 0; i < commentList.size(); i++) {
							long pos = 0;
							if (list != null) {
								pos = list.get(i).getInsertDt();
							}
							if (position == pos) {
								index = i;
								break;
							}
						}
						// The position is cleared before scrolling so that later pages do not
						// scroll again; with no match, index stays 0 and scrollToPosition does
						// nothing.
						position = 0;
						scrollToPosition(index);
					}
					// Example: with a comment total of 40 and a page size of 15, after pages 1–3
					// the adapter holds 40, so load-more is turned off.
					if (adapter.getCount() >= doctorDetail.getCommentEntity().getCommentTotal()) {
						refreshView.setLoadMoreEnable(false);
					} else {
						refreshView.setLoadMoreEnable(true);
					}
				} else {
					refreshView.setLoadMoreEnable(false);
					refreshView.stopPullRefresh();
					showToast(getString(R.string.net_nonet_tip));
				}
				// This stops whichever indicator started the request: refresh for page 1,
				// load-more otherwise.
				if (refresh) {
					refreshView.stopPullRefresh();
				} else {
					refreshView.stopLoadMore();
				}
			}
		}).execute();
	}

	private void scrollToPosition(final int index) {
		// Index 0 covers both a match on the first item and no match, and in either case no scroll
		// is posted.
		if (index != 0) {
			refreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.smoothScrollToPosition(index);
				}
			}, 100);
		}
	}
}
