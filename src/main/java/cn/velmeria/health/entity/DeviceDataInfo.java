package cn.velmeria.health.entity;

public class DeviceDataInfo implements java.io.Serializable {
}
