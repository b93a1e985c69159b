package cn.velmeria.health.entity.inquiry;

public class DoctorEvaluateInfo {
}
