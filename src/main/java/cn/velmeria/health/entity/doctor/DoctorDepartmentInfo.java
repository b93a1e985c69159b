package cn.velmeria.health.entity.doctor;

public class DoctorDepartmentInfo implements java.io.Serializable {
}
