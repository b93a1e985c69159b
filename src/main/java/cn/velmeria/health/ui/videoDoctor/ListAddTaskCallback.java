package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.entity.VideoDoctorInfo;

/** The answer to joining the doctor's queue from VideoDoctorListUI: the same as from the detail. */
class ListAddTaskCallback extends AddTaskCallback {
    ListAddTaskCallback(VideoDoctorListUI ui, VideoDoctorInfo doctorInfo) {
        super(ui, doctorInfo);
    }
}
