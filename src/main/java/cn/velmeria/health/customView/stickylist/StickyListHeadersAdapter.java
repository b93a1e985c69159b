package cn.velmeria.health.customView.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows fall into sections: rows with the same header id share one header,
 * which StickyListHeadersListView shows above the section's first row and keeps at the top while
 * the section scrolls.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /** The header view of the section that the row at this position belongs to. */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** The id of the row's section; rows of one section share it. */
    long getHeaderId(int position);
}
