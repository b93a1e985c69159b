package cn.velmeria.health.adapter;

import android.view.View;

/**
 * A search history row was tapped: the adapter's listener, when set, hears its position.
 */
class HistoryItemOnClickListener implements View.OnClickListener {
    private final SearchHistoryAdapter adapter;
    private final int position;

    HistoryItemOnClickListener(SearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.historyItemClickListener != null) {
            adapter.historyItemClickListener.onHistoryItemClicked(position);
        }
    }
}
