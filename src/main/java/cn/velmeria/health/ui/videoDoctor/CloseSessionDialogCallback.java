package cn.velmeria.health.ui.videoDoctor;

import android.content.DialogInterface;

/** The user confirms closing VideoDoctorSessionUI: the inquiry is left and the screen closes. */
class CloseSessionDialogCallback implements DialogInterface.OnClickListener {
    private final VideoDoctorSessionUI ui;

    CloseSessionDialogCallback(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ui.leaveInquiry2();
        ui.finish();
    }
}
