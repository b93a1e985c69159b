/*
 * Holds the tab list, the column count and the picked position. onCreateViewHolder sizes each
 * TextView from the parent's current width divided by column, and onBindViewHolder colours it by
 * comparing its position with lastPosition. A tap goes through setLastPosition, which redraws
 * every tab so the previous pick loses its colour, and only then notifies the listener. Call
 * setColumn before the holders are created: the width is fixed at creation, and setColumn triggers
 * no redraw.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a hospital's home page in a horizontal list: each tab takes 1/column of the list's
 * width; the picked tab shows in its colour, the others grey; a tap picks the tab and reports it.
 */
public class HospitalHomeTabAdapter extends RecyclerView.Adapter<HospitalHomeTabAdapter.TabHolder> {

    /** A tab: its name and the colour resource it shows in when picked. */
    public static class TabInfo {
        private final String name;
        private final int colorRes;

        public TabInfo(String name, int colorRes) {
            this.name = name;
            this.colorRes = colorRes;
        }

        public String getName() {
            return name;
        }

        public int getColorRes() {
            return colorRes;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(TabInfo tabInfo, int position);
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        TabHolder(TextView view) {
            super(view);
            nameView = view;
        }
    }

    private final Context context;
    private List<TabInfo> tabList = new ArrayList<>();
    /**
     * Divisor for the tab width; the default of 1 makes each tab as wide as the list. It must be
     * positive, because zero makes the integer division in onCreateViewHolder throw.
     */
    private int column = 1;
    /**
     * -1 means no tab is picked, so every tab shows the unpicked colour until a tap or a
     * setLastPosition call.
     */
    private int lastPosition = -1;
    private OnTabClickListener listener;

    public HospitalHomeTabAdapter(Context context) {
        this.context = context;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setTabList(List<TabInfo> tabList) {
        // The list is kept by reference and must not be null, since getItemCount calls size() on
        // it.
        this.tabList = tabList;
        notifyDataSetChanged();
    }

    public void setLastPosition(int position) {
        this.lastPosition = position;
        notifyDataSetChanged();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        // The width is fixed when the holder is created. A 1080 px list with column 4 gives 270 px
        // tabs; with column 7, integer division gives 154 px each, leaving 2 px unused. Before the
        // parent is laid out, its width is 0, and so is each tab's.
        view.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() / column,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, final int position) {
        final TabInfo tab = tabList.get(position);
        holder.nameView.setText(tab.getName());
        holder.nameView.setTextColor(position == lastPosition
                ? context.getResources().getColor(tab.getColorRes()) : Color.parseColor("#818181"));
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time as the new pick. Every tab is redrawn
                // before the listener runs.
                setLastPosition(position);
                if (listener != null) {
                    listener.onTabClick(tab, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabList.size();
    }
}
