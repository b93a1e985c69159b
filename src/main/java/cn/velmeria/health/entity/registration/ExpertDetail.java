package cn.velmeria.health.entity.registration;

/**
 * One registration doctor with the hospital and department the answer names. The expert is null
 * when the answer names no doctor.
 */
public class ExpertDetail {
    private HospitalInfo hospitalInfo;
    private DepartmentInfo deptInfo;
    private ExpertInfo expertInfo;

    public ExpertDetail(HospitalInfo hospitalInfo, DepartmentInfo deptInfo, ExpertInfo expertInfo) {
        this.hospitalInfo = hospitalInfo;
        this.deptInfo = deptInfo;
        this.expertInfo = expertInfo;
    }

    public HospitalInfo getHospitalInfo() {
        return hospitalInfo;
    }

    public DepartmentInfo getDeptInfo() {
        return deptInfo;
    }

    public ExpertInfo getExpertInfo() {
        return expertInfo;
    }
}
