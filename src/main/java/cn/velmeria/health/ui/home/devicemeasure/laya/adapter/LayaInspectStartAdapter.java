/*
 * Lists one row per LaYa record type. newView inflates a row and stores a ViewHolder of its five
 * text fields in the view's tag. bindView reads that holder back, fills the title and unit from
 * the record type through LayaInfoAnnotation, and then fills either the latest reading, time and
 * range or a placeholder. Taps report the row's position, not its item, to an optional listener.
 */
package cn.velmeria.health.ui.home.devicemeasure.laya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.measure.model.LayaInfoAnnotation;
import cn.velmeria.health.manager.measure.model.LayaMeasureResultInfo;
import cn.velmeria.health.ui.adapter.BaseListAdapter;

/**
 * One row per LaYa record type: its title, and its latest reading with unit, time and range, or
 * a dash while it has none. A tap reports the row's position.
 */
public class LayaInspectStartAdapter extends BaseListAdapter<LayaMeasureResultInfo> {

    public interface OnLayaInspectClickListener {
        void onClick(int position);
    }

    private OnLayaInspectClickListener onLayaInspectClickListener;

    public LayaInspectStartAdapter(Context context) {
        super(context);
    }

    public void setOnLayaInspectClickListener(OnLayaInspectClickListener listener) {
        this.onLayaInspectClickListener = listener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, LayaMeasureResultInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_laya_inspect_start, parent, false);
        // The holder spares the five findViewById lookups on every later bind of this row view.
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.item_laya_inspect_title);
        holder.value = (TextView) view.findViewById(R.id.item_laya_inspect_value);
        holder.unit = (TextView) view.findViewById(R.id.item_laya_inspect_unit);
        holder.time = (TextView) view.findViewById(R.id.item_laya_inspect_time);
        holder.range = (TextView) view.findViewById(R.id.item_laya_inspect_range);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, LayaMeasureResultInfo item) {
        // This only works for views made by newView, since any other view carries no holder in its
        // tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(LayaInfoAnnotation.getRecordTitle(item.getRecordType()));
        holder.unit.setText(LayaInfoAnnotation.getRecordUnit(item.getRecordType()));
        if (item.isHasData()) {
            holder.value.setText(item.getMeasureResultString());
            holder.time.setText(item.getInsertDt());
            holder.range.setText(item.getRangeDesc());
        } else {
            holder.value.setText("_ _");
            holder.time.setText("");
            holder.range.setText("");
        }
        // Each bind sets a new listener that captures the current position, so a reused row
        // reports the right index.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked when the row is tapped; with no listener the tap is ignored.
                if (onLayaInspectClickListener != null) {
                    onLayaInspectClickListener.onClick(position);
                }
            }
        });
    }

    static class ViewHolder {
        TextView title;
        TextView value;
        TextView unit;
        TextView time;
        TextView range;
    }
}
