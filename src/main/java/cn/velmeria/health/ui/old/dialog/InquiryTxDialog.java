/*
 * A dialog with a doctor's photo, a submit and a cancel button, and a row of doctor items built
 * from a list. The photo URL and the doctor list are stored by their setters and drawn by showFace
 * and showDoctors, which do nothing until onCreate has found the views. onCreate then calls both,
 * so values set before show() still appear, and values set later redraw at once.
 */
package cn.velmeria.health.ui.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.registration.DoctorInfo;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.List;

/**
 * Shown before a picture-text inquiry with a doctor who is not online: tells the user the doctor
 * answers once back online; the submit button (its listener set by the caller) goes on, a tap on
 * cancel closes it. The doctor's photo, and the doctors recommended instead (online now, shown by
 * photo and name), can be set before or after show().
 */
public class InquiryTxDialog extends Dialog {

    private View.OnClickListener submitListener;
    private String docFace;
    private AsyncImageView faceView;
    private List<DoctorInfo> doctorInfos;
    private LinearLayout doctorsView;

    public InquiryTxDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_inquiry_tx);
        faceView = (AsyncImageView) findViewById(R.id.dialog_inquiry_tx_face);
        TextView submit = (TextView) findViewById(R.id.dialog_inquiry_tx_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the tap goes to it and this code does not close the dialog;
                // only without a listener does submit simply close it.
                if (submitListener != null) {
                    submitListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.dialog_inquiry_tx_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        doctorsView = (LinearLayout) findViewById(R.id.dialog_inquiry_tx_doctors);
        showFace();
        showDoctors();
    }

    public void setOnSubmitBtnClickListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    public void setDocFace(String docFace) {
        this.docFace = docFace;
        showFace();
    }

    private void showFace() {
        // A null URL leaves whatever the view already shows.
        if (faceView != null && docFace != null) {
            faceView.loadUrlImage(docFace);
        }
    }

    public void setDoctorInfos(List<DoctorInfo> doctorInfos) {
        this.doctorInfos = doctorInfos;
        showDoctors();
    }

    private void showDoctors() {
        if (doctorsView == null) {
            return;
        }
        // Old items are removed first, so each call rebuilds the row instead of appending to it.
        doctorsView.removeAllViews();
        // Null and empty both hide the container; in the empty case the loop below then adds no
        // items.
        doctorsView.setVisibility(doctorInfos == null || doctorInfos.isEmpty() ? View.GONE : View.VISIBLE);
        if (doctorInfos == null) {
            return;
        }
        for (DoctorInfo doctor : doctorInfos) {
            // Inflated with the container as parent but not attached, so the item gets the
            // container's layout parameters; it is added explicitly below.
            View item = getLayoutInflater().inflate(R.layout.item_inquiry_tx_dialog_doctor, doctorsView, false);
            ((AsyncImageView) item.findViewById(R.id.item_inquiry_tx_dialog_doctor_face)).loadUrlImage(doctor.getDocFace());
            ((TextView) item.findViewById(R.id.item_inquiry_tx_dialog_doctor_name)).setText(doctor.getDocName());
            doctorsView.addView(item);
        }
    }
}
