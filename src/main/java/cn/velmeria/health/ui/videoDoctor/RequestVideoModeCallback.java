package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.R;
import cn.velmeria.health.old.task.OnResultListener;

/** The server's answer to switching VideoDoctorSessionUI to video mode: accepted shows that layout. */
class RequestVideoModeCallback implements OnResultListener {
    private final VideoDoctorSessionUI ui;

    RequestVideoModeCallback(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onResult(int code, Object data) {
        ui.dismissIndeterminateProgressDialog();
        if (code == 0) {
            ui.showVideoLayout();
        } else {
            ui.showToast(R.string.request_failed);
        }
    }
}
