package cn.velmeria.health.ui.videoDoctor;

import android.view.View;

/** Asks to switch VideoDoctorSessionUI from video to voice only, or back. */
class ChangeModelClickListener implements View.OnClickListener {
    private final VideoDoctorSessionUI ui;

    ChangeModelClickListener(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        if (ui.bigImgContain.getVisibility() == View.VISIBLE) {
            ui.requestVoiceMode();
        } else {
            ui.requestVideoMode();
        }
    }
}
