package cn.velmeria.health.manager.measure.model;

public class LayaInfoAnnotation {
}
