package cn.velmeria.health.ui.home.devicemeasure.laya.view;

public class LaYaSelectDiningStateDialog {
}
