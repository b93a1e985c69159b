/*
 * Feeds a RecyclerView with plain strings. setData swaps the backing list and triggers a full
 * rebind. onCreateViewHolder builds a bare padded TextView in code, with no layout file, and
 * onBindViewHolder writes the string at that position into it.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The free video time slots of the chosen day of a doctor's schedule, one text per slot.
 */
public class GZDocVideoScheduleAdapter extends RecyclerView.Adapter<GZDocVideoScheduleAdapter.SlotHolder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setData is first called.
     */
    private List<String> slots = new ArrayList<>();

    public GZDocVideoScheduleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> slots) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never hit null. A
        // non-null list is kept by reference, not copied, so the caller's later edits to it show
        // only after another notify.
        this.slots = slots == null ? new ArrayList<String>() : slots;
        notifyDataSetChanged();
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 8 dp to pixels: density 2.0 gives 16 px and density 1.5 gives 12 px. The int
        // cast drops any fraction.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new SlotHolder(view);
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        ((TextView) holder.itemView).setText(slots.get(position));
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        SlotHolder(TextView view) {
            super(view);
        }
    }
}
