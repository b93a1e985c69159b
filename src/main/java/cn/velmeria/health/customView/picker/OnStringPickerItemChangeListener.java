package cn.velmeria.health.customView.picker;

/**
 * Both date pickers implement this and tell the source column apart by the picker's view ID.
 */
public interface OnStringPickerItemChangeListener {

    /**
     * Called when the selected item of a picker changes.
     *
     * @param newIndex index of the newly selected item
     */
    void onItemChange(StringPicker parent, int newIndex, StringPickerAdapter adapter);
}
