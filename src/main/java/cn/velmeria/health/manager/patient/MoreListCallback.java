package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

/**
 * A further page of the patient list: on success its patients are added to the manager's list
 * and the listeners are told (TYPE_GET_MORE); the caller's listener gets the result as it came.
 */
class MoreListCallback implements OnResultListener<List<PatientInfo>> {
    private final PatientManager manager;
    private final OnResultListener listener;

    MoreListCallback(PatientManager manager, OnResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(int code, List<PatientInfo> data) {
        if (code == 0 && data != null) {
            manager.patientList.addAll(data);
            manager.sortList(manager.patientList);
            manager.notifyPatientListChange(PatientManager.TYPE_GET_MORE, null);
        }
        if (listener != null) {
            listener.onResult(code, data);
        }
    }
}
