package cn.velmeria.health.manager.patient;

import cn.velmeria.health.entity.PatientInfo;

import java.util.Comparator;

/**
 * The order of the patient list: the default patient first, then the most recently added.
 */
class PatientInfoComparator implements Comparator<PatientInfo> {
    /** The manager whose list is sorted; the order needs nothing else from it. */
    PatientInfoComparator(PatientManager manager) {
    }

    @Override
    public int compare(PatientInfo a, PatientInfo b) {
        if (a.getIsDefault() != b.getIsDefault()) {
            return a.getIsDefault() == PatientInfo.IS_DEFAULT_PATIENT ? -1 : 1;
        }
        return Long.compare(b.getTime(), a.getTime());
    }
}
