/*
 * PatientManager uses this callback to report a list change, passing its type, the affected
 * patient and a copy of the list.
 */
package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;

import java.util.ArrayList;

public interface OnPatientChangeListener {
    void onPatientListChange(int type, PatientInfo cloneInfo, ArrayList<PatientInfo> infoList);

}
