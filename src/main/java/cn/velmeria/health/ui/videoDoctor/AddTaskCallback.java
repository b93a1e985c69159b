package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.entity.VideoDoctorTimeGroupInfo;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.ui.home.videodoctor.VideoDoctorWaitConnectActivity;

/**
 * The answer to joining the doctor's queue from VideoDoctorDetailUI (and VideoDoctorListUI, the
 * older ui.inquiry.InquiryDetailUI): as ConnectCenter does, the waiting room opens with the first
 * place the server gave (task, place in the queue, call time); a failure shows the server's message.
 */
public class AddTaskCallback implements VideoDoctorManager.VDTimeGroupInfosCallback {
    private final BaseActivity ui;
    private final VideoDoctorInfo doctorInfo;

    public AddTaskCallback(BaseActivity ui, VideoDoctorInfo doctorInfo) {
        this.ui = ui;
        this.doctorInfo = doctorInfo;
    }

    @Override
    public void onVideoDoctorTimeJsonCallBack(Throwable t, VideoDoctorTimeGroupInfo[] result) {
        ui.dismissIndeterminateProgressDialog();
        if (t == null && result != null && result.length > 0) {
            VideoDoctorWaitConnectActivity.startActivity(ui, doctorInfo, result[0].getTaskId(), result[0].getOrder(), result[0].getTime());
        } else {
            ui.showToast(VideoDoctorManager.getErrorMsg(t));
        }
    }
}
