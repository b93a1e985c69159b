package cn.velmeria.health.ui.videoDoctor;

import android.view.View;

/** A tap on VideoDoctorSessionUI's small picture swaps it with the big one. */
class SmallImgClickListener implements View.OnClickListener {
    private final VideoDoctorSessionUI ui;

    SmallImgClickListener(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        ui.videoChat.swapLocalViewAndRemoteView();
    }
}
