package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;

import java.util.Comparator;

/**
 * The order of the patient list: the default patient first, then the most recently added.
 */
class PatientInfoComparator implements Comparator<PatientInfo> {
    private final PatientManager manager;

    PatientInfoComparator(PatientManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(PatientInfo a, PatientInfo b) {
        if (a.getIsDefault() != b.getIsDefault()) {
            return a.getIsDefault() == PatientInfo.IS_DEFAULT_PATIENT ? -1 : 1;
        }
        return Long.compare(b.getTime(), a.getTime());
    }
}
