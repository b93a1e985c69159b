/*
 * onTouchEvent drives the pull: the header's visible height follows half the drag, its state
 * becomes release-to-refresh past the content height, and on release either startPullRefresh runs
 * or the header animates shut. The view registers itself as the ListView's scroll listener and
 * asks for load-more from onScroll. The refreshing and loadingMore flags stop a second request
 * until the caller's stop method clears them. Header states always pass through setHeaderState, so
 * the custom texts and arrow setting are laid over again each time.
 */
package cn.velmeria.health.customView.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.view.listView.OnListViewMoveListener;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * ListView with a pull-down refresh header and a load-more footer. Pulling the first row down
 * past the header's content height and releasing starts a refresh; scrolling to the end with
 * load-more enabled asks for the next page. Callers end each with stopPullRefresh / stopLoadMore.
 */
public class PullRefreshView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The time in ms for opening and closing the header, including the close after a pull released
     * too early.
     */
    private static final int DEFAULT_DURATION = 400;

    private PullRefreshHeader header;
    private PullRefreshFooter footer;

    private OnPullRefreshListener pullRefreshListener;
    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener scrollListener;

    private boolean pullRefreshEnable = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Updated in onScrollStateChanged, so onScroll can skip load-more while the list is idle, for
     * example during a layout pass.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    private OnListViewMoveListener moveListener;

    /**
     * Mirrors the state last given to the header, so applyHeaderStyle picks the matching text.
     */
    private int headerState = PullRefreshHeader.STATE_INIT;
    // 0: the header's own text for that state
    private int pullTextRes = 0;
    private int releaseTextRes = 0;
    private int refreshingTextRes = 0;
    private boolean headerArrowEnable = true;

    /**
     * A value of -1 means no position is recorded yet; a MOVE without a preceding DOWN takes its
     * own y as the start.
     */
    private float downY = -1;
    private float lastMoveY = -1;
    /**
     * Set once a pull begins. It keeps the header following the finger even after dy drops back to
     * zero or below, until UP or CANCEL.
     */
    private boolean pulling = false;
    private ValueAnimator headerAnimator;

    public PullRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        header = new PullRefreshHeader(context);
        footer = new PullRefreshFooter(context);
        // The header is added as a non-selectable list row at position 0, so
        // getFirstVisiblePosition() == 0 means the header row is showing.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        // Uses super because this class's override only stores the caller's listener and would
        // never register this view.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // this view listens itself for load-more and forwards to the caller's listener
        scrollListener = l;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnListViewMoveListener(OnListViewMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Replaces the header's texts for pulling, release-to-refresh and refreshing.
     */
    public void setPullRefreshHeaderStateText(int pullTextRes, int releaseTextRes, int refreshingTextRes) {
        this.pullTextRes = pullTextRes;
        this.releaseTextRes = releaseTextRes;
        this.refreshingTextRes = refreshingTextRes;
        // Applied at once, so the current state shows the new text.
        applyHeaderStyle();
    }

    /**
     * false hides the header's pull arrow icons.
     */
    public void setPullRefreshHeaderArrowEnable(boolean enable) {
        headerArrowEnable = enable;
        applyHeaderStyle();
    }

    private void setHeaderState(int state) {
        header.setState(state);
        headerState = state;
        applyHeaderStyle();
    }

    /**
     * The header sets its own text and icons on each state change; the texts and arrow setting
     * given here are laid over them.
     */
    private void applyHeaderStyle() {
        View container = header.getContainer();
        // Every state other than refreshing and release-to-refresh takes the pull text.
        int textRes = headerState == PullRefreshHeader.STATE_REFRESHING ? refreshingTextRes
                : headerState == PullRefreshHeader.STATE_RELEASE_REFRESH ? releaseTextRes : pullTextRes;
        if (textRes != 0) {
            ((TextView) container.findViewById(R.id.refresh_header_textview)).setText(textRes);
        }
        // Arrows are only ever hidden here; passing true again does not make them visible.
        if (!headerArrowEnable) {
            container.findViewById(R.id.refresh_header_icon_top).setVisibility(GONE);
            container.findViewById(R.id.refresh_header_icon_bottom).setVisibility(GONE);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public boolean isEnablePullRefresh() {
        return pullRefreshEnable;
    }

    public void setLoadMoreEnable(boolean enable) {
        footer.setEnabledLoadMore(enable);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Shows the refreshing header and tells the refresh listener.
     */
    public void startPullRefresh() {
        // The int overload does the visual work; this overload adds the listener call and is the
        // one that a release past the threshold uses.
        startPullRefresh(DEFAULT_DURATION);
        if (pullRefreshListener != null) {
            pullRefreshListener.onPullDownRefresh(this);
        }
    }

    /**
     * Only shows the refreshing header, opening it over duration ms; no listener is called.
     */
    public void startPullRefresh(int duration) {
        refreshing = true;
        setHeaderState(PullRefreshHeader.STATE_REFRESHING);
        // Opens to the content height, the same height that marks release-to-refresh during a
        // pull.
        animateHeader(header.getContentHeight(), duration);
    }

    public void stopPullRefresh() {
        stopPullRefresh(DEFAULT_DURATION);
    }

    /**
     * Closes the header over duration ms.
     */
    public void stopPullRefresh(int duration) {
        refreshing = false;
        setHeaderState(PullRefreshHeader.STATE_INIT);
        animateHeader(0, duration);
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    private void animateHeader(int toHeight, int duration) {
        // Cancels a running animation first, so two animators never set the header height at once,
        // as when a stop comes during the opening.
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        int from = header.getVisibilityHeight();
        // With a zero or negative duration, or when the header is already at the target, the
        // height is set directly and no animator is made.
        if (duration <= 0 || from == toHeight) {
            header.setVisibilityHeight(toHeight);
            return;
        }
        headerAnimator = ValueAnimator.ofInt(from, toHeight);
        headerAnimator.setDuration(duration);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets an int height between from and toHeight.
                header.setVisibilityHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastMoveY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY == -1) {
                    downY = ev.getY();
                }
                if (lastMoveY == -1) {
                    lastMoveY = ev.getY();
                }
                if (moveListener != null) {
                    moveListener.move(ev.getY() - lastMoveY);
                }
                lastMoveY = ev.getY();
                // dy is the total drag since downY. A 300px drag gives height 150; with a 120px
                // content height the state becomes release-to-refresh.
                float dy = ev.getY() - downY;
                // the header follows half the pull distance while the list is at its top
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (pulling || dy > 0) && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
                    // A pull only starts while refresh is enabled, no refresh is running, the
                    // header row is first and the top row is not scrolled off.
                    pulling = true;
                    int height = (int) (dy / 2);
                    header.setVisibilityHeight(height);
                    setHeaderState(height >= header.getContentHeight()
                            ? PullRefreshHeader.STATE_RELEASE_REFRESH : PullRefreshHeader.STATE_INIT);
                    // Consuming the move keeps the list from scrolling while the header grows; at
                    // a height of 0 or less the move falls through, so the user can scroll the
                    // list again.
                    if (height > 0) {
                        return true;
                    }
                } else if (!pulling) {
                    // While no pull is active, downY follows the finger, so a later pull measures
                    // from where the list reached its top.
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                lastMoveY = -1;
                if (pulling) {
                    pulling = false;
                    // Uses the same threshold as the release-to-refresh state, so the text shown
                    // at release matches the outcome.
                    if (header.getVisibilityHeight() >= header.getContentHeight()) {
                        startPullRefresh();
                    } else {
                        animateHeader(0, DEFAULT_DURATION);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // the footer is the last item: reaching it while the user scrolls asks for the next page
        if (footer.isEnabledLoadMore() && loadMoreListener != null && !loadingMore && !refreshing
                && scrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // The flag is set before the listener is called, so further onScroll calls do not ask
            // again; it stays set until stopLoadMore. For example, first 10 plus 8 visible against
            // a total of 18 means the end is reached, and the total includes the header and footer
            // rows.
            loadingMore = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
