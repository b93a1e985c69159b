/*
 * Shows saved search strings one per row, with a clear button shown only on the final row. Each
 * bind attaches a new row click listener that carries the row's position, and the last row also
 * gets a clear listener. The two callback interfaces are what callers register through the
 * setters.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private ArrayList<String> history;
    public SearchHistoryAdapter(Context context, ArrayList<String> history){
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.history = history;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
     * refresh.
     */
    public void setData(ArrayList<String> history){
        this.history = history;
    }

    OnClearBtnClickListener clearBtnClickListener;
    public void setOnClearBtnClickListener(OnClearBtnClickListener clearBtnClickListener){
        this.clearBtnClickListener = clearBtnClickListener;
    }

    OnHistoryItemClickListener historyItemClickListener;
    public void setOnHistoryItemClickListener(OnHistoryItemClickListener historyItemClickListener){
        this.historyItemClickListener = historyItemClickListener;
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        HistoryViewHolder holder;
        // Reuses a recycled row only when it carries a holder tag; otherwise it inflates a new row
        // and caches its views in the tag.
        if(convertView!=null && convertView.getTag()!=null){
            v = convertView;
            holder = (HistoryViewHolder) convertView.getTag();
        }else{
            holder = new HistoryViewHolder();
            v = inflater.inflate(R.layout.item_search_history, null);
            holder.itemLayout = (LinearLayout) v.findViewById(R.id.item_search_history_item);
            holder.historyText = (TextView) v.findViewById(R.id.item_search_history_historytv);
            holder.clearButton = (Button) v.findViewById(R.id.item_search_history_clear);
            v.setTag(holder);
        }

        // The listener is rebuilt on each bind so that a recycled row reports its new position.
        holder.itemLayout.setOnClickListener(new HistoryItemOnClickListener(this, position));

        holder.historyText.setText(history.get(position));
        // A recycled row may come from the former last row, so the button is hidden first and
        // shown again only for the current last position; with three entries, only position 2
        // shows it.
        holder.clearButton.setVisibility(View.GONE);
        if(position == history.size()-1){
            holder.clearButton.setVisibility(View.VISIBLE);
            holder.clearButton.setOnClickListener(new ClearHistoryOnClickListener(this));
        }

        return v;
    }

    class HistoryViewHolder{
        LinearLayout itemLayout;
        TextView historyText;
        Button clearButton;
    }

    public interface OnClearBtnClickListener {
        void onClearBtnClicked();
    }

    public interface OnHistoryItemClickListener{
        void onHistoryItemClicked(int position);
    }
}
