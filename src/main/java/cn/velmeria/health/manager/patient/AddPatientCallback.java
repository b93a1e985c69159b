package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Adding a patient: on success the patient gets the id the server gave and joins the manager's
 * list (a new default patient takes the default from the others), and the listeners are told
 * (TYPE_ADD). The caller's listener gets the result with the new id.
 */
class AddPatientCallback implements OnResultListener<Integer> {
    private final PatientManager manager;
    private final OnResultListener<Integer> listener;
    private final PatientInfo patientInfo;

    AddPatientCallback(PatientManager manager, OnResultListener<Integer> listener, PatientInfo patientInfo) {
        this.manager = manager;
        this.listener = listener;
        this.patientInfo = patientInfo;
    }

    @Override
    public void onResult(int code, Integer id) {
        if (code == 0 && id != null) {
            PatientInfo added = patientInfo.clonePatientInfo();
            added.setId(id);
            if (added.getIsDefault() == PatientInfo.IS_DEFAULT_PATIENT) {
                for (PatientInfo info : manager.patientList) {
                    info.setIsDefault(0);
                }
            }
            manager.patientList.add(added);
            manager.sortList(manager.patientList);
            manager.notifyPatientListChange(PatientManager.TYPE_ADD, added.clonePatientInfo());
        }
        if (listener != null) {
            listener.onResult(code, id);
        }
    }
}
