package cn.velmeria.health.ui.videoDoctor;

import android.content.DialogInterface;

/** The user accepts a video inquiry off Wi-Fi from VideoDoctorDetailUI: joining goes on. */
class WifiWarningCallback implements DialogInterface.OnClickListener {
    private final VideoDoctorDetailUI ui;

    WifiWarningCallback(VideoDoctorDetailUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.checkCityThenAddTask();
    }
}
