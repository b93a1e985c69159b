package cn.velmeria.health.customView.chart;

/**
 * 标记是否是图表类
 */
public interface IChart {}
