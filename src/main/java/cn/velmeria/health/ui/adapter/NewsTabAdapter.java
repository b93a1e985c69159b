/*
 * Feeds a RecyclerView with news column tabs, showing each tab's name, marking one tab as selected
 * and showing a hot icon when flagged. The host supplies the list with setNewsTabInfos, moves the
 * selection with setLastPosition, and learns of taps through OnItemClickListener; both setters
 * call notifyDataSetChanged so every visible tab rebinds.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.news.NewsTabInfo;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;

import java.util.ArrayList;
import java.util.List;

public class NewsTabAdapter extends RecyclerView.Adapter<NewsTabAdapter.NewsTabViewHolder> {

    /**
     * Index of the highlighted tab; it starts at 0, so the first tab shows as selected until
     * setLastPosition is called.
     */
    private int selectedPosition;
    private LayoutInflater inflater;
    private List<NewsTabInfo> newsTabInfos = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public NewsTabAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void setNewsTabInfos(List<NewsTabInfo> newsTabInfos) {
        // The given list itself is kept, not copied, so later changes to it show only after
        // another notify call.
        this.newsTabInfos = newsTabInfos;
        notifyDataSetChanged();
    }

    public void setLastPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }


    @Override
    public NewsTabViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.adapter_knowledeg_title_item, parent, false);
        NewsTabViewHolder viewHolder = new NewsTabViewHolder(view);
        ViewInjecter.inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NewsTabViewHolder holder, int i) {
        // The holder's adapter position is captured as final so the click callback reports the
        // index this tab was bound at.
        final int position = holder.getAdapterPosition();
        final NewsTabInfo info = newsTabInfos.get(position);
        holder.titleView.setText(info.getColumnName());
        if (position == selectedPosition) {
            holder.titleView.setSelected(true);
        } else {
            holder.titleView.setSelected(false);
        }
        // Only a hot value of exactly 1 shows the icon; any other value hides it.
        if (info.getHot() == 1) {
            holder.hotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.hotIcon.setVisibility(View.GONE);
        }
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a tab is tapped, since it is called here without
                // a null check.
                onItemClickListener.item(info, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return newsTabInfos.size();
    }

    class NewsTabViewHolder extends RecyclerView.ViewHolder {
        @FindViewById(R.id.title)
        public TextView titleView;
        @FindViewById(R.id.hot)
        public ImageView hotIcon;

        public NewsTabViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickListener {
        public void item(NewsTabInfo info, int position);
    }
}
