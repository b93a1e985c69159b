/*
 * Binds the list of recommended doctors into RecyclerView cells, one per list position, each
 * showing the doctor's photo loaded from its URL with the name, job title and hospital. A tap on a
 * cell passes the tapped view and that doctor's record to the registered listener. The list is
 * held as given, so the adapter's positions are the list's positions, and a null list shows no
 * cells.
 */
package cn.velmeria.health.ui.inquiryref.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.inquiryref.model.InquiryCommonDiseasesDetailInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

/**
 * The doctors recommended for a common disease, side by side: photo, name, title and hospital; a
 * doctor reports itself to the listener.
 */
public class CommonDiseasesRecommendDoctorAdapter extends RecyclerView.Adapter<CommonDiseasesRecommendDoctorAdapter.DoctorHolder> {

    public interface OnRecommendDoctorItemClickListener {
        void onItemClick(View view, InquiryCommonDiseasesDetailInfo.RecommendDoctorInfo info);
    }

    private final Context context;
    /**
     * Held by reference, not copied; if it changes after the adapter is set, a notify call on this
     * adapter is needed before the cells show the change.
     */
    private final List<InquiryCommonDiseasesDetailInfo.RecommendDoctorInfo> doctors;
    /**
     * May stay null, and taps are then ignored; it is read at tap time, so a listener set after
     * the cells are bound still receives taps.
     */
    private OnRecommendDoctorItemClickListener listener;

    public CommonDiseasesRecommendDoctorAdapter(Context context, List<InquiryCommonDiseasesDetailInfo.RecommendDoctorInfo> doctors) {
        this.context = context;
        this.doctors = doctors;
    }

    public void setOnRecommendDoctorItemClickListener(OnRecommendDoctorItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public DoctorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the item root's layout params apply
        // while the RecyclerView does the attaching itself.
        return new DoctorHolder(LayoutInflater.from(context).inflate(R.layout.item_common_diseases_doctor, parent, false));
    }

    @Override
    public void onBindViewHolder(DoctorHolder holder, int position) {
        final InquiryCommonDiseasesDetailInfo.RecommendDoctorInfo info = doctors.get(position);
        holder.face.loadUrlImage(info.getDocFace());
        holder.name.setText(info.getDocName());
        holder.title.setText(info.getJobTitle());
        holder.hospital.setText(info.getHospital());
        // A fresh click listener is set on every bind because holders are reused; it captures this
        // position's doctor, so a recycled cell never reports the doctor it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, info);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells, so onBindViewHolder is never called and the list is
        // never read.
        return doctors == null ? 0 : doctors.size();
    }

    static class DoctorHolder extends RecyclerView.ViewHolder {
        final AsyncImageView face;
        final TextView name;
        final TextView title;
        final TextView hospital;

        DoctorHolder(View view) {
            super(view);
            face = (AsyncImageView) view.findViewById(R.id.item_common_diseases_doctor_face);
            name = (TextView) view.findViewById(R.id.item_common_diseases_doctor_name);
            title = (TextView) view.findViewById(R.id.item_common_diseases_doctor_title);
            hospital = (TextView) view.findViewById(R.id.item_common_diseases_doctor_hospital);
        }
    }
}
