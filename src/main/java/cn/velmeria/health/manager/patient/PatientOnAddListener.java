package cn.velmeria.health.manager.patient;

import cn.velmeria.health.old.task.OnResultListener;

/**
 * Hears the result of adding a visiting person (PatientManager.addPatientInfo): resultId 0 on
 * success, else the server's code (PatientResultId).
 */
public abstract class PatientOnAddListener implements OnResultListener<Integer> {

    public abstract void onComplete(int resultId);

    @Override
    public void onResult(int code, Integer id) {
        onComplete(code);
    }
}
