/*
 * Lists groups of common diseases: each row shows a group's type name above a LinearLayout that
 * gets one text view per disease in the group. setData replaces the groups, using an empty list
 * for null, and refreshes. A tap on a disease view passes its DiseasesType to the listener set
 * through setOnFunctionItemClickListener, which is read at tap time, so a listener set later still
 * receives taps.
 */
package cn.velmeria.health.ui.inquiryref.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.inquiryref.model.CommonDiseasesListInfo;
import cn.velmeria.health.manager.inquiryref.model.InquiryCommonDiseasesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The common diseases list: one row per group with its name and its diseases; a tap on a disease
 * reports it to the listener.
 */
public class CommonDiseasesListAdapter extends BaseAdapter {

    public interface OnFunctionItemClickListener {
        void onClick(InquiryCommonDiseasesInfo.DiseasesType typeInfo);
    }

    private final Context context;
    /**
     * Never null, so getCount returns 0 until setData supplies groups.
     */
    private List<CommonDiseasesListInfo> groups = new ArrayList<>();
    private OnFunctionItemClickListener listener;

    public CommonDiseasesListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CommonDiseasesListInfo> groups) {
        this.groups = groups == null ? new ArrayList<CommonDiseasesListInfo>() : groups;
        notifyDataSetChanged();
    }

    public void setOnFunctionItemClickListener(OnFunctionItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CommonDiseasesListInfo getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_diseases_group, parent, false);
        }
        CommonDiseasesListInfo group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.item_common_diseases_group_name)).setText(group.getTypeName());
        LinearLayout diseases = (LinearLayout) convertView.findViewById(R.id.item_common_diseases_group_diseases);
        // A recycled row still holds the previous group's disease views, so they are removed
        // first; without this a reused row would show both groups' diseases.
        diseases.removeAllViews();
        for (final InquiryCommonDiseasesInfo.DiseasesType disease : group.getDiseases()) {
            // Disease views are inflated anew on each bind, one per disease, into the container
            // without attaching, so they take its layout params; a group of 5 diseases creates 5
            // views every time its row is drawn.
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_common_diseases_name, diseases, false);
            item.setText(disease.getDiseaseName());
            // The final loop variable gives each view's listener its own disease, so a tap reports
            // the disease it was drawn for.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(disease);
                    }
                }
            });
            diseases.addView(item);
        }
        return convertView;
    }
}
