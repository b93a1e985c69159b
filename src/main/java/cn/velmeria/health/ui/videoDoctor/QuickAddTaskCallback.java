package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.VideoDoctorInfo;
import cn.velmeria.health.manager.VideoDoctorManager;
import cn.velmeria.health.ui.patient.SelectPatientUI;

/**
 * The doctor a quick inquiry found: in the city that allows it and for a doctor that shows
 * patient info, the patient is picked first; otherwise the user joins the doctor's queue.
 */
class QuickAddTaskCallback implements VideoDoctorManager.OnQuickTaskResult {
    private final VideoDoctorListUI ui;
    private final String cityName;

    QuickAddTaskCallback(VideoDoctorListUI ui, String cityName) {
        this.ui = ui;
        this.cityName = cityName;
    }

    @Override
    public void onResult(final int resultCode, final VideoDoctorInfo doctorInfo) {
        ui.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode != 0 || doctorInfo == null) {
                    ui.dismissIndeterminateProgressDialog();
                    ui.showToast(R.string.request_failed);
                    return;
                }
                if (doctorInfo.getIsShowPatientInfo() == 1 && cityName.equals(VideoDoctorListUI.ALLOW_CITY_NAME)) {
                    ui.dismissIndeterminateProgressDialog();
                    SelectPatientUI.startActivity(ui.getContext(), doctorInfo);
                } else {
                    ui.addTask(doctorInfo);
                }
            }
        });
    }
}
