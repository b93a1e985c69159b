/*
 * A plain BaseAdapter over a list of HosModuleInfo. changeItems replaces the list and redraws.
 * getView inflates a row only when there is no view to reuse, then refills icon, name and state on
 * every call. The getIsOpen() flag decides both what the state line shows and which listener
 * method a tap calls, so display and click behaviour always agree. The click listener field is
 * read at tap time, so it may be set before or after the rows are shown.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.registration.hospital.model.HospitalDetailInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules of a hospital's home page: icon and name; a closed module shows how many users asked
 * for it (and whether this user did). A tap on an open module reports onOpenClick, on a closed one
 * onCloseClick.
 */
public class HospitalHomeModuleAdapter extends BaseAdapter {

    public interface OnHospitalModuleClickListener {
        void onOpenClick(HospitalDetailInfo.HosModuleInfo moduleInfo);

        void onCloseClick(HospitalDetailInfo.HosModuleInfo moduleInfo);
    }

    private final Context context;
    /**
     * Starts empty. getItems returns this same list, so edits made through it are not shown until
     * something calls notifyDataSetChanged.
     */
    private List<HospitalDetailInfo.HosModuleInfo> items = new ArrayList<>();
    private OnHospitalModuleClickListener listener;

    public HospitalHomeModuleAdapter(Context context) {
        this.context = context;
    }

    public List<HospitalDetailInfo.HosModuleInfo> getItems() {
        return items;
    }

    public void changeItems(List<HospitalDetailInfo.HosModuleInfo> items) {
        // Null becomes an empty list; otherwise the caller's list is kept by reference, not
        // copied.
        this.items = items == null ? new ArrayList<HospitalDetailInfo.HosModuleInfo>() : items;
        notifyDataSetChanged();
    }

    public void setOnHospitalModuleClickListener(OnHospitalModuleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HospitalDetailInfo.HosModuleInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id points to a different module after changeItems reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView passes one. findViewById still runs on every
        // call because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hospital_home_module, parent, false);
        }
        AsyncImageView iconView = (AsyncImageView) convertView.findViewById(R.id.item_hospital_home_module_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.item_hospital_home_module_name);
        TextView stateView = (TextView) convertView.findViewById(R.id.item_hospital_home_module_state);
        final HospitalDetailInfo.HosModuleInfo info = getItem(position);
        iconView.loadUrlImage(info.getModuleIcon());
        nameView.setText(info.getModuleName());
        // Only getIsOpen() == 1 counts as open; every other value takes the closed branch.
        if (info.getIsOpen() == 1) {
            // The state view must be hidden here explicitly, because a recycled row may come from
            // a closed module that left it visible.
            stateView.setVisibility(View.GONE);
        } else {
            stateView.setVisibility(View.VISIBLE);
            // Both string resources take getExpectedNum() as their format argument. The expected
            // variant is picked when getExpected() is 1; otherwise the closed variant is used.
            stateView.setText(context.getString(info.getExpected() == 1 ? R.string.hospital_home_module_expected
                    : R.string.hospital_home_module_closed, info.getExpectedNum()));
        }
        // A new listener per bind captures this row's info, so a recycled view reports the module
        // it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener == null) {
                    return;
                }
                if (info.getIsOpen() == 1) {
                    listener.onOpenClick(info);
                } else {
                    listener.onCloseClick(info);
                }
            }
        });
        return convertView;
    }
}
