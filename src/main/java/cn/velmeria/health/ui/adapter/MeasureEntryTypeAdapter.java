package cn.velmeria.health.ui.adapter;

public class MeasureEntryTypeAdapter {
}
