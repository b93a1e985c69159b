/*
 * Wraps a plain ListView in a FrameLayout and lays the pinned header over it as a second child.
 * The list is given a SectionAdapter, which puts the section header above each row that starts a
 * section. The list's scroll callback and the adapter's change observer both call
 * updateStickyHeader with the first visible position. That method reuses or replaces the pinned
 * header and works out how far the next section's header pushes it up.
 */
package cn.velmeria.health.customView.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped in sections (StickyListHeadersAdapter): each section's first row
 * carries the section header, and the header of the section at the top stays pinned over the list;
 * while the next section's header pushes it out, the listener hears the pinned header's offset.
 * Row positions are the adapter's positions.
 */
public class StickyListHeadersListView extends FrameLayout {

    /** Told how far the pinned header is pushed up by the next section's header. */
    public interface OnStickyHeaderOffsetChangedListener {
        /**
         * The offset is in pixels and is 0 while the header is not pushed.
         */
        void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
    }

    private final ListView list;
    private StickyListHeadersAdapter adapter;
    private View stickyHeader;
    /**
     * Long.MIN_VALUE means no header is chosen; it is reset on a new adapter or a data change so
     * that the next update rebuilds the header even if the id is unchanged.
     */
    private long stickyHeaderId = Long.MIN_VALUE;
    /**
     * The offset last reported; the listener is told only when it changes, and the start value of
     * 0 means an unpushed header produces no call.
     */
    private int stickyOffset;
    private OnStickyHeaderOffsetChangedListener offsetListener;
    private DataSetObserver adapterObserver;
    private SectionAdapter sectionAdapter;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        // The list is added first, so the header, added later, draws over it.
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The inner list has no header or footer views of its own, so firstVisibleItem is
                // an adapter position.
                updateStickyHeader(firstVisibleItem);
            }
        });
    }

    public void setDivider(Drawable divider) {
        list.setDivider(divider);
    }

    public void setDividerHeight(int height) {
        list.setDividerHeight(height);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnStickyHeaderOffsetChangedListener(OnStickyHeaderOffsetChangedListener listener) {
        offsetListener = listener;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // Both observers come off the old adapter; the SectionAdapter registered its own observer
        // in its constructor.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
            this.adapter.unregisterDataSetObserver(sectionAdapter.observer);
        }
        this.adapter = adapter;
        stickyHeaderId = Long.MIN_VALUE;
        sectionAdapter = new SectionAdapter(adapter);
        list.setAdapter(sectionAdapter);
        // The adapter must not be null, since the SectionAdapter and this registration both call
        // into it. On each data change the pinned header is rebuilt from the current first visible
        // position.
        adapter.registerDataSetObserver(adapterObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                stickyHeaderId = Long.MIN_VALUE;
                updateStickyHeader(list.getFirstVisiblePosition());
            }
        });
    }

    final boolean startsSection(int position) {
        // For header ids 1, 1, 2, position 2 starts a section and position 1 does not; position 0
        // always does.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    final void updateStickyHeader(int first) {
        // With an empty adapter or a position out of range the header is hidden, not removed, so
        // it can be reused later.
        if (adapter == null || adapter.getCount() == 0 || first < 0 || first >= adapter.getCount()) {
            if (stickyHeader != null) {
                stickyHeader.setVisibility(GONE);
            }
            return;
        }
        long id = adapter.getHeaderId(first);
        // A header is fetched only when the section changes or none exists. The old header is
        // passed as convertView, and if the adapter returns that same view it is not added again.
        if (id != stickyHeaderId || stickyHeader == null) {
            View old = stickyHeader;
            stickyHeader = adapter.getHeaderView(first, old, this);
            if (old != stickyHeader) {
                if (old != null) {
                    removeView(old);
                }
                addView(stickyHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            stickyHeaderId = id;
        }
        stickyHeader.setVisibility(VISIBLE);
        // Measured here so that getMeasuredHeight is current before the offset is worked out: the
        // width matches this view and the height is left unspecified to get the natural height.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int offset = 0;
        int next = first + 1;
        // Child 1 is the row after the first visible one. If it starts a section, its wrapper
        // carries the next header. With a 60px header and that row's top at 40, the offset is 20
        // and the pinned header moves up by 20px.
        if (next < adapter.getCount() && startsSection(next) && list.getChildCount() > 1) {
            int nextTop = list.getChildAt(1).getTop();
            int height = stickyHeader.getMeasuredHeight();
            if (nextTop < height) {
                offset = height - nextTop;
            }
        }
        // Moved by translation, not layout, so the header keeps its laid-out place.
        stickyHeader.setTranslationY(-offset);
        if (offset != stickyOffset) {
            stickyOffset = offset;
            if (offsetListener != null) {
                offsetListener.onStickyHeaderOffsetChanged(this, stickyHeader, offset);
            }
        }
    }

    /** Puts each section's header above the section's first row. */
    private class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter delegate;
        /**
         * Kept so setAdapter can unregister it from the delegate.
         */
        private DataSetObserver observer;

        SectionAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
            // Passes the delegate's change and invalidation on to the ListView through this
            // wrapper.
            delegate.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only wrappers tagged with this adapter instance are reused, so after setAdapter new
            // wrappers are built.
            LinearLayout wrapper = convertView instanceof LinearLayout && convertView.getTag() == this ? (LinearLayout) convertView : null;
            View oldHeader = null;
            View oldItem = null;
            if (wrapper == null) {
                wrapper = new LinearLayout(getContext());
                wrapper.setOrientation(LinearLayout.VERTICAL);
                wrapper.setTag(this);
            } else {
                // With two children the first is the old header; with one child there is no
                // header. The last child is always the row.
                oldHeader = wrapper.getChildCount() > 1 ? wrapper.getChildAt(0) : null;
                oldItem = wrapper.getChildAt(wrapper.getChildCount() - 1);
            }
            // Views are cleared before the old header and row are handed back, since the adapter
            // may return the same objects and a view must be detached before addView.
            wrapper.removeAllViews();
            if (startsSection(position)) {
                // A section's first row keeps its header inside the list too; the pinned header
                // covers it only while the row is at the top.
                wrapper.addView(delegate.getHeaderView(position, oldHeader, wrapper));
            }
            wrapper.addView(delegate.getView(position, oldItem, wrapper));
            return wrapper;
        }
    }
}
