package cn.velmeria.health.ui.videoDoctor;

import android.content.DialogInterface;

/** The user accepts a video inquiry off Wi-Fi from VideoDoctorListUI: the quick inquiry goes on. */
class ListWifiWarningCallback implements DialogInterface.OnClickListener {
    private final VideoDoctorListUI ui;

    ListWifiWarningCallback(VideoDoctorListUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.startQuickAddTask();
    }
}
