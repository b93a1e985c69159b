package cn.velmeria.health.entity.doctor;

public class GZDoctorDetail {
}
