package cn.velmeria.health.entity;

public class SupportDevice {
}
