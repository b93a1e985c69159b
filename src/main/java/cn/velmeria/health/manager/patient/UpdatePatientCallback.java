package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Changing a patient (or making it the default one): on success the manager's entry of the same
 * id is replaced (a new default takes the default from the others) and the listeners are told
 * (TYPE_SET_DEFAULT or TYPE_UPDATE). The caller's listener gets the result as it came.
 */
class UpdatePatientCallback implements OnResultListener<Integer> {
    private final PatientManager manager;
    private final OnResultListener<Integer> listener;
    private final PatientInfo patientInfo;
    private final boolean isChangeToDefault;

    UpdatePatientCallback(PatientManager manager, OnResultListener<Integer> listener, PatientInfo patientInfo,
                          boolean isChangeToDefault) {
        this.manager = manager;
        this.listener = listener;
        this.patientInfo = patientInfo;
        this.isChangeToDefault = isChangeToDefault;
    }

    @Override
    public void onResult(int code, Integer data) {
        if (code == 0) {
            PatientInfo updated = patientInfo.clonePatientInfo();
            if (isChangeToDefault) {
                updated.setIsDefault(PatientInfo.IS_DEFAULT_PATIENT);
            }
            for (int i = 0; i < manager.patientList.size(); i++) {
                PatientInfo info = manager.patientList.get(i);
                if (info.getId() == updated.getId()) {
                    manager.patientList.set(i, updated);
                } else if (updated.getIsDefault() == PatientInfo.IS_DEFAULT_PATIENT) {
                    info.setIsDefault(0);
                }
            }
            manager.sortList(manager.patientList);
            manager.notifyPatientListChange(isChangeToDefault ? PatientManager.TYPE_SET_DEFAULT : PatientManager.TYPE_UPDATE,
                    updated.clonePatientInfo());
        }
        if (listener != null) {
            listener.onResult(code, data);
        }
    }
}
