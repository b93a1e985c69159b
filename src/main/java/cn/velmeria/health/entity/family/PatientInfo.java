package cn.velmeria.health.entity.family;

public class PatientInfo {
}
