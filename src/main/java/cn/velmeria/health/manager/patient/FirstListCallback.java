package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

/**
 * The first page of the patient list: on success it replaces the manager's list, marks it loaded
 * and tells the listeners (TYPE_GET_FIRST).
 */
class FirstListCallback implements OnResultListener<List<PatientInfo>> {
    private final PatientManager manager;

    FirstListCallback(PatientManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int code, List<PatientInfo> data) {
        if (code != 0 || data == null) {
            return;
        }
        manager.patientList.clear();
        manager.patientList.addAll(data);
        manager.isLoaded = true;
        manager.sortList(manager.patientList);
        manager.notifyPatientListChange(PatientManager.TYPE_GET_FIRST, null);
    }
}
