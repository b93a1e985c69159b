package cn.velmeria.health.manager.measure;

public class LaYaMeasureManager {
}
