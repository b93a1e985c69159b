/*
 * Each row's views are looked up once into a holder kept as the view's tag. bindView refills them
 * and sets a fresh click listener that captures that row's item and position. The event time is
 * read as seconds and multiplied by 1000 before formatting.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.events.EventsInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * The events, each with its publishing time, title, picture and short text; tapping one hands it
 * and its position to the listener.
 */
public class EventsListAdapter extends BaseListAdapter<EventsInfo> {

    public interface OnEventItemClickListener {
        void onEventItemClick(EventsInfo eventsInfo, int position);
    }

    /**
     * This may be null; taps are then ignored.
     */
    private final OnEventItemClickListener itemClickListener;

    public EventsListAdapter(Context context, OnEventItemClickListener itemClickListener) {
        super(context);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, EventsInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_events_list, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.time = (TextView) view.findViewById(R.id.item_events_time);
        holder.title = (TextView) view.findViewById(R.id.item_events_title);
        holder.image = (AsyncImageView) view.findViewById(R.id.item_events_image);
        holder.content = (TextView) view.findViewById(R.id.item_events_abstract);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, final EventsInfo item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // 1000L makes the product a long, so a value of 1,700,000,000 seconds becomes
        // 1,700,000,000,000 ms without int overflow.
        holder.time.setText(DateUtils.formatMillisecondToDateYMDHMS(item.getTime() * 1000L));
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getAbstractContent());
        holder.image.loadUrlImage(item.getImgUrl());
        // The listener is set on every bind, so a recycled view reports the item now at its
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onEventItemClick(item, position);
                }
            }
        });
    }

    /**
     * The holder is built in newView and stored as the tag, and bindView relies on that tag being
     * there.
     */
    static class ViewHolder {
        TextView time;
        TextView title;
        AsyncImageView image;
        TextView content;
    }
}
