package cn.velmeria.health.entity.doctor;

public class GZDoctor implements java.io.Serializable {
    public static class Scheduling implements java.io.Serializable {
    }
}
