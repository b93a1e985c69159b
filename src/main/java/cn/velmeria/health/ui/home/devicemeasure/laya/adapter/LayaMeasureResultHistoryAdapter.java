package cn.velmeria.health.ui.home.devicemeasure.laya.adapter;

public class LayaMeasureResultHistoryAdapter {
}
