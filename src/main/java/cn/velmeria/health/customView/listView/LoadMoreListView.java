/*
 * Extends ListView with a footer row that shows progress while the host loads the next page. The
 * view registers itself as its own scroll listener and forwards each callback to the listener set
 * through setOnScrollListener, so the host still receives scroll events. When the list is scrolled
 * to its end during an active scroll, readyToLoadMore is set and no load is pending, it calls
 * onLoadMore, or onNoMoreData once noMoreData is set; the host must call onLoadMoreComplete to
 * clear the pending flag and hide the footer.
 */
package cn.velmeria.health.customView.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = LoadMoreListView.class.getSimpleName();

    private AbsListView.OnScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    private RelativeLayout footerView;
    private LayoutInflater inflater;
    private ProgressBar progressBar;
    private TextView loadMoreText;
    /**
     * Last state from onScrollStateChanged; starts at 0, which is SCROLL_STATE_IDLE, so nothing
     * loads before the first scroll state change.
     */
    private int scrollState;
    /**
     * Set by requestLoadMore and cleared only by onLoadMoreComplete; while true, further scrolls
     * request nothing.
     */
    private boolean loading = false;
    private boolean noMoreData = false;
    /**
     * Gate set by the host; no load is requested while it is false.
     */
    private boolean readyToLoadMore = false;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFooter(context);
    }

    private void initFooter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against this list without attaching, so it receives list layout params, and
        // added in the constructor so it is in place before any setAdapter call.
        footerView = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        progressBar = (ProgressBar)footerView.findViewById(R.id.load_more_progressBar);
        loadMoreText = (TextView)footerView.findViewById(R.id.load_more_text);
        addFooterView(footerView);
        // Uses super because the override below only stores the caller's listener; this keeps the
        // list itself as the real listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public boolean isReadyToLoadMore() {
        return readyToLoadMore;
    }

    public void setReadyToLoadMore(boolean readyToLoadMore) {
        this.readyToLoadMore = readyToLoadMore;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener != null) {
            // The footer counts toward totalItemCount, e.g. first 10, visible 5 and total 15 give
            // 15 >= 15 and trigger.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
            // The non-idle check limits loads to an active scroll or fling, so a short list
            // showing its end at rest does not load on its own.
            if (isReadyToLoadMore() && !loading && loadMore && scrollState != SCROLL_STATE_IDLE) {
                // With noMoreData the footer stays hidden and onNoMoreData is called instead;
                // loading is not set then, so it fires again on each qualifying scroll callback.
                if (!isNoMoreData()) {
                    //有加载更多
                    progressBar.setVisibility(View.VISIBLE);
                    loadMoreText.setVisibility(View.VISIBLE);
                }
                requestLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Redraws every visible row once scrolling stops.
            view.invalidateViews();
        }
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 调用回调的方法加载更多数据
     */
    private void requestLoadMore() {
        Log.d(TAG, "onLoadMore");

        if (loadMoreListener != null) {
            if(!isNoMoreData()) {
                loading = true;
                loadMoreListener.onLoadMore();
            } else {
                loadMoreListener.onNoMoreData();
            }
        }
    }

    /**
     * The host calls this after each onLoadMore; until then loading stays true and no further load
     * is requested.
     */
    public void onLoadMoreComplete() {
        loading = false;
        progressBar.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.GONE);
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多数据
         */
        void onLoadMore();
        void onNoMoreData();
    }
}
