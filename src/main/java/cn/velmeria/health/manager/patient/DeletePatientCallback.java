package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Deleting a patient: on success the manager's entry of the same id is removed and the listeners
 * are told (TYPE_DELETE). The caller's listener gets the result as it came.
 */
class DeletePatientCallback implements OnResultListener<Integer> {
    private final PatientManager manager;
    private final OnResultListener<Integer> listener;
    private final PatientInfo patientInfo;

    DeletePatientCallback(PatientManager manager, OnResultListener<Integer> listener, PatientInfo patientInfo) {
        this.manager = manager;
        this.listener = listener;
        this.patientInfo = patientInfo;
    }

    @Override
    public void onResult(int code, Integer data) {
        if (code == 0) {
            for (int i = manager.patientList.size() - 1; i >= 0; i--) {
                if (manager.patientList.get(i).getId() == patientInfo.getId()) {
                    manager.patientList.remove(i);
                }
            }
            manager.notifyPatientListChange(PatientManager.TYPE_DELETE, patientInfo.clonePatientInfo());
        }
        if (listener != null) {
            listener.onResult(code, data);
        }
    }
}
