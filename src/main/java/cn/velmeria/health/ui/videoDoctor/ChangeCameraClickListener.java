package cn.velmeria.health.ui.videoDoctor;

import android.view.View;

/** Switches VideoDoctorSessionUI's camera between front and back. */
class ChangeCameraClickListener implements View.OnClickListener {
    private final VideoDoctorSessionUI ui;

    ChangeCameraClickListener(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.videoChat.toggleCamera();
    }
}
