/*
 * The days and their shift flags arrive in two separate lists that are matched by position. A day
 * has a shift only if the flag list reaches that position and holds 1 there. The picked position
 * is set from outside through setLastPosition. A tap only reports the position, so the caller must
 * call setLastPosition for the mark to move. Each setter redraws the list.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.ShiftDateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The week strip of a doctor's schedule: each day shows its week-day and date; days with a shift
 * (flag 1) can be picked and report their position to the listener, the picked day is marked, and
 * days without a shift are greyed.
 */
public class DoctorDetailDateAdapter extends BaseAdapter {

    public interface OnWeekItemClickListener {
        void onWeekItemClick(int position);
    }

    private final Context context;
    private final OnWeekItemClickListener listener;
    private List<ShiftDateInfo> dates = new ArrayList<>();
    private List<Integer> shiftFlags = new ArrayList<>();
    /**
     * -1 matches no position, so no day is marked until setLastPosition is called.
     */
    private int lastPosition = -1;

    public DoctorDetailDateAdapter(Context context, OnWeekItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<ShiftDateInfo> dates) {
        // The given list is kept, not copied. Null becomes an empty list, so getCount returns 0.
        this.dates = dates == null ? new ArrayList<ShiftDateInfo>() : dates;
        notifyDataSetChanged();
    }

    public void setIsShiftData(List<Integer> shiftFlags) {
        this.shiftFlags = shiftFlags == null ? new ArrayList<Integer>() : shiftFlags;
        notifyDataSetChanged();
    }

    public void setLastPosition(int position) {
        lastPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public ShiftDateInfo getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_doctor_detail_date, parent, false);
        }
        TextView week = (TextView) convertView.findViewById(R.id.item_doctor_detail_date_week);
        TextView date = (TextView) convertView.findViewById(R.id.item_doctor_detail_date_day);
        ShiftDateInfo info = dates.get(position);
        week.setText(info.getWeek());
        date.setText(info.getDate());
        // A shorter flag list leaves the later days without a shift. With three flags, position 5
        // is greyed and cannot be picked.
        final boolean hasShift = position < shiftFlags.size() && shiftFlags.get(position) == 1;
        // Grey wins over the pick: a picked day without a shift is drawn grey, though it still
        // gets the selected state below.
        int color = !hasShift ? Color.parseColor("#c4c7cc") : position == lastPosition ? Color.parseColor("#00ce9b") : Color.parseColor("#333333");
        week.setTextColor(color);
        date.setTextColor(color);
        convertView.setSelected(position == lastPosition);
        // A new listener is set on every bind, so a recycled view reports its current position and
        // shift state, not the ones it was built with.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasShift && listener != null) {
                    listener.onWeekItemClick(position);
                }
            }
        });
        return convertView;
    }
}
