package cn.velmeria.health.adapter;

import android.view.View;

/**
 * The clear button under the search history: the adapter's listener, when set, hears it.
 */
class ClearHistoryOnClickListener implements View.OnClickListener {
    private final SearchHistoryAdapter adapter;

    ClearHistoryOnClickListener(SearchHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.clearBtnClickListener != null) {
            adapter.clearBtnClickListener.onClearBtnClicked();
        }
    }
}
