/*
 * Fills the same row layout as the inquiry doctor list through BaseListAdapter's newView and
 * bindView. It never shows the recommend heading and does not navigate on its own: a tap hands the
 * doctor and the stored inquiryFrom to OnDoctorClickListener, and the caller decides what to open.
 * Both inquiryFrom and the listener are read at tap time, so their setters need no redraw.
 */
package cn.velmeria.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.doctor.GZDoctor;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * The doctors of a hot department: photo, name, title, hospital and department, speciality,
 * inquiry count, picture-text price and online state; a tap reports the doctor.
 */
public class HotDeptDoctorListAdapter extends BaseListAdapter<GZDoctor> {

    public interface OnDoctorClickListener {
        void onClick(GZDoctor doctor, InquiryFrom inquiryFrom);
    }

    /**
     * Stays null if setInquiryFrom is never called, and is passed to the listener unchanged.
     */
    private InquiryFrom inquiryFrom;
    private OnDoctorClickListener listener;

    public HotDeptDoctorListAdapter(Context context) {
        super(context);
    }

    public void setInquiryFrom(InquiryFrom inquiryFrom) {
        this.inquiryFrom = inquiryFrom;
    }

    public void setOnDoctorClickListener(OnDoctorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, GZDoctor item, ViewGroup parent) {
        return inflater.inflate(R.layout.item_gz_doctor_list, parent, false);
    }

    @Override
    public void bindView(View view, int position, final GZDoctor doctor) {
        // The layout contains the heading view, so it is hidden on every bind, including recycled
        // rows. Children are looked up by id on each bind because no holder is cached. The state
        // text reads online only when getIsImInquiry() is 1 and getImOnlineState() is 0.
        view.findViewById(R.id.item_gz_doctor_recommend_title).setVisibility(View.GONE);
        ((AsyncImageView) view.findViewById(R.id.item_gz_doctor_avatar)).loadUrlImage(doctor.getDocFace());
        ((TextView) view.findViewById(R.id.item_gz_doctor_name)).setText(doctor.getDocName());
        ((TextView) view.findViewById(R.id.item_gz_doctor_job_title)).setText(doctor.getJobTitle());
        ((TextView) view.findViewById(R.id.item_gz_doctor_hospital)).setText(doctor.getHospital() + " " + doctor.getDepartment());
        ((TextView) view.findViewById(R.id.item_gz_doctor_good_at)).setText(getContext().getString(R.string.ask_doctor_good_at) + doctor.getGoodDise());
        ((TextView) view.findViewById(R.id.item_gz_doctor_inquiry_num)).setText(getContext().getString(R.string.gz_doctor_list_inquiry_num, doctor.getInquiryNum()));
        ((TextView) view.findViewById(R.id.item_gz_doctor_price)).setText(doctor.getImPrice());
        ((TextView) view.findViewById(R.id.item_gz_doctor_state)).setText(doctor.getIsImInquiry() == 1 && doctor.getImOnlineState() == 0
                ? R.string.ask_doctor_online : R.string.ask_doctor_offline);
        // Replaced on every bind, so a recycled row reports the doctor it now shows. With no
        // listener set, a tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(doctor, inquiryFrom);
                }
            }
        });
    }
}
