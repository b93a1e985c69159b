package cn.velmeria.health.manager.family;

import cn.velmeria.health.entity.family.PatientInfo;

import java.util.List;

/**
 * A family member listener that does nothing; screens override only the changes they show.
 */
public class SimpleFamilyMemberChanger implements FamilyManager.OnFamilyMemberChangeListener {
    @Override
    public void onFamilyMemberListChange(List<PatientInfo> familyMemberList) {
    }

    @Override
    public void onFamilyMemberDefaultChange(PatientInfo defaultPatient) {
    }

    @Override
    public void onFamilyMemberStateChange(PatientInfo patient) {
    }

    @Override
    public void onFamilyMemberInfoChange(int changeMode, PatientInfo patient) {
    }
}
