/*
 * Renders collected doctors. newView looks up the five row views once and stores them in a
 * ViewHolder tag, and bindView fills them from one collection entry. Empty fields are handled one
 * by one: a missing title is replaced by a type label chosen from the collect type, while a
 * missing hospital or department hides its line.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.mine.collection.DoctorCollectionInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

/**
 * The doctors in the user's collection as the server lists them (name, title, hospital,
 * department and avatar; an online doctor or a registration expert). Tapping a row hands its
 * doctor to the listener, which opens the doctor's page.
 */
public class UserCollectionDoctorAdapter extends BaseListAdapter<DoctorCollectionInfo> {

    public interface OnCollectDoctorSelectedListener {
        void onDoctorSelected(DoctorCollectionInfo doctor);
    }

    /**
     * Null until set; taps on rows do nothing until then.
     */
    private OnCollectDoctorSelectedListener selectedListener;

    public UserCollectionDoctorAdapter(Context context, List<DoctorCollectionInfo> doctors) {
        super(context);
        // The initial doctors are loaded through changeItems.
        changeItems(doctors);
    }

    public void setOnCollectDoctorSelectedListener(OnCollectDoctorSelectedListener listener) {
        this.selectedListener = listener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, DoctorCollectionInfo item, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_collection_doctor, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.avatar = (AsyncImageView) view.findViewById(R.id.item_collection_doctor_avatar);
        holder.name = (TextView) view.findViewById(R.id.item_collection_doctor_name);
        holder.title = (TextView) view.findViewById(R.id.item_collection_doctor_title);
        holder.hospital = (TextView) view.findViewById(R.id.item_collection_doctor_hospital);
        holder.goodAt = (TextView) view.findViewById(R.id.item_collection_doctor_good_at);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, final DoctorCollectionInfo item) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The default avatar is shown both while the image loads and if loading fails.
        holder.avatar.setImageLoadingDrawable(getContext().getResources().getDrawable(R.drawable.defaule_avatar));
        holder.avatar.setImageLoadFailedDrawable(getContext().getResources().getDrawable(R.drawable.defaule_avatar));
        holder.avatar.loadUrlImage(item.getAvatar());
        holder.name.setText(item.getName());
        // A null or empty title falls back to a type label: collect type 3 shows the expert string
        // and any other type the online string. For example, type 3 with an empty title shows the
        // expert label.
        if (item.getTitle() == null || item.getTitle().length() == 0) {
            holder.title.setText(item.getCollectType() == 3 ? R.string.collect_doctor_type_expert : R.string.collect_doctor_type_online);
        } else {
            holder.title.setText(item.getTitle());
        }
        holder.hospital.setText(item.getHospital());
        // Visibility is set on every bind, so a recycled row hidden for an earlier doctor shows
        // again when this doctor has a hospital.
        holder.hospital.setVisibility(item.getHospital() == null || item.getHospital().length() == 0 ? View.GONE : View.VISIBLE);
        // This view shows the department, despite its good-at name.
        holder.goodAt.setText(item.getDepartment());
        holder.goodAt.setVisibility(item.getDepartment() == null || item.getDepartment().length() == 0 ? View.GONE : View.VISIBLE);
        // Set again on each bind, so a recycled row reports the doctor it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedListener != null) {
                    selectedListener.onDoctorSelected(item);
                }
            }
        });
    }

    static class ViewHolder {
        /**
         * Filled once in newView by findViewById and read back from the tag in bindView.
         */
        AsyncImageView avatar;
        TextView name;
        TextView title;
        TextView hospital;
        TextView goodAt;
    }
}
