/*
 * Binds GZDoctor items through BaseListAdapter's newView/bindView pair. newView inflates the
 * shared row layout, and bindView looks up every child by id on each bind and then fills it.
 * recommendDocIndex is the one piece of shared state; setRecommendDocIndex stores it and redraws
 * so the heading moves to the new row. inquiryFrom is read only when a row is tapped, so setting
 * it after the rows are bound still affects later taps.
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
import cn.velmeria.health.ui.home.doctor.GZDoctorDetailUI;
import cn.velmeria.health.util.AddTaskJsonUtils;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

/**
 * The rows of the inquiry doctor list: photo, name, title, department, hospital, speciality,
 * inquiry count and the picture-text price with the doctor's online state. From the recommend
 * index on, the rows are recommended doctors of another city, and the first of them carries the
 * "recommended" heading. A row opens the doctor's detail page.
 */
public class GZDoctorListAdapter extends BaseListAdapter<GZDoctor> {

    private InquiryFrom inquiryFrom;
    /**
     * -1 matches no position, so no row shows the heading until setRecommendDocIndex is given a
     * real index.
     */
    private int recommendDocIndex = -1;

    public GZDoctorListAdapter(Context context) {
        super(context);
    }

    /**
     * Unlike setRecommendDocIndex, this does not redraw, and none is needed because the click
     * listener reads the field at tap time.
     */
    public void setInquiryFrom(InquiryFrom inquiryFrom) {
        this.inquiryFrom = inquiryFrom;
    }

    public int getRecommendDocIndex() {
        return recommendDocIndex;
    }

    public void setRecommendDocIndex(int recommendDocIndex) {
        this.recommendDocIndex = recommendDocIndex;
        notifyDataSetChanged();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, GZDoctor item, ViewGroup parent) {
        return inflater.inflate(R.layout.item_gz_doctor_list, parent, false);
    }

    @Override
    public void bindView(View view, int position, final GZDoctor doctor) {
        TextView recommendTitle = (TextView) view.findViewById(R.id.item_gz_doctor_recommend_title);
        AsyncImageView avatar = (AsyncImageView) view.findViewById(R.id.item_gz_doctor_avatar);
        TextView name = (TextView) view.findViewById(R.id.item_gz_doctor_name);
        TextView title = (TextView) view.findViewById(R.id.item_gz_doctor_job_title);
        TextView hospital = (TextView) view.findViewById(R.id.item_gz_doctor_hospital);
        TextView goodAt = (TextView) view.findViewById(R.id.item_gz_doctor_good_at);
        TextView inquiryNum = (TextView) view.findViewById(R.id.item_gz_doctor_inquiry_num);
        TextView price = (TextView) view.findViewById(R.id.item_gz_doctor_price);
        TextView state = (TextView) view.findViewById(R.id.item_gz_doctor_state);

        // Only the row whose position equals the index shows the heading. Every other row hides
        // it, which also clears the heading on a recycled view that showed it before. With index
        // 5, rows 0 to 4 and 6 onward hide it.
        recommendTitle.setVisibility(position == recommendDocIndex ? View.VISIBLE : View.GONE);
        avatar.loadUrlImage(doctor.getDocFace());
        name.setText(doctor.getDocName());
        title.setText(doctor.getJobTitle());
        // Hospital and department are joined with a single space. A null value from either getter
        // would appear as the text null.
        hospital.setText(doctor.getHospital() + " " + doctor.getDepartment());
        goodAt.setText(getContext().getString(R.string.ask_doctor_good_at) + doctor.getGoodDise());
        inquiryNum.setText(getContext().getString(R.string.gz_doctor_list_inquiry_num, doctor.getInquiryNum()));
        price.setText(doctor.getImPrice());
        // The state reads online only when getIsImInquiry() is 1 and getImOnlineState() is 0. Any
        // other combination, such as getIsImInquiry() of 0 or a nonzero state, shows offline.
        state.setText(doctor.getIsImInquiry() == 1 && doctor.getImOnlineState() == 0 ? R.string.ask_doctor_online : R.string.ask_doctor_offline);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set anew on every bind, so a recycled row opens the doctor it
                // now shows. The task JSON passed is always the home-video one from
                // AddTaskJsonUtils.
                GZDoctorDetailUI.startActivity(getContext(), doctor.getDocId(), AddTaskJsonUtils.getHomeVideoJson(), inquiryFrom);
            }
        });
    }
}
