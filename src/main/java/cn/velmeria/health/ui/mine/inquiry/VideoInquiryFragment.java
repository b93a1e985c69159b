/*
 * Each load asks GetVideoInquiryListRequester for one page and rebuilds the adapter's list in the
 * callback. A refresh replaces the list with page 1, and a load-more appends the next page. The
 * page counter moves only when a load succeeds, and load-more stays on only while the last page
 * came back full. Pull-down and load-more both go through the same load method, so the two paths
 * share one page counter.
 */
package cn.velmeria.health.ui.mine.inquiry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.listView.OnLoadMoreListener;
import cn.velmeria.health.customView.listView.OnPullRefreshListener;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.inquiry.VideoInquiryDetailInfo;
import cn.velmeria.health.manager.av.inquiry.GetVideoInquiryListRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.adapter.VideoInquiryRecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the inquiry records screen: the user's video and audio inquiries, ten a page, refreshed by
 * pulling down and extended by loading more; an empty list shows the empty text.
 */
public class VideoInquiryFragment extends BaseFragment implements OnPullRefreshListener, OnLoadMoreListener {
    /**
     * A page with fewer items than this turns load-more off.
     */
    private static final int PAGE_SIZE = 10;

    private PullRefreshView listView;
    private TextView emptyView;
    private VideoInquiryRecordAdapter adapter;
    /**
     * The number of the last page that loaded successfully; a load-more asks for page + 1.
     */
    private int page;

    public static VideoInquiryFragment newInstance() {
        return new VideoInquiryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inquiry_record_list, container, false);
        listView = (PullRefreshView) view.findViewById(R.id.inquiry_record_list);
        emptyView = (TextView) view.findViewById(R.id.inquiry_record_empty);
        adapter = new VideoInquiryRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnPullRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        // Load-more stays off until a first page comes back full, so it can't run before page has
        // been set.
        listView.setLoadMoreEnable(false);
        load(true);
        return view;
    }

    @Override
    public void onPullDownRefresh(PullRefreshView view) {
        load(true);
    }

    @Override
    public void onLoadMore(PullRefreshView view) {
        load(false);
    }

    /**
     * With refresh true this asks for page 1 and replaces the list; with false it asks for page +
     * 1 and appends. For example, once pages 1 and 2 have loaded (page is 2), a load-more asks for
     * page 3.
     */
    private void load(final boolean refresh) {
        final int next = refresh ? 1 : page + 1;
        new GetVideoInquiryListRequester(next, new OnResultListener<List<VideoInquiryDetailInfo>>() {
            @Override
            public void onResult(int code, List<VideoInquiryDetailInfo> data) {
                // The reply can arrive after the fragment has left its activity, and its views
                // must not be touched then.
                if (getActivity() == null) {
                    return;
                }
                // Stops the indicator that started this load, whether the load succeeded or
                // failed.
                if (refresh) {
                    listView.stopPullRefresh();
                } else {
                    listView.stopLoadMore();
                }
                if (code == 0 && data != null) {
                    // A fresh list is built and handed to the adapter instead of editing the
                    // adapter's own list.
                    List<VideoInquiryDetailInfo> items = new ArrayList<VideoInquiryDetailInfo>();
                    if (!refresh) {
                        items.addAll(adapter.getItems());
                    }
                    items.addAll(data);
                    adapter.changeItems(items);
                    page = next;
                    // A full page of 10 keeps load-more on; a page of 7 turns it off.
                    listView.setLoadMoreEnable(data.size() >= PAGE_SIZE);
                }
                // This also runs on failure, so a failed first load shows the empty text.
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }).execute();
    }
}
