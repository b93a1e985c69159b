package cn.velmeria.health.entity.doctor;

public class DoctorHospitalInfo implements java.io.Serializable {
}
