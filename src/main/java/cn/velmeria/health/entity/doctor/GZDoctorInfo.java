package cn.velmeria.health.entity.doctor;

public class GZDoctorInfo implements java.io.Serializable {
}
