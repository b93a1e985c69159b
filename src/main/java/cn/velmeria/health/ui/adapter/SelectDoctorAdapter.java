/*
 * Lists doctors. Each new row gets a ViewHolder, kept as the row's tag so recycled rows skip the
 * view lookups. The state line sums the values of the doctor's extend infos: any positive total
 * shows the has-places string, otherwise the full string. The listener gets the holder itself
 * along with the doctor and the position. getData returns the adapter's own list, not a copy, so
 * changes to it affect the rows.
 */
package cn.velmeria.health.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctors of a department: avatar, name, title and speciality, and whether places are left
 * this week; a tap reports the row's holder (for the shared avatar and name), the doctor and the
 * position.
 */
public class SelectDoctorAdapter extends BaseAdapter {

    public interface OnDoctorItemClickListener {
        void onDoctorItemClick(ViewHolder holder, ExpertInfo info, int position);
    }

    /**
     * Only the avatar and name views are public, so code outside this package can use just those
     * two.
     */
    public static class ViewHolder {
        public AsyncImageView asyncImageView;
        public TextView nameView;
        TextView titleView;
        TextView specialtiesView;
        TextView stateView;
    }

    private final Activity activity;
    /**
     * Called on every tap without a null check.
     */
    private final OnDoctorItemClickListener listener;
    private List<ExpertInfo> data = new ArrayList<>();

    public SelectDoctorAdapter(Activity activity, OnDoctorItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public List<ExpertInfo> getData() {
        return data;
    }

    public void setData(List<ExpertInfo> data) {
        // A null list becomes an empty one, so getCount returns 0.
        this.data = data == null ? new ArrayList<ExpertInfo>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ExpertInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row builds its holder here; a recycled row takes the one already stored in its
        // tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_registration_doctor, parent, false);
            holder = new ViewHolder();
            holder.asyncImageView = (AsyncImageView) convertView.findViewById(R.id.item_registration_doctor_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_registration_doctor_name);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_registration_doctor_title);
            holder.specialtiesView = (TextView) convertView.findViewById(R.id.item_registration_doctor_specialties);
            holder.stateView = (TextView) convertView.findViewById(R.id.item_registration_doctor_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ExpertInfo info = getItem(position);
        CommonUtils.showAvatar(holder.asyncImageView, info.getExpertPhoto());
        holder.nameView.setText(info.getName());
        holder.titleView.setText(info.getJobTitle());
        holder.specialtiesView.setText(info.getSpecialties());
        // Values of 0, 2 and 1, for example, sum to 3, so the row shows that places are left. An
        // empty list or all zeros gives 0 and the full string. getExtendInfos must not return
        // null.
        int left = 0;
        for (int i = 0; i < info.getExtendInfos().size(); i++) {
            left += info.getExtendInfos().get(i).getValue();
        }
        holder.stateView.setText(left > 0 ? R.string.item_registration_doctor_has_number : R.string.appointment_doctor_detail_state_full);
        // Set again on each bind, so a recycled view reports the doctor and position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDoctorItemClick(holder, info, position);
            }
        });
        return convertView;
    }
}
