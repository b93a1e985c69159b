package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.util.log.Loger;

/** The server's answer to VideoDoctorSessionUI leaving the inquiry; the room is left either way. */
class LeaveInquiryCallback implements VideoDoctorManager.OnResultListener {
    private final VideoDoctorSessionUI ui;

    LeaveInquiryCallback(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onResult(int resultCode) {
        Loger.log("VideoDoctorSessionUI", "leave inquiry: " + resultCode);
    }
}
