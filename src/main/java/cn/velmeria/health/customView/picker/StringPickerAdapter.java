package cn.velmeria.health.customView.picker;

/**
 * 数据源接口
 */

public interface StringPickerAdapter {

    /**
     * 获取项的个数
     */
    int getCount();

    /**
     * 根据Index获取项名称
     */
    String getItem(int position);

}
