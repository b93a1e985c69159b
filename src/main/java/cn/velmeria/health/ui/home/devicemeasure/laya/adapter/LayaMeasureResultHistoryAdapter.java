/*
 * Fills the rows of a list of LaYa meter readings. newView inflates the row layout and keeps its
 * four TextViews in a ViewHolder stored as the view's tag. bindView reads that tag back and writes
 * time, condition, value and range from the item. The condition column depends on the record type:
 * blood sugar shows the dining state, uric acid and triglyceride show the gender, and any other
 * type shows nothing.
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
 * The readings of one LaYa record type, newest first: time, dining state or gender, value and
 * range text.
 */
public class LayaMeasureResultHistoryAdapter extends BaseListAdapter<LayaMeasureResultInfo> {

    public LayaMeasureResultHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, LayaMeasureResultInfo item, ViewGroup parent) {
        // attachToRoot is false: parent only supplies layout params, and the returned view is not
        // added to it here.
        View view = inflater.inflate(R.layout.item_laya_measure_result_history, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.time = (TextView) view.findViewById(R.id.item_laya_history_time);
        holder.condition = (TextView) view.findViewById(R.id.item_laya_history_condition);
        holder.value = (TextView) view.findViewById(R.id.item_laya_history_value);
        holder.range = (TextView) view.findViewById(R.id.item_laya_history_range);
        // bindView depends on this tag. A view that did not come through newView has a null tag
        // and fails at holder.time.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, LayaMeasureResultInfo item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.time.setText(item.getInsertDt());
        // Uric acid falls through to the triglyceride case, so both types show the gender text.
        switch (item.getRecordType()) {
            case LayaInfoAnnotation.RECORD_TYPE_BLOOD_SUGAR:
                holder.condition.setText(LayaInfoAnnotation.getUserState(item.getUserState()));
                break;
            case LayaInfoAnnotation.RECORD_TYPE_URIC_ACID:
            case LayaInfoAnnotation.RECORD_TYPE_TRIGLYCERIDE:
                holder.condition.setText(LayaInfoAnnotation.getUserGender(item.getUserGender()));
                break;
            default:
                // Writing empty text instead of skipping clears anything an earlier bind left in
                // this view.
                holder.condition.setText("");
                break;
        }
        holder.value.setText(item.getMeasureResultString());
        holder.range.setText(item.getRangeDesc());
    }

    static class ViewHolder {
        TextView time;
        TextView condition;
        TextView value;
        TextView range;
    }
}
