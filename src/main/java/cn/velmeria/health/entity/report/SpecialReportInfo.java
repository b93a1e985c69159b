package cn.velmeria.health.entity.report;

/** A special report of any measure type. */
public class SpecialReportInfo {
}
