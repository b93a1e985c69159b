/*
 * Shows a doctor's avatar, name, and a department-plus-title line over a wave animation, filled
 * from either of two doctor detail types. Every constructor ends in the three-argument one, which
 * inflates the layout, binds the annotated fields from it and attaches it. Only after that may the
 * setters or the animation methods run, since the fields are null until injection.
 */
package cn.velmeria.health.ui.home.videodoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.doctor.CNDoctorDetail;
import cn.velmeria.health.entity.doctor.GZDoctorDetail;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

public class VideoDoctorInfoView extends RelativeLayout {
    @FindViewById(R.id.doctor_job)
    private TextView doctorJob;
    @FindViewById(R.id.doctor_name)
    private TextView doctorName;
    @FindViewById(R.id.link_wave_view)
    private LinkWaveView linkWaveView;
    @FindViewById(R.id.doctor_avatar)
    private AsyncImageView doctorAvatar;

    public VideoDoctorInfoView(Context context) {
        this(context, null);
    }

    public VideoDoctorInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDoctorInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching so the injector can bind the fields from rootView first;
        // addView then adds it as a child of this layout.
        View rootView = inflater.inflate(R.layout.view_video_doctor_info_layout, this, false);

        ViewInjecter.inject(this, rootView);

        addView(rootView);
    }

    public void startWaveAnimation() {
        linkWaveView.start();
    }

    public void stopWaveAnimation() {
        linkWaveView.stop();
    }

    public void setCNDoctorInfo(CNDoctorDetail doctorDetail) {
        doctorName.setText(doctorDetail.getDocName());
        // The job line joins department and title with " , ", for example "Cardiology , Chief
        // physician".
        doctorJob.setText(doctorDetail.getDepartment() + " , " + doctorDetail.getDocTitle());
        doctorAvatar.loadUrlImage(doctorDetail.getUrl());
    }

    /**
     * Same layout as setCNDoctorInfo, but the title comes from getJobTitle and the avatar URL from
     * getDocFace.
     */
    public void setGZDoctorInfo(GZDoctorDetail doctorDetail) {
        doctorName.setText(doctorDetail.getDocName());
        doctorJob.setText(doctorDetail.getDepartment() + " , " + doctorDetail.getJobTitle());
        doctorAvatar.loadUrlImage(doctorDetail.getDocFace());
    }
}
