/*
 * A BaseAdapter over HospitalInfo rows that uses the ViewHolder pattern. The first time a row is
 * built, getView inflates it and caches its child views in a ViewHolder tag; on reuse it only
 * rebinds. setHospitalInfos replaces the data with a copy and addAllHospitals appends to it, so
 * one page of results can be set and later ones added. A tap hands the holder itself to the
 * listener, whose public hospitalNameTV gives access to the tapped row's name view.
 */
package cn.velmeria.health.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The hospitals of an area: picture, name, level and address; a tap reports the row's holder (for
 * the shared name view) and the hospital.
 */
public class HospitalListAdapter extends BaseAdapter {

    public interface OnHospitalClickListener {
        void onHospitalClick(ViewHolder holder, HospitalInfo hospitalInfo);
    }

    /**
     * Cached child views of one row, stored as the row view's tag. Only hospitalNameTV is public,
     * so listeners outside the package can reach that one field.
     */
    public static class ViewHolder {
        public TextView hospitalNameTV;
        AsyncImageView picView;
        TextView levelView;
        TextView addressView;
    }

    private final Activity activity;
    /**
     * Starts empty, so getCount is 0 and addAllHospitals can append before any set call.
     */
    private List<HospitalInfo> hospitalInfos = new ArrayList<>();
    private OnHospitalClickListener listener;

    public HospitalListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnHospitalClickListener(OnHospitalClickListener listener) {
        this.listener = listener;
    }

    public List<HospitalInfo> getHospitalInfos() {
        // Returns the live list, not a copy; changes made through it do not notify the view.
        return hospitalInfos;
    }

    public void setHospitalInfos(List<HospitalInfo> hospitalInfos) {
        // Copies the given list, so later changes by the caller do not reach the adapter. Null
        // clears the data.
        this.hospitalInfos = hospitalInfos == null ? new ArrayList<HospitalInfo>() : new ArrayList<>(hospitalInfos);
        notifyDataSetChanged();
    }

    public void addAllHospitals(List<HospitalInfo> hospitals) {
        // Appends to the adapter's own copy. The argument must not be null, because
        // ArrayList.addAll throws on null.
        hospitalInfos.addAll(hospitals);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hospitalInfos.size();
    }

    @Override
    public HospitalInfo getItem(int position) {
        return hospitalInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_registration_hospital, parent, false);
            holder = new ViewHolder();
            holder.hospitalNameTV = (TextView) convertView.findViewById(R.id.item_registration_hospital_name);
            holder.picView = (AsyncImageView) convertView.findViewById(R.id.item_registration_hospital_pic);
            holder.levelView = (TextView) convertView.findViewById(R.id.item_registration_hospital_level);
            holder.addressView = (TextView) convertView.findViewById(R.id.item_registration_hospital_address);
            // The tag lets a recycled row skip the four findViewById lookups.
            convertView.setTag(holder);
        } else {
            // The cast holds because every convertView handed back here was created above and
            // tagged with a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        final HospitalInfo info = getItem(position);
        holder.hospitalNameTV.setText(info.getName());
        holder.levelView.setText(info.getLevel());
        holder.addressView.setText(info.getAddress());
        holder.picView.loadUrlImage(info.getPic());
        // The listener is rebound each time, so the holder and info it passes belong to the
        // current position, not a recycled row's earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHospitalClick(holder, info);
                }
            }
        });
        return convertView;
    }
}
