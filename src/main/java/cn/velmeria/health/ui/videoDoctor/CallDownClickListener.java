package cn.velmeria.health.ui.videoDoctor;

import android.view.View;

/** Hanging up in VideoDoctorSessionUI: the user leaves the inquiry and the call screen closes. */
class CallDownClickListener implements View.OnClickListener {
    private final VideoDoctorSessionUI ui;

    CallDownClickListener(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.leaveInquiry2();
        ui.finish();
    }
}
